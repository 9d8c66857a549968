/*
 * Translates status and comment ids between api ids and uuids, either one boxed Long at a time or
 * in batches that return String-keyed maps and take an extra wh string.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

public interface IdsMappingDao {

    public Long getStatusUuidByApiId(Long apiId);

    public Long getStatusApiIdByUuid(Long uuid);

    public Map<String, Long> getStatusUuidsByApiIds(long[] apiIds, String wh);

    public Map<String, Long> getStatusApisIdByUuids(long[] uuids, String wh);

    public Long getCommentUuidByApiId(Long apiId);

    public Long getCommentApiIdByUuid(Long uuid);

    public Map<String, Long> getCommentUuidsByApiIds(long[] apiIds, String wh);

    public Map<String, Long> getCommentApiIdsByUuids(long[] uuids, String wh);

}
