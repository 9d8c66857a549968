/*
 * Declares remark suggestions that a uid sees for other uids. They can be read from memcache,
 * written back under a String key, or fetched through a web form or an mcq form, both of which
 * take an int type.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.Pair;

import java.util.List;
import java.util.Map;

public interface RemarkSuggestionsService {

    /**
     * 从memcache里面拿用户备注
     * @param uid
     * @param uids
     * @return
     */
    public Map<String, String> getUserRemarkSuggestionFromMC(long uid, long[] uids);

    public boolean setUserRemarkSuggestionToMc(String key, String remark);

    public List<Pair<Long, String>> getUserRemarkSuggestionsWeb(long uid, long[] suids, int type);

    public List<Pair<Long, String>> getUserRemarkSuggestionsMcq(long uid, long[] suids, int type);

}
