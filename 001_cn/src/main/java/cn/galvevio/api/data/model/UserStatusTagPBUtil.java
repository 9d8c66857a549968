/*
 * Converts UserStatusTag to and from the UserStatusTagWrap.UserStatusTag protobuf message. Writing
 * goes from toPB to toPBObject, which copies the fields and builds one Tag for each Mtag. Reading
 * goes from parseFromPB to toObject, which rebuilds the Mtag list. updateTime travels in the
 * message's createAt field in both directions.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.UserStatusTagWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class UserStatusTagPBUtil {

    /**
     * A null userStatusTag still serializes, as an empty message, because toPBObject sets no
     * fields for null.
     */
    public static byte[] toPB(UserStatusTag userStatusTag) {
        return toPBObject(userStatusTag).build().toByteArray();
    }

    /**
     * 通过pb结构的msg 获取结果对象
     * 
     * @param bytes
     * @return
     */
    public static UserStatusTag parseFromPB(byte[] bytes) {
        // Null bytes and malformed bytes both yield null; a parse error is only logged.
        if (bytes != null) {
            try {
                UserStatusTagWrap.UserStatusTag userStatusTag = UserStatusTagWrap.UserStatusTag.parseFrom(bytes);
                return toObject(userStatusTag);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("unexpected protobuf msg: ", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the unbuilt builder, and toPB calls build on it.
     */
    public static UserStatusTagWrap.UserStatusTag.Builder toPBObject(UserStatusTag userStatusTag) {
        UserStatusTagWrap.UserStatusTag.Builder b = UserStatusTagWrap.UserStatusTag.newBuilder();
        if (userStatusTag != null) {
            b.setUid(userStatusTag.getUid());
            b.setStatusId(userStatusTag.getStatusId());
            b.setCreateAt(userStatusTag.getUpdateTime());
            List<Mtag> tags = userStatusTag.getTags();
            if (tags != null) {
                List<UserStatusTagWrap.UserStatusTag.Tag> rawTags = new ArrayList<>();
                for (Mtag tag : tags) {
                    UserStatusTagWrap.UserStatusTag.Tag.Builder tagBuilder = UserStatusTagWrap.UserStatusTag.Tag.newBuilder();
                    // Protobuf string setters reject null, so every Mtag passed in needs a
                    // non-null name.
                    tagBuilder.setId(tag.id);
                    tagBuilder.setContent(tag.name);
                    rawTags.add(tagBuilder.build());
                }
                b.addAllTags(rawTags);
            }
        }
        return b;
    }

    public static UserStatusTag toObject(UserStatusTagWrap.UserStatusTag userStatusTagInWrap) {
        if (userStatusTagInWrap != null) {
            UserStatusTag userStatusTag = new UserStatusTag();
            userStatusTag.setUid(userStatusTagInWrap.getUid());
            userStatusTag.setStatusId(userStatusTagInWrap.getStatusId());
            userStatusTag.setUpdateTime(userStatusTagInWrap.getCreateAt());
            List<UserStatusTagWrap.UserStatusTag.Tag> rawTags = userStatusTagInWrap.getTagsList();
            // An empty tag list in the message leaves tags null rather than an empty list.
            // toJsonObj still prints an empty array for it.
            if (CollectionUtils.isNotEmpty(rawTags)){
                List<Mtag> tags = new ArrayList<>();
                for(UserStatusTagWrap.UserStatusTag.Tag rawTag : rawTags){
                    Mtag tag = new Mtag(rawTag.getId(), rawTag.getContent());
                    tags.add(tag);
                }
                userStatusTag.setTags(tags);
            }
            return userStatusTag;
        }
        return null;
    }
}
