/*
 * Converts Status objects to and from the StatusWrap.Status protobuf message and its byte form.
 * Every encoding path runs through the four-flag toPBObject. toPB writes author, rt and
 * objectType, toDbPB and toCachePB leave those three out, and only the firehose flag adds object
 * ids and status type. Decoding runs parseFromPB and then toObject, which copies the message back
 * field by field and recurses into the nested rt. Media options travel inside the ext_info JSON
 * string: toPBObject writes it and setExtInfo reads it back.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.protobuf.ApiStateWrap;
import cn.galvevio.api.data.protobuf.StatusWrap;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class StatusPBUtil {

    /**
     * Full encoding that includes author, rt and objectType but never the firehose-only fields.
     */
    public static byte[] toPB(Status status) {
        StatusWrap.Status statusPB = toPBObject(status);
        return statusPB.toByteArray();
    }

    //将Status转换成PB的对象，微博存db的时候使用
    public static byte[] toDbPB(Status status) {
        StatusWrap.Status statusPB = toPBObject(status, true, false);
        return statusPB.toByteArray();
    }

    /**
     * Leaves out the same fields as toDbPB. The only difference is that postSource is encoded with
     * isToDb false instead of true.
     */
    public static byte[] toCachePB(Status status) {
        StatusWrap.Status statusPB = toPBObject(status, false, true);
        return statusPB.toByteArray();
    }

    public static StatusWrap.Status toPBObject(Status status) {
        return toPBObject(status, false, false);
    }

    public static StatusWrap.Status toPBObject(Status status, boolean isToDb, boolean isToCache) {
        // Passes isToFirehose false, so object_ids and status_type are never written on this path.
        return toPBObject(status, isToDb, isToCache, false);
    }

    /***
     * @param status
     * @param isToDb    author, rt and objectType are not written when true
     * @param isToCache author, rt and objectType are not written when true
     * @param isToFirehose object_ids and status_type are only written when true
     * @return
     */
    public static StatusWrap.Status toPBObject(Status status, boolean isToDb, boolean isToCache, boolean isToFirehose) {
        // A fresh builder per call. Most optional fields are set only when non-null or positive,
        // so on decode the matching has*() check stays false for them.
        StatusWrap.Status.Builder builder = StatusWrap.Status.newBuilder();

        // id
        builder.setId(status.id);
        // mid
        try {
            // A mid that is not a valid long is logged and left unset, and the rest of the message
            // is still built. For example, "abc" gives a warning and no mid.
            if (status.mid != null) {
                builder.setMid(Long.parseLong(status.mid));
            }
        } catch (Exception e) {
            ApiLogger.warn("invalid mid: " + status.mid);
        }
        // ip
        if (status.ip != null) {
            // The dotted IP string is stored as an int through IpConvert and is restored by
            // intToIp in toObject.
            builder.setIp(IpConvert.ipToInt(status.ip));
        }
        // text
        if (status.text != null) {
            builder.setText(status.text);
        }
        // postSource
        if (status.postSource != null) {
            // isToDb is forwarded so PostSourcePBUtil can pick its own db or non-db form.
            builder.setPostSource(PostSourcePBUtil.toPBObject(status.postSource, isToDb));
        }
        builder.setFavorited(status.favorited);
        // author
        if (!isToDb && !isToCache) {
            // The author is encoded by SinaUserPBUtil with its flag false, and only on the full
            // path.
            if (status.author != null) {
                builder.setAuthor(SinaUserPBUtil.toPBObject(status.author, false));
            }
        } // skipped when isToDb or isToCache
        // uid_db
        builder.setUidDb(status.uid_db);

        // flag
        builder.setFeature(status.flag);
        // vflag
        builder.setVflag(status.vflag);
        // fflag
        builder.setFflag(status.fflag);
        builder.setMflag(status.mflag);

        // list_id
        builder.setGroupId(status.list_id);
        // sgid
        builder.setSgid(status.sgid);
        // created_at
        if (status.created_at != null) {
            builder.setCreatedAt(status.created_at.getTime());
        }
        // picid or picIds
        if (status.picid != null) {
            // When picid is set, StatusHelper.initPic fills status.picIds, which is then joined
            // into one string. Otherwise a pic id is taken from the thumbnail URL when one can be
            // extracted. With neither, no pic id is written.
            StatusHelper.initPic(status);
            builder.setPicId(ArrayUtil.arrayToString(status.picIds));
        } else if (status.thumbnail_pic != null) {
            String picId = Util.getPicIdFromUrl(status.thumbnail_pic);
            if (picId != null)
                builder.setPicId(picId);
        }
        // latitude
        if (status.latitude != null) {
            builder.setLatitude(status.latitude);
        }
        // longitude
        if (status.longitude != null) {
            builder.setLongitude(status.longitude);
        }
        // rt
        if (!isToDb && !isToCache) {
            if (status.rt != null) {
                // This changes the caller's object: the repost's own rt is cleared, so only one
                // level of repost is encoded. The recursive call uses the all-false overload, so
                // the nested status keeps its author and objectType.
                status.rt.rt = null;// just transfer 1 level
                builder.setRt(toPBObject(status.rt));
            }
        } // skipped when isToDb or isToCache

        // rt_id_db;
        builder.setRtIdDb(status.rt_id_db);
        // rt_mid_db
        builder.setRtMidDb(status.rt_mid_db);

        // parent_rt_id_db
        builder.setParentRtIdDb(status.parent_rt_id_db);

        // rt_chain
        if (status.rt_chain != null) {
            // Chain ids are added in list order. A null chain writes nothing.
            for (int i = 0; i < status.rt_chain.size(); i++) {
                builder.addRtChainDb(status.rt_chain.get(i));
            }
        }

        // annotations
        if (status.annotationOfJson != null) {
            builder.setAnnotation(status.annotationOfJson);
        }
        // state, weiboState
        builder.setState(status.state);
        builder.setWeiboState(status.weiboState);
        // mentions
        List<Long> uids = status.mentions;
        // Mentions and tag ids are copied in order, and null lists add nothing.
        if (uids != null) {
            for (int i = 0; i < uids.size(); i++) {
                builder.addMentionUid(uids.get(i));
            }
        }
        List<Long> tagIds = status.tagIds;
        if (tagIds != null) {
            for (int i = 0; i < tagIds.size(); i++) {
                builder.addTagIds(tagIds.get(i));
            }
        }

        // expireTime
        if (status.expireTime > 0) {
            // Only a positive expireTime is written. Zero or negative leaves the field absent, and
            // toObject then keeps the Status default.
            builder.setExpireTime(status.expireTime);
        }
        // apiState
        ApiStateWrap.ApiState apiState = ApiStateWrap.ApiState.valueOf(status.apiState);
        // When the enum lookup gives null, the field keeps its protobuf default.
        if (apiState != null) {
            builder.setApiState(apiState);
        }
        // fid
        if (status.fid > 0) {
            // Only a positive fid is written. On decode, fid is read unconditionally.
            builder.setFid(status.fid);
        }
        // customSource
        if (StringUtils.isNotBlank(status.getCustomSource())) {
            builder.setCustomSource(status.getCustomSource());
        }

        //title_ids
        if (status.titleIds != null && !status.titleIds.isEmpty()) {
            for (StatusTitleId titleId : status.titleIds) {
                // Only pairs that pass isValidTitleId are written, and source and id are added
                // together. This keeps the two repeated lists parallel, so index i in shareSource
                // and shareId belongs to the same title, which toObject relies on.
                if (Status.isValidTitleId(titleId.source, titleId.id)) {
                    builder.addShareSource(titleId.source);
                    builder.addShareId(titleId.id);
                }
            }
        }
        //adtags
        if (null != status.adTags && !status.adTags.isEmpty()) {
            for (Map.Entry<String, List<String>> adTagEntry : status.adTags.entrySet()) {
                String adTagType = adTagEntry.getKey();
                List<String> adTagValues = adTagEntry.getValue();
                if (null != adTagValues && !adTagValues.isEmpty() && !Strings.isNullOrEmpty(adTagType)) {
                    // Each entry becomes "type:v1,v2". For example, key "geo" with values [a, b]
                    // gives "geo:a,b". Entries with an empty type or an empty or null value list
                    // are skipped.
                    builder.addAdtags(adTagType + ":" + Joiner.on(",").join(adTagValues));
                }
            }
        }
        //biz_ids
        if (ArrayUtils.isNotEmpty(status.bizIds)) {
            for (int bizId : status.bizIds) {
                builder.addBizIds(bizId);
            }
        }

        // objectType
        if (!isToDb && !isToCache) {
            // objectType follows the same full-path-only rule as author and rt.
            if (StringUtils.isNotBlank(status.objectType)) {
                builder.setObjectType(status.objectType);
            }
        }

        //pageMarkLevel
        if (status.pageMarkLevel > 0) {
            builder.setPageMarkLevel(status.pageMarkLevel);
        }

        //photoTag
        if (StringUtils.isNotBlank(status.photoTag)) {
            builder.setPhotoTag(status.photoTag);
        }

        // object_ids and status_type are written only for the firehose form.
        if (isToFirehose) {
            //object_ids
            if (CollectionUtils.isNotEmpty(status.objectIds)) {
                for (String objectId : status.objectIds) {
                    builder.addObjectIds(objectId);
                }
            }
            //status_type
            if (StringUtils.isNotBlank(status.status_type)) {
                builder.setStatusType(status.status_type);
            }
        }

        // 所有字段添加完毕以后一次性设置ext_info字段
        JSONObject extInfo = new JSONObject();

        // mediaOpts must parse as a JSON object. If it does not parse, it is dropped without a log
        // and ext_info may stay empty.
        if (StringUtils.isNotBlank(status.getMediaOpts())) {
            try {
                JSONObject mediaOpts = JSONObject.fromObject(status.getMediaOpts());
                extInfo.put("media_opts", mediaOpts);
            } catch (Exception e) {
                // malformed media opts are left out
            }
        }

        // ext_info is written only when at least one key was added, so a status without media
        // options carries no ext_info.
        if (!extInfo.keySet().isEmpty()) {
            builder.setExtInfo(extInfo.toString());
        }
        
        
        // Only a positive bizFeature is written.
        if(status.bizFeature > 0){
            builder.setBizFeature(status.bizFeature);
        }

        return builder.build();
    }


    /**
     * Returns null for null input, and also for bytes that fail to parse, after logging a warning.
     */
    public static Status parseFromPB(byte[] msgs, boolean isNeedDeleteFilter) {
        if (msgs == null) {
            return null;
        }
        try {
            StatusWrap.Status statusPB = StatusWrap.Status.parseFrom(msgs);
            return toObject(statusPB);
        } catch (InvalidProtocolBufferException e) {
            ApiLogger.warn("unexpected protobuf msg: ", e);
        }
        return null;
    }

    /**
     * Forwards with the flag set to true.
     */
    public static Status parseFromPB(byte[] msgs) {
        return parseFromPB(msgs, true);
    }

    /**
     * Returns null for a null message. apiState is not read from the message: it is derived from
     * vflag through StatusFlagUtil. A nested rt is decoded recursively.
     */
    public static Status toObject(StatusWrap.Status statusPB) {
        if (statusPB == null) {
            return null;
        }
        Status status = new Status();

        // id
        status.id = statusPB.getId();

        // mid
        status.mid = String.valueOf(statusPB.getMid());

        // ip
        if (statusPB.getIp() != 0) {
            // An ip of 0 is treated as absent, so status.ip stays null.
            status.ip = IpConvert.intToIp(statusPB.getIp());
        }

        // text
        status.text = statusPB.getText();

        // postSource
        if (statusPB.hasPostSource()) {
            status.postSource = PostSourcePBUtil.toObject(statusPB.getPostSource());
        }

        // favorited
        status.favorited = statusPB.getFavorited();

        // author
        if (statusPB.hasAuthor()) {
            status.author = SinaUserPBUtil.toObject(statusPB.getAuthor());
        }

        // uid_db
        status.uid_db = statusPB.getUidDb();

        // flag
        status.flag = statusPB.getFeature();
        // vflag
        status.vflag = (byte) statusPB.getVflag();

        // vflag and mflag are narrowed to byte, which keeps only the low 8 bits of the stored int.
        status.fflag = statusPB.getFflag();

        status.mflag = (byte) statusPB.getMflag();

        // list_id
        status.list_id = statusPB.getGroupId();

        // sgid
        status.sgid = statusPB.getSgid();

        // created_at
        if (statusPB.hasCreatedAt()) {
            // Milliseconds since the epoch, matching getTime() on the encode side.
            status.created_at = new Date(statusPB.getCreatedAt());
        }

        // picid or picIds
        if (statusPB.hasPicId()) {
            // use picIds
            StatusHelper.initPic(status, statusPB.getPicId(), true);
        }

        // latitude
        if (statusPB.hasLatitude()) {
            status.latitude = statusPB.getLatitude();
        }
        // longitude
        if (statusPB.hasLongitude()) {
            status.longitude = statusPB.getLongitude();
        }

        // rt_id_db
        status.rt_id_db = statusPB.getRtIdDb();
        // rt_mid_db
        status.rt_mid_db = statusPB.getRtMidDb();

        // parent_rt_id_db
        status.parent_rt_id_db = statusPB.getParentRtIdDb();

        // rt_chain
        status.rt_chain = statusPB.getRtChainDbList();

        // rt
        if (statusPB.hasRt()) {
            // Recurses once per nested rt present in the message. The encode side writes at most
            // one level.
            status.rt = toObject(statusPB.getRt());
        }
        // status_type
        if (statusPB.hasStatusType()) {
            // Present only in messages built with the firehose flag.
            status.status_type = statusPB.getStatusType();
        }

        // mentions
        {
            // Protobuf repeated-field getters return unmodifiable lists. Code that adds to
            // status.mentions or status.tagIds must copy them first.
            List<Long> uids = statusPB.getMentionUidList();
            status.mentions = uids;
        }

        // tagIds
        {
            List<Long> ids = statusPB.getTagIdsList();
            status.tagIds = ids;
        }

        // annotations
        if (statusPB.hasAnnotation()) {
            status.annotationOfJson = statusPB.getAnnotation();
        }

        // expireTime
        if (statusPB.hasExpireTime()) {
            status.expireTime = statusPB.getExpireTime();
        }
        // state
        status.state = (byte) statusPB.getState();

        // apiState
        status.apiState = StatusFlagUtil.getApiStateByVflagForStatus((byte)status.vflag);

        //weiboState
        if (statusPB.hasWeiboState()) {
            status.weiboState = statusPB.getWeiboState();
        }

        //title_ids
        int shareSourceCount = statusPB.getShareSourceCount();
        int shareIdCount = statusPB.getShareIdCount();
        // Sources and ids are paired by index and stop at the shorter list. For example, three
        // sources and two ids give two titles. If either list is empty, titleIds is not assigned.
        if (shareSourceCount > 0 && shareIdCount > 0) {
            List<StatusTitleId> titleIds = new ArrayList<StatusTitleId>(shareSourceCount);
            for (int i = 0, j = 0; i < shareSourceCount && j < shareIdCount; i++, j++) {
                titleIds.add(new StatusTitleId(statusPB.getShareSource(i), statusPB.getShareId(j)));
            }
            status.titleIds = titleIds;
        }

        //adtags
        int adTagsCount = statusPB.getAdtagsCount();
        // Each entry is split on ":", and the second part is split on ",". "geo:a,b" gives geo→[a,
        // b], "k:v:w" gives k→[v], and "x" with no colon is skipped. A repeated type replaces the
        // earlier one, and an empty result leaves adTags null.
        if (adTagsCount > 0) {
            Map<String, List<String>> adTags = Maps.newHashMap();
            Splitter kvSplitter = Splitter.on(":");
            Splitter vlistSplitter = Splitter.on(",");
            for (int i = 0; i < adTagsCount; i++) {
                String adTagData = statusPB.getAdtags(i);
                if (!Strings.isNullOrEmpty(adTagData)) {
                    List<String> kv = Lists.newArrayList(kvSplitter.split(adTagData));
                    if (kv.size() >= 2) {
                        String adTagType = kv.get(0);
                        List<String> adTagValueList = Lists.newArrayList(vlistSplitter.split(kv.get(1)));
                        adTags.put(adTagType, adTagValueList);
                    }
                }
            }
            status.adTags = adTags.isEmpty() ? null : adTags;
        }

        //feed id
        status.fid = statusPB.getFid();

        //customSource
        status.setCustomSource(statusPB.getCustomSource());
        //bizIds
        List<Integer> bizIds = statusPB.getBizIdsList();
        if (CollectionUtils.isNotEmpty(bizIds)) {
            // bizIds is set only when the list is non-empty, so an absent list leaves the Status
            // default.
            status.bizIds = ArrayUtil.toIntArr(bizIds);
        }
        //objectType
        status.objectType = statusPB.getObjectType();

        //pageMarkLevel
        status.pageMarkLevel = statusPB.getPageMarkLevel();

        //photoTag
        status.photoTag = statusPB.getPhotoTag();

        //  ext_info字段
        setExtInfo(status, statusPB);

        //object_ids
        List<String> idsList = statusPB.getObjectIdsList();
        // Object ids are collapsed into a set, which drops duplicates and order. status.objectIds
        // is always non-null, even when empty.
        Set<String> objectIdsSet = new HashSet<String>();
        if(CollectionUtils.isNotEmpty(idsList)){
            for(String id:idsList){
                objectIdsSet.add(id);
            }
        }
        status.objectIds = objectIdsSet;
        
        // bizFeature is read unconditionally, while the encode side writes it only when positive.
        status.bizFeature = statusPB.getBizFeature();

        return status;
    }

    /**
     * Parses ext_info as JSON and copies media_opts when it is non-blank. Text that is not valid
     * JSON is ignored and leaves mediaOpts unchanged.
     */
    private static void setExtInfo(Status status, StatusWrap.Status statusPB) {
        String extInfo = statusPB.getExtInfo();
        if (extInfo == null) {
            return;
        }

        try {
            JSONObject json = JSONObject.fromObject(extInfo);
            String media_opts = json.optString("media_opts");
            if (StringUtils.isNotBlank(media_opts)) {
                status.setMediaOpts(media_opts);
            }

        } catch (Exception e) {
            // malformed ext_info is ignored
        }
    }


    /**
     * Encodes a minimal status with an empty but non-null annotation and the current time as
     * expireTime. It then decodes the bytes and prints the annotation in quotes and the expire
     * time.
     */
    public static void main(String[] args) {

        Status s = new Status();
        s.id = 1;
        s.mid = "2";
        s.annotationOfJson = "";
        s.expireTime = System.currentTimeMillis();
        byte[] bytes = StatusPBUtil.toPB(s);

        try {
            StatusWrap.Status pb = StatusWrap.Status.parseFrom(bytes);
            String annotation = pb.getAnnotation();
            System.out.println("'" + annotation + "'");
            System.out.println(pb.getExpireTime());
            System.out.println("end");
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

}
