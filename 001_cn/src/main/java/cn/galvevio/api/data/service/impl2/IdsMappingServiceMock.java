/*
 * Converts ids between an old and a new numbering by multiplying by ten and integer-dividing by
 * ten, for status ids and comment ids alike. The list variants call the single-id methods in a
 * loop and return a map from each input id to its converted id, so the single and batch forms give
 * the same numbers.
 */
package cn.galvevio.api.data.service.impl2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdsMappingServiceMock extends IdsMappingService {

    @Override
    public long parserToNewStatusId(long oldStatusId) {
        // Example: old id 123 becomes 1230; ids above Long.MAX_VALUE / 10 wrap around under long
        // arithmetic.
        return oldStatusId * 10;
    }

    @Override
    public long parserToOldStatusId(long newStatusId) {
        // Integer division truncates, so 1230 and 1239 both give 123; only multiples of ten map
        // back exactly.
        return newStatusId / 10;
    }

    @Override
    public long parserToNewCommentId(long oldCommentId) {
        return oldCommentId * 10;
    }

    @Override
    public long parserToOldCommentId(long newCommentId) {
        return newCommentId / 10;
    }

    @Override
    public Map<Long, Long> parserToNewStatusIds(List<Long> oldStatusIds) {
        // A null list gives null, while an empty list gives an empty map.
        if (oldStatusIds == null)
            return null;
        Map<Long, Long> map = new HashMap<Long, Long>();
        // Each element is unboxed to long, so a null element throws NullPointerException; repeated
        // ids collapse into one map key.
        for (long oldStatusId : oldStatusIds) {
            map.put(oldStatusId, parserToNewStatusId(oldStatusId));
        }
        return map;
    }

    @Override
    public Map<Long, Long> parserToOldStatusIds(List<Long> newStatusIds) {
        if (newStatusIds == null)
            return null;
        Map<Long, Long> map = new HashMap<Long, Long>();
        for (long newStatusId : newStatusIds) {
            map.put(newStatusId, parserToOldStatusId(newStatusId));
        }
        return map;
    }

    @Override
    public Map<Long, Long> parserToNewCommentIds(List<Long> oldCommentIds) {
        if (oldCommentIds == null)
            return null;
        Map<Long, Long> map = new HashMap<Long, Long>();
        for (long oldCommentId : oldCommentIds) {
            map.put(oldCommentId, parserToNewCommentId(oldCommentId));
        }
        return map;
    }

    @Override
    public Map<Long, Long> parserToOldCommentIds(List<Long> newCommentIds) {
        if (newCommentIds == null)
            return null;
        Map<Long, Long> map = new HashMap<Long, Long>();
        for (long newCommentId : newCommentIds) {
            map.put(newCommentId, parserToOldCommentId(newCommentId));
        }
        return map;
    }

}
