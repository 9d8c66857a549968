/*
 * Converts between the model StatusDarwinTagVector and its protobuf message
 * StatusDarwinTagVectorWrap.StatusDarwinTagVector, copying two lists: darwin tags and HotWeiboTag
 * entries. parseFromPB reads bytes into the model and turns optional fields the message lacks into
 * null. toPB goes the other way and sets an optional field only when the model value is non-null.
 * A round trip keeps an unset field unset instead of turning it into a default.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVector;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVectorWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 封装达尔文热门检测向量pb序列化、反序列化方法
 */
public class StatusDarwinTagVectorPBUtil {
    /**
     * Returns null when the bytes are not a valid message. The parse error is logged as a warning,
     * not thrown, so callers must handle null.
     */
    public static StatusDarwinTagVector parseFromPB(byte[] pbData) {
        StatusDarwinTagVectorWrap.StatusDarwinTagVector vectorPB = null;
        try {
            vectorPB = StatusDarwinTagVectorWrap.StatusDarwinTagVector.parseFrom(pbData);
        } catch (InvalidProtocolBufferException e) {
            ApiLogger.warn("StatusDarwinTagVectorPBUtil parseVectorFromPb error!");
        }

        // An empty tag list in the message leaves the matching model list unset, rather than set
        // to an empty list.
        if (vectorPB != null) {
            StatusDarwinTagVector statusDarwinTagVector = new StatusDarwinTagVector();
            List<StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag> darwinTagPBs = vectorPB.getDarwinTagsList();
            if (CollectionUtils.isNotEmpty(darwinTagPBs)) {
                List<StatusDarwinTagVector.DarwinTag> darwinTags = new ArrayList<>(darwinTagPBs.size());
                for (StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag darwinTagPB : darwinTagPBs) {
                    // objectType, objectId, displayName and bdObjectType are copied without a
                    // has-check, so absent ones arrive as the protobuf defaults. weight and objPos
                    // are checked and become null when absent.
                    StatusDarwinTagVector.DarwinTag darwinTag = new StatusDarwinTagVector.DarwinTag(darwinTagPB.getObjectType(),
                            darwinTagPB.getObjectId(), darwinTagPB.getDisplayName(), darwinTagPB.getBdObjectType(),
                            darwinTagPB.hasWeight() ? darwinTagPB.getWeight() : null,
                            darwinTagPB.hasObjPos() ? darwinTagPB.getObjPos() : null);
                    darwinTags.add(darwinTag);
                }
                statusDarwinTagVector.setDarwinTags(darwinTags);
            }
            List<StatusDarwinTagVectorWrap.StatusDarwinTagVector.HotWeiboTag> hotWeiboTagPBs = vectorPB.getHotWeiboTagsList();
            if (CollectionUtils.isNotEmpty(hotWeiboTagPBs)) {
                List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTags = new ArrayList<>(hotWeiboTagPBs.size());
                for (StatusDarwinTagVectorWrap.StatusDarwinTagVector.HotWeiboTag tagPB : hotWeiboTagPBs) {
                    // Every HotWeiboTag field goes through a has-check, so each one becomes null
                    // when the message lacks it.
                    hotWeiboTags.add(new StatusDarwinTagVector.HotWeiboTag(tagPB.hasTagId() ? tagPB.getTagId() : null,
                            tagPB.hasTagType() ? tagPB.getTagType() : null, tagPB.hasTagName() ? tagPB.getTagName() : null,
                            tagPB.hasTagWeight() ? tagPB.getTagWeight() : null, tagPB.hasTagSchema() ? tagPB.getTagSchema() : null));
                }
                statusDarwinTagVector.setHotWeiboTags(hotWeiboTags);
            }
            return statusDarwinTagVector;
        }
        return null;
    }

    /**
     * statusDarwinTagVector must be non-null; a null list is skipped, so the field stays empty in
     * the output.
     */
    public static byte[] toPB(StatusDarwinTagVector statusDarwinTagVector) {
        StatusDarwinTagVectorWrap.StatusDarwinTagVector.Builder builder = StatusDarwinTagVectorWrap.StatusDarwinTagVector.newBuilder();

        List<StatusDarwinTagVector.DarwinTag> darwinTags = statusDarwinTagVector.getDarwinTags();
        if (darwinTags != null) {
            List<StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag> darwinTagPBs = new ArrayList<>(darwinTags.size());
            for (StatusDarwinTagVector.DarwinTag darwinTag : darwinTags) {
                StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag.Builder darwinTagBuilder = StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag.newBuilder();
                // objectType, objectId and displayName are set without a null check, so the model
                // must carry all three. The other darwin tag fields are optional.
                darwinTagBuilder.setObjectType(darwinTag.getObjectType());
                darwinTagBuilder.setObjectId(darwinTag.getObjectId());
                darwinTagBuilder.setDisplayName(darwinTag.getDisplayName());
                if (darwinTag.getBdObjectType() != null) {
                    darwinTagBuilder.setBdObjectType(darwinTag.getBdObjectType());
                }
                if (darwinTag.getWeight() != null) {
                    darwinTagBuilder.setWeight(darwinTag.getWeight());
                }
                if (darwinTag.getObjPos() != null) {
                    darwinTagBuilder.setObjPos(darwinTag.getObjPos());
                }
                darwinTagPBs.add(darwinTagBuilder.build());
            }
            // Tags are built in list order and added together, so the message keeps the model's
            // order; the hot tags below are appended one at a time, also in order.
            builder.addAllDarwinTags(darwinTagPBs);
        }
        List<StatusDarwinTagVector.HotWeiboTag> hotWeiboTags = statusDarwinTagVector.getHotWeiboTags();
        if (hotWeiboTags != null) {
            for (StatusDarwinTagVector.HotWeiboTag hotWeiboTag : hotWeiboTags) {
                StatusDarwinTagVectorWrap.StatusDarwinTagVector.HotWeiboTag.Builder tagBuilder =
                        StatusDarwinTagVectorWrap.StatusDarwinTagVector.HotWeiboTag.newBuilder();
                if (hotWeiboTag.getTagId() != null) tagBuilder.setTagId(hotWeiboTag.getTagId());
                if (hotWeiboTag.getTagType() != null) tagBuilder.setTagType(hotWeiboTag.getTagType());
                if (hotWeiboTag.getTagName() != null) tagBuilder.setTagName(hotWeiboTag.getTagName());
                if (hotWeiboTag.getTagWeight() != null) tagBuilder.setTagWeight(hotWeiboTag.getTagWeight());
                if (hotWeiboTag.getTagSchema() != null) tagBuilder.setTagSchema(hotWeiboTag.getTagSchema());
                builder.addHotWeiboTags(tagBuilder.build());
            }
        }
        // An empty model, with both lists null, still serializes to a valid, empty message.
        return builder.build().toByteArray();
    }
}
