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
     * Returns null when the bytes fail to parse; a parsed message with no tags yields an object
     * whose tag list is never set.
     */
    public static StatusDarwinTagVector parseFromPB(byte[] pbData) {
        StatusDarwinTagVectorWrap.StatusDarwinTagVector vectorPB = null;
        try {
            // Only InvalidProtocolBufferException is caught; any other exception from parseFrom
            // propagates.
            vectorPB = StatusDarwinTagVectorWrap.StatusDarwinTagVector.parseFrom(pbData);
        } catch (InvalidProtocolBufferException e) {
            ApiLogger.warn("StatusDarwinTagVectorPBUtil parseVectorFromPb error!");
        }

        if (vectorPB != null) {
            StatusDarwinTagVector statusDarwinTagVector = new StatusDarwinTagVector();
            List<StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag> darwinTagPBs = vectorPB.getDarwinTagsList();
            if (CollectionUtils.isNotEmpty(darwinTagPBs)) {
                List<StatusDarwinTagVector.DarwinTag> darwinTags = new ArrayList<>(darwinTagPBs.size());
                for (StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag darwinTagPB : darwinTagPBs) {
                    StatusDarwinTagVector.DarwinTag darwinTag = new StatusDarwinTagVector.DarwinTag();
                    darwinTag.setObjectType(darwinTagPB.getObjectType());
                    darwinTag.setObjectId(darwinTagPB.getObjectId());
                    darwinTag.setDisplayName(darwinTagPB.getDisplayName());
                    darwinTags.add(darwinTag);
                }
                statusDarwinTagVector.setDarwinTags(darwinTags);
            }
            return statusDarwinTagVector;
        }
        return null;
    }

    public static byte[] toPB(StatusDarwinTagVector statusDarwinTagVector) {
        StatusDarwinTagVectorWrap.StatusDarwinTagVector.Builder builder = StatusDarwinTagVectorWrap.StatusDarwinTagVector.newBuilder();

        List<StatusDarwinTagVector.DarwinTag> darwinTags = statusDarwinTagVector.getDarwinTags();
        // A null tag list writes a message with no tags, which parses back with the tag list
        // unset.
        if (darwinTags != null) {
            List<StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag> darwinTagPBs = new ArrayList<>(darwinTags.size());
            for (StatusDarwinTagVector.DarwinTag darwinTag : darwinTags) {
                StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag.Builder darwinTagBuilder = StatusDarwinTagVectorWrap.StatusDarwinTagVector.DarwinTag.newBuilder();
                darwinTagBuilder.setObjectType(darwinTag.getObjectType());
                darwinTagBuilder.setObjectId(darwinTag.getObjectId());
                // Protobuf builder setters reject null, so a tag with a null display name or id
                // throws here.
                darwinTagBuilder.setDisplayName(darwinTag.getDisplayName());
                darwinTagPBs.add(darwinTagBuilder.build());
            }
            builder.addAllDarwinTags(darwinTagPBs);
        }
        return builder.build().toByteArray();
    }
}
