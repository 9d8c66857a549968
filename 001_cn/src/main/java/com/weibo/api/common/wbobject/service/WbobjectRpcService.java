/*
 * Declares the remote contract for the object service. It saves, reads and modifies objects as
 * strings, maps string object ids to numeric uuids and back, reads single attributes, and adds,
 * lists and deletes connections between ids. Many reads come in single and batch forms. Several
 * lookups also keep a deprecated overload without ObjectParam next to one that takes it, so the
 * caller's uid and appkey can travel with the request.
 */
package com.weibo.api.common.wbobject.service;

import java.util.Collection;
import java.util.Map;

public interface WbobjectRpcService {

    public String save(String object);

    public String get(String objectId);

    public String get(String objectId, Boolean needUserInfo);

    public String getObjectWithShowStatus(String objectId, String appkey, Boolean needUserInfo);

    public Map<String, String> getBatch(String[] uuids);

    /**
     * Looks up the numeric uuid for an object id in the context of a uid; getObjectIdByUuid goes
     * the other way.
     */
    public long getObjectUuidByObjectId(String objectId, long uid);

    public String getObjectIdByUuid(long ouid);

    public Map<String, Long> getObjectUuidsByObjectIds(String[] objectidlist, long uid, boolean init);

    public Map<Long, String> getObjectIdsByUuids(Long[] ouidList);

    @Deprecated
    public Map<Long, String> getObjectsByUuids(Long[] ouidList);

    /**
     * Use this instead of the deprecated overload, passing ObjectParam.getObjectParamByContext()
     * or a built instance.
     */
    public Map<Long, String> getObjectsByUuids(Long[] ouidList, ObjectParam objectParam);

    public String getObjectAttributeByObjectId(String objectId, String attribute);

    public Map<String, String> getObjectAttributeBatch(String[] objectId, String attribute);

    @Deprecated
    public String getObjectByObjectId(String objectId, boolean init);

    public String getObjectByObjectId(String objecId, boolean init, ObjectParam objectParam);

    /**
     * Time range, offset and count all travel as strings, and onlyIdList is boxed, so it may be
     * null.
     */
    public String listConnections2(String objectId, String rel, String start_time, String end_time, String offset, String count, Boolean onlyIdList);

    public boolean addConnection(String sourceID, String targetID);

    public boolean deleteConnection(String sourceID, String targetID, String deleteOne, String extra);

    /**
     * Takes the same startTime and endTime string pair as listConnections2.
     */
    public int getHours(String startTime, String endTime);

    public void parameterCheck(String startTime, String endTime);

    @Deprecated
    public Map<String, String> getObjectsByIds(String[] objectIds);

    public Map<String, String> getObjectsByIds(String[] objectIds, ObjectParam objectParam);

    public Map<String, String> getObjectIdByTopics(Collection<String> topics);

    /**
     * Accepts a Collection of Object, unlike getObjectIdByTopics, which takes strings.
     */
    public Map<String, String> getTopicByObjectIds(Collection<Object> objectIds);

    public String saveOrUpdateObject(String objectId, String object, String customFactory);

    public String modify(String objectId, String object, String customFactory);

    public boolean pushObjectMapping(String objectId, long uuid, String type, String bucketSuffix);

    String updateObjectUUid(final String mainUrl, final long objectUuid, final String typeKey);
}
