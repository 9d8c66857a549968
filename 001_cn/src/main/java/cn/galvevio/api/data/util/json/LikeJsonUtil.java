/*
 * Turns like records (Attitude), like counts and pre-serialized object strings into JSON
 * responses, and turns one like into a LikeWrap protobuf message. Every method is static and no
 * state is kept between calls. Most build a JsonBuilder, append fields, flip it and return either
 * the builder or its string form. List methods build each item through a smaller method here:
 * toJson, toLikeCountJson, toLikeExist or objectToJsonWithType. toLikeFirehoseMsgPb takes a
 * different path, copying Attitude fields into a protobuf builder and reading original_id out of
 * the attitude's own JSON object.
 */
package cn.galvevio.api.data.util.json;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.protobuf.LikeWrap;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.util.AttitudeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @desc: like json util
 *
 */
public class LikeJsonUtil {

    /**
     * @desc: convert attitude to json
     *
     * @param attitude
     * @param isEncoded
     *
     * @return
     */
    public static JsonBuilder toJson(Attitude attitude, boolean isEncoded) {
        // Defaults showAll to true, so callers of this overload always get object_id in the
        // output.
        return toJson(attitude, true, isEncoded);
    }

    /**
     * @desc: convert attitude to json
     *
     * @param attitude
     * @param showAll
     * @param isEncoded
     *
     * @return
     */
    public static JsonBuilder toJson(Attitude attitude, boolean showAll, boolean isEncoded) {
        JsonBuilder json = new JsonBuilder();

        // object_id is written only when showAll is set. toLikeListJson passes false because the
        // id is given once at the top level.
        if (showAll) {
            json.append("object_id", attitude.object_id);
        }

        // author is optional: a like with no loaded author yields JSON with only object_id (when
        // shown) and activitie_id.
        if (attitude.author != null) {
            json.append("user", attitude.author.toJsonObjV4(false, true, false, isEncoded));
        }
        json.append("activitie_id", attitude.id);
        return json.flip();
    }

    /**
     * @desc: 获取'我赞过的对象列表'列表json
     *
     * @param objectType
     * @param attitudes
     * @param totalNumber
     *
     * @return
     */
    public static JsonBuilder toByMeJson(int objectType, Attitude[] attitudes, int totalNumber) {
        JsonBuilder json = new JsonBuilder();

        // An object type that maps to a blank name is left out entirely, not written as an empty
        // value.
        String objectTypeStr = ObjectTypeMapping.getObjectType(objectType);
        if (StringUtils.isNotBlank(objectTypeStr)) {
            json.append("object_type", objectTypeStr);
        }

        List<JsonBuilder> likeList = new ArrayList<JsonBuilder>();
        // Each item is rendered with showAll true and isEncoded true, so every entry carries its
        // own object_id because this list mixes objects.
        for (Attitude attitude : attitudes) {
            likeList.add(toJson(attitude, true, true));
        }
        json.appendJsonArr("like_list", likeList);

        json.append("total_number", totalNumber);
        return json.flip();
    }

    /**
     * @desc: 获取'用户为一个对象点过的所有赞列表'列表json
     *
     * @param objectId
     * @param attitudes
     * @param firstAttitude
     * @param likeCount
     *
     * @return
     */
    public static JsonBuilder toLikeListJson(String objectId, Attitude[] attitudes,
                Attitude firstAttitude, int likeCount) {
        JsonBuilder json = new JsonBuilder();

        json.append("object_id", objectId);

        // firstAttitude is dereferenced inside toJson, so it must be non-null; it is rendered
        // without object_id like the list items.
        json.append("first_like", toJson(firstAttitude, false, true));
        List<JsonBuilder> likeList = new ArrayList<JsonBuilder>();

        for (Attitude attitude : attitudes) {
            likeList.add(toJson(attitude, false, true));
        }

        json.appendJsonArr("like_list", likeList);
        json.append("like_count", likeCount);
        return json.flip();
    }

    /**
     * @desc: 获取'一组对象被点赞的数量列表'列表json
     *
     * @param countMap
     * @param objectIds
     *
     * @return
     */
    public static JsonBuilder toLikeCountListJson(Map<String, Integer> countMap, String[] objectIds) {
        JsonBuilder json = new JsonBuilder();

        List<JsonBuilder> objectCounts = new ArrayList<JsonBuilder>();
        for (String objectId : objectIds) {
            // countMap.get returns an Integer that is unboxed into toLikeCountJson's int
            // parameter, so every objectId must have an entry in countMap; output order follows
            // the objectIds array.
            objectCounts.add(toLikeCountJson(objectId, countMap.get(objectId)));
        }
        json.appendJsonArr("objects", objectCounts);

        return json.flip();
    }

    /**
     * @desc: 获取'对象被点赞的数量'数量json
     *
     * @param objectId
     * @param likeCount
     *
     * @return
     */
    public static JsonBuilder toLikeCountJson(String objectId, int likeCount) {
        JsonBuilder json = new JsonBuilder();

        json.append("object_id", objectId);
        json.append("like_counts", likeCount);

        return json.flip();
    }

    /**
     * @desc: 获得'别人对我(我的黑名单用户)的对象点赞的数量'列表json
     *
     * @param objectType
     * @param likeCount
     *
     * @return
     */
    public static JsonBuilder toLikeByMeCountJson(int objectType, int likeCount) {
        // Converts the numeric type to its name through ObjectTypeMapping and delegates to the
        // String overload.
        return toLikeByMeCountJson(ObjectTypeMapping.getObjectType(objectType), likeCount);
    }

    /**
     * @desc: 获得'别人对我(我的黑名单用户)的对象点赞的数量'列表json
     *
     * @param objectType
     * @param likeCount
     *
     * @return
     */
    public static JsonBuilder toLikeByMeCountJson(String objectType, int likeCount) {
        JsonBuilder json = new JsonBuilder();
        // The type name itself becomes the key, giving a one-field object such as {"<type name>":
        // 12}.
        json.append(objectType, likeCount);
        return json.flip();
    }

    /**
     * 转换带类型的信息为json
     * @param objectMap
     * @param likeIdAndTypeMap
     * @param totalNumber
     *
     * @return
     */
    public static String toJsonMixTimelineWithType(TreeMap<Long, String> objectMap, Map<Long, String> likeIdAndTypeMap, int totalNumber) {
        JsonBuilder result = new JsonBuilder();
        List<JsonBuilder> likeList = new ArrayList<JsonBuilder>();
        JsonBuilder json = null;
        // Output order follows the TreeMap's own ordering of its keys. An entry is kept only if
        // its key is non-null, its value is non-blank and likeIdAndTypeMap gives it a non-blank
        // type.
        for (Entry<Long, String> entry : objectMap.entrySet()) {
            Long uuid = entry.getKey();
            String value = entry.getValue();
            if (uuid == null || StringUtils.isBlank(value)) {
                continue;
            }

            String type = null;
            // An empty or null type map leaves type null, so every entry is then skipped and
            // like_list comes out empty while total_number is still written.
            if (MapUtils.isNotEmpty(likeIdAndTypeMap)) {
                type = likeIdAndTypeMap.get(uuid);
            }
            if (StringUtils.isBlank(type)) {
                continue;
            }

            json = objectToJsonWithType(uuid, value, type);
            likeList.add(json);
        }

        result.appendJsonArr("like_list", likeList);
        result.append("total_number", totalNumber);
        return result.flip().toString();
    }

    /**
     * @desc: 获得'别人对我的黑名单用户的对象点赞的数量'列表json
     *
     * @param objectTypes
     * @param countMap
     * @param needCombine 是否追加所有类型的合计数量
     *
     * @return
     */
    public static JsonBuilder toLikeByMeCountJson(Set<Integer> objectTypes, Map<Integer, Integer> countMap, boolean needCombine) {
        JsonBuilder json = new JsonBuilder();
        int combineCount = 0;
        for (Integer objectType : objectTypes) {
            // A type missing from countMap counts as 0. The raw count is added to combineCount
            // before the type-10 adjustment, so the combined total does not pick up type 10
            // through type 28.
            int count = countMap.containsKey(objectType) ? countMap.get(objectType) : 0;
            combineCount += count;
            // 类型28的数量需加上类型10的数量
            if (objectType.intValue() == 28) {
                // Example: objectTypes {28}, countMap {28:3, 10:2} gives 5 under type 28's name,
                // while combineCount stays 3.
                count = count + (countMap.containsKey(10) ? countMap.get(10) : 0);
            }
            json.append(ObjectTypeMapping.getObjectType(objectType.intValue()), count);
        }

        if (needCombine) {
            // When 255 was not requested but countMap has it, that stored value replaces the
            // summed total. The combined figure is written under the name that ObjectTypeMapping
            // gives type 254.
            if (!objectTypes.contains(255)
                    && countMap.containsKey(255)) {
                combineCount = countMap.get(255);
            }
            json.append(ObjectTypeMapping.getObjectType(254), combineCount);
        }

        return json.flip();
    }

    /**
     * @desc: 判断此用户是否赞过这个对象 的json
     *
     * @param uid
     * @param objectId
     * @param liked
     *
     * @return
     */
    public static JsonBuilder toLikeExist(long uid, String objectId, boolean liked) {
        JsonBuilder json = new JsonBuilder();

        json.append("uid", uid);
        json.append("object_id", objectId);
        json.append("liked", liked);

        return json.flip();
    }

    /**
     * @desc: 获得这一组object_id是否被某用户赞过 的json
     *
     * @param uid
     * @param likeExistLinkedMap
     *
     * @return
     */
    public static JsonBuilder toLikeExistBatch(long uid, Map<String, Boolean> likeExistLinkedMap) {
        JsonBuilder json = new JsonBuilder();

        List<JsonBuilder> existList = new ArrayList<JsonBuilder>();
        for (Entry<String, Boolean> entry : likeExistLinkedMap.entrySet()) {
            // Each entry becomes a {uid, object_id, liked} item. Order follows the map's iteration
            // order, so a LinkedHashMap keeps the caller's order. A null Boolean value would fail
            // when unboxed into the liked parameter.
            existList.add(toLikeExist(uid, entry.getKey(), entry.getValue()));
        }

        json.appendJsonArr(AttitudeUtil.LikeField.result, existList);

        return json.flip();
    }

    /**
     * desc: 取一条object被谁赞过的人
     * 
     * @param objectId
     * @param stamps
     * @param likeCount
     * @param uids
     * @param userMapping
     * @return
     */
    public static String toObjectLikeListJson(String objectId, LinkedList<Long> stamps, Integer likeCount, List<Long> uids,
                    Map<Long, SinaUser> userMapping) {
        JsonBuilder json = new JsonBuilder();
        json.append("object_id", objectId);

        // 组装like_list
        List<JsonBuilder> likeList = new ArrayList<JsonBuilder>(userMapping.size());
        for (Long uid : uids) {
            SinaUser user = userMapping.get(uid);
            if (user != null) {
                JsonBuilder userJson = user.toJsonObjV4(true);
                JsonBuilder likeItem = new JsonBuilder();
                likeItem.append("user", userJson).flip();
                likeList.add(likeItem);
            }
        }
        json.appendJsonArr("like_list", likeList);
        // A null likeCount is written as 0.
        json.append("like_counts", likeCount == null ? 0 : likeCount);
        json.flip();
        return json.toString();
    }


    public static String toObjectLikeListBatchJson(String[] objectIds, Map<String, Long> uuidMapping, Map<Long, List<SinaUser>> objectLikeList, Map<Long, 
                    Integer> countMap) {
        JsonBuilder json = new JsonBuilder();

        List<JsonBuilder> likeList = new ArrayList<JsonBuilder>(objectIds.length);
        for (String objectId : objectIds) {
            /* uuid并能一定存在,如果有uuid再去获取结果问题,否则未被赞过,返回空 */
            Long uuid = uuidMapping.get(objectId);
            List<SinaUser> userList = uuid != null ? objectLikeList.get(uuid) : null;

            JsonBuilder likeListJson = new JsonBuilder();
            likeListJson.append("object_id", objectId);
            if (userList != null) {
                List<JsonBuilder> userListJson = new ArrayList<JsonBuilder>(userList.size());
                for (SinaUser sinaUser : userList) {
                    userListJson.add(sinaUser.toJsonObjV4(true));
                }
                likeListJson.appendJsonArr("list", userListJson);
            } else {
                likeListJson.appendJsonArr("list", Collections.EMPTY_LIST);
            }
            // Util.convertInt is given 0 as the fallback for a uuid with no entry in countMap.
            int likeCount = uuid != null ? Util.convertInt(countMap.get(uuid), 0) : 0;
            likeListJson.append("like_count", likeCount);
            likeListJson.flip();

            likeList.add(likeListJson);
        }

        json.appendJsonArr("like_lists", likeList);
        json.flip();
        return json.toString();
    }

    /**
     * 转换uuid，object到json map
     * @param uuid
     * @param object
     * @param type
     * @return
     */
    public static JsonBuilder objectToJsonWithType(Long uuid, String object, String type) {
        JsonBuilder objectItem = new JsonBuilder();
        // created_at is derived from the uuid through UuidHelper, not stored separately.
        objectItem.append("id", uuid.longValue());
        objectItem.append("created_at", UuidHelper.getDateFromId(uuid.longValue()).toString());
        objectItem.append("type", type);
        // The object string is embedded through the JsonBuilder(String, true) constructor, not
        // appended as a quoted string; the same pattern is used wherever a stored object string is
        // nested below.
        objectItem.append("object", new JsonBuilder(object, true));
        objectItem.flip();
        return objectItem;
    }


    /**
     * 取一个用户赞过的信息
     * @param objectType
     * @param onlyId
     * @param stamps
     * @param totalNumber
     * @param likeMap
     * @return
     */
    public static String toLikeByMeJson(String objectType, boolean onlyId, LinkedList<Long> stamps, int totalNumber, Map<Long, String> likeMap) {
        JsonBuilder json = new JsonBuilder();
        json.append("object_type", objectType);

        // The reversed comparator sorts keys largest first. Example: likeMap keys 5 and 9 come out
        // as 9 then 5, in both the onlyId and full forms.
        TreeMap<Long, String> treeMap = new TreeMap<Long, String>(new Comparator<Long>() {
            @Override
            public int compare(Long arg0, Long arg1) {
                return arg1.compareTo(arg0);
            }
        });
        // Copying into the TreeMap imposes that order whatever order likeMap iterates in; equal
        // keys cannot repeat, since likeMap's keys are already distinct.
        for (Entry<Long, String> entry : likeMap.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        if (onlyId) {
            // In id-only mode like_list is a plain string array of the map values, with no id or
            // created_at wrapper.
            json.appendStrArr("like_list", treeMap.values().toArray(new String[treeMap.values().size()]));
        } else {
            List<JsonBuilder> likeList = new ArrayList<JsonBuilder>();
            for (Entry<Long, String> entry : treeMap.entrySet()) {
                JsonBuilder objectItem = new JsonBuilder();
                objectItem.append("id", entry.getKey().longValue());
                objectItem.append("created_at", UuidHelper.getDateFromId(entry.getKey().longValue()).toString());
                objectItem.append("object", new JsonBuilder(entry.getValue(), true));
                objectItem.flip();

                likeList.add(objectItem);
            }
            json.appendJsonArr("like_list", likeList);
        }
        json.append("total_number", totalNumber);
        json.flip();
        return json.toString();
    }

    /**
     * 转换'用户赞过'的内容为json. 并选择是返回ID列表还是object列表
     * 
     * @param likeByMeIdsMap
     * @param objectMap
     * @param uids
     * @param currUid
     * @param onlyIds
     * @return
     */
    public static String toLikeByMeBatchJson(Map<Long, List<Long>> likeByMeIdsMap, Map<Long, String> objectMap, long[] uids,
                    long currUid, boolean onlyIds) {
        // One result item is made per uid in the uids array, in that order. A uid missing from
        // likeByMeIdsMap, or with an empty list, still gets an item with an empty objects array.
        List<JsonBuilder> result = new ArrayList<JsonBuilder>(likeByMeIdsMap.size());

        /*
         * uid -> objectJson list
         */
        for (long uid : uids) {
            JsonBuilder json = new JsonBuilder();
            json.append("uid", uid);

            List<Long> objectIds = likeByMeIdsMap.get(uid);
            if (CollectionUtils.isEmpty(objectIds)) {
                json.appendJsonArr("objects", Collections.EMPTY_LIST);
            } else if (onlyIds) {
                List<String> objectsJson = new ArrayList<String>();
                // Ids with no entry in objectMap are skipped; the remaining values are written as
                // plain strings.
                for (Long id : objectIds) {
                    if (objectMap.containsKey(id)) {
                        objectsJson.add(objectMap.get(id));
                    }
                }
                json.appendStrArr("objects", objectsJson.toArray(new String[objectsJson.size()]));
            } else {
                List<JsonBuilder> objectsJson = new ArrayList<JsonBuilder>(objectIds.size());
                for (Long id : objectIds) {
                    if (objectMap.containsKey(id)) {
                        String object = objectMap.get(id);
                        /* 图片校验 */
                        if (AttitudeUtil.validatePictureObject(object, String.valueOf(id), currUid)) {
                            objectsJson.add(new JsonBuilder(object, true));
                        }
                    }
                }
                json.appendJsonArr("objects", objectsJson);
            }
            json.flip();
            result.add(json);
        }
        // The result is a JSON array with one item per uid, serialized through JsonUtil.
        return JsonUtil.toJson4Iterable(result);
    }

    public static String toPictureHotRank(Map<Long, Integer> hotRanks, Map<Long, String> objectMap) {
        List<JsonBuilder> hotRanksJsonList = new ArrayList<JsonBuilder>(hotRanks.size());
        // Ranking order is whatever order hotRanks iterates in, so the caller's map type decides
        // it. Entries whose object is absent from objectMap are dropped.
        for (Entry<Long, Integer> entry : hotRanks.entrySet()) {
            long objectId = entry.getKey();
            if (!objectMap.containsKey(objectId)) {
                continue;
            }

            JsonBuilder objectLikeJson = new JsonBuilder();
            objectLikeJson.append("object", new JsonBuilder(objectMap.get(objectId), true));
            // The count Integer is unboxed here, so a null count value would throw.
            objectLikeJson.append("count", entry.getValue().intValue());
            hotRanksJsonList.add(objectLikeJson.flip());
        }


        return JsonUtil.toJson4Iterable(hotRanksJsonList);
    }

    /**
     * 转换 Attitude --> LikePb
     * @param attitude
     * @param isCreate  true:创建 ; false:取消
     * @return
     */
    public static LikeWrap.LikePb toLikeFirehoseMsgPb(final Attitude attitude, boolean isCreate) {
        // A null attitude gives null instead of a message, so callers must check the result before
        // sending it.
        if (attitude == null)
            return null;
        LikeWrap.LikePb.Builder b = LikeWrap.LikePb.newBuilder();
        b.setId(attitude.id);
        b.setUid(attitude.uid_db);
        // created_at must be set, since getTime is called on it without a null check.
        b.setCreatedAt(attitude.created_at.getTime());
        // Operation is encoded as 1 for a create and 0 for a cancel.
        b.setOperation(isCreate ? 1 : 0);
        b.setObjectId(attitude.object_id);

        // objType
        if (attitude.object_type >= 0) {
            b.setObjectType(ObjectTypeMapping.getObjectType(attitude.object_type));
        }

        // ip
        if (attitude.ip != null) {
            // An IP that IpConvert cannot parse is ignored, leaving the ip field unset; it does
            // not fail the whole conversion.
            try {
                b.setIp(IpConvert.ipToInt(attitude.ip));
            } catch (Exception e) {
                // ip invalid
            }
        }

        // appId
        if (attitude.postSource != null) {
            b.setAppid(attitude.postSource.id);
        }

        // original_id
        String original_id = getObjectOriginalId(attitude.object);

        // original_id is set only when the attitude's object JSON yields one.
        if (original_id != null)
            b.setOriginalId(original_id);

        return b.build();
    }

    /**
     * Returns null for an empty object string or for any parse or lookup failure; the exception's
     * stack trace is printed and nothing is thrown to the caller.
     */
    private static String getObjectOriginalId(final String object) {

        if (StringUtils.isEmpty(object))
            return null;
        JsonWrapper wrap;
        try {
            wrap = new JsonWrapper(object);
            return wrap.get("original_id");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
