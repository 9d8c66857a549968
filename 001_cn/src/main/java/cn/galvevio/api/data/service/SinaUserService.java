package cn.galvevio.api.data.service;

import cn.galvevio.api.SinaUser;

import java.util.List;
import java.util.Map;

/**
 * Sina user profiles and related lookups.
 */
public interface SinaUserService {

    /**
     * Availability check before calling the user backend.
     */
    public boolean isAlive();

    /**
     *
     * @param uid
     * @return
     */
    public SinaUser getSinaUser(long uid);

    /**
     * get sinauser uid by screename
     * @param screename
     * @return
     */
    public long getUidByScreenName(String screename);

    /**
     * get sinauser uid by screenames
     * @param screenames
     * @return
     */
    public List<Long> getUidsByScreenNames(String[] screenames);

    /**
     * Full profiles for many uids, keyed by uid.
     */
    public Map<Long, SinaUser> getSinaUsers(long[] uid);

    /**
     * Reduced profile. The byRead overloads choose the read path.
     */
    public SinaUser getBareSinaUser(long uid);

    /**
     * byRead chooses the read path for this lookup.
     */
    public SinaUser getBareSinaUser(long uid, boolean byRead);

    /**
     * Batch form of the reduced profile lookup.
     */
    public Map<Long, SinaUser> getBareSinaUsers(long[] uid);

    /**
     * byRead chooses the read path for every uid in the batch.
     */
    public Map<Long, SinaUser> getBareSinaUsers(long[] uid, boolean byRead);

    /**
     * Online status value for each uid.
     */
    public Map<Long, Integer> getOnlineStatus(List<Long> uids);

    /**
     * 获取水印信息
     *
     * @param uids
     * @return uid => watermark
     */
    public Map<Long, String> getSinaUserWatermark(long[] uids);
}
