package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.Mtag;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * User tags are identified by uid plus an int tag; hideFlag is passed through as a String.
 */
public interface MtagDao {

    /**
     * 加载用户tag
     * 
     * @param uid
     * @return
     */
    public List<Mtag> loadTags(final long uid);

    /**
     * 加载多个用户的tag
     * 
     * @param uids
     * @return
     */
    public Map<Long, List<Mtag>> loadMutiTags(final Collection<Long> uids);

    /**
     * 添加用户tag
     * 
     * @param uid
     * @param tag
     * @param hideFlag
     * @return
     */
    public boolean inserTag(final long uid, final int tag, final String hideFlag);

    /**
     * 删除用户tag
     * 
     * @param uid
     * @param tag
     * @return
     */
    public boolean deleteTag(final long uid, final int tag);

    /**
     * Changes only hideFlag for an existing uid and tag pair.
     */
    public boolean updateTag(long uid, int tag, String hideFlag);
}
