/*
 * Converts TopicStatus to and from its protobuf message TopicStatusWrap.TopicStatus. toPB
 * serializes the result of toPBObject, and toObject maps a message back. In both directions the
 * embedded Status is handed to StatusPBUtil. Fields that are non-positive or null are left out
 * when writing.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.TopicStatusWrap;

public class TopicStatusPBUtil {

    /**
     * 结构转换成 protobuf
     * 
     * @return
     */
    public static byte[] toPB(TopicStatus topicStatus) {
        return toPBObject(topicStatus).toByteArray();
    }

    /**
     * topicStatus must not be null, because its getters are called directly. As in the JSON form,
     * original ids are written only when positive.
     */
    public static TopicStatusWrap.TopicStatus toPBObject(TopicStatus topicStatus) {
        TopicStatusWrap.TopicStatus.Builder builder = TopicStatusWrap.TopicStatus.newBuilder();
        builder.setMid(topicStatus.getMid());
        builder.setUid(topicStatus.getUid());
        if (topicStatus.getOriMid() > 0) {
            builder.setOriMid(topicStatus.getOriMid());
        }
        if (topicStatus.getOriUid() > 0) {
            builder.setOriUid(topicStatus.getOriUid());
        }
        // Protobuf builder setters for strings reject null, so null topics and signatures are
        // left unset.
        if (topicStatus.getTopics() != null) {
            builder.setTopics(topicStatus.getTopics());
        }
        if (topicStatus.getTextSignature() != null) {
            builder.setTextSignature(topicStatus.getTextSignature());
        }
        if (topicStatus.getPictureSignature() != null) {
            builder.setPictureSignature(topicStatus.getPictureSignature());
        }
        if (topicStatus.getStatus() != null) {
            builder.setStatus(StatusPBUtil.toPBObject(topicStatus.getStatus()));
        }
        return builder.build();
    }

    /**
     * 将 protobuf 对象转换成 TopicStatus
     * 
     * @return TopicStatus
     */
    public static TopicStatus toObject(TopicStatusWrap.TopicStatus topicStatus) {
        // Unset protobuf strings read back as empty strings and unset numbers as 0. So a
        // TopicStatus whose topics was null comes back with topics "" after a round trip, and its
        // original ids come back as 0.
        if (topicStatus != null) {
            TopicStatus status = new TopicStatus();
            status.setMid(topicStatus.getMid());
            status.setUid(topicStatus.getUid());
            status.setOriMid(topicStatus.getOriMid());
            status.setOriUid(topicStatus.getOriUid());
            status.setTopics(topicStatus.getTopics());
            status.setTextSignature(topicStatus.getTextSignature());
            status.setPictureSignature(topicStatus.getPictureSignature());
            // hasStatus keeps status null when none was written, instead of converting an empty
            // default message.
            if (topicStatus.hasStatus()) {
                status.setStatus(StatusPBUtil.toObject(topicStatus.getStatus()));
            }
            return status;
        } else {
            return null;
        }
    }

}
