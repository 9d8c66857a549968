/*
 * Maps FavoriteTag to and from the FavoriteTagWrap.FavoriteTag protobuf message. toPbObject copies
 * the ids, the time and each tag's id and content into a builder that toPB serializes. parseFromPB
 * reverses this through toObject and returns null for null or malformed bytes, logging the parse
 * error.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.FavoriteTagWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * FavoriteTag到Protobuf类型的转换。
 * 
 */
public class FavoriteTagPBUtil {

    public static byte[] toPB(FavoriteTag favoriteTag) {
        return toPbObject(favoriteTag).build().toByteArray();
    }

    public static FavoriteTagWrap.FavoriteTag.Builder toPbObject(FavoriteTag favoriteTag) {
        FavoriteTagWrap.FavoriteTag.Builder b = FavoriteTagWrap.FavoriteTag.newBuilder();
        // A null FavoriteTag yields an empty builder, so toPB still produces bytes.
        if (favoriteTag != null) {
            b.setUid(favoriteTag.getUid());
            b.setStatusId(favoriteTag.getStatusId());
            // updateTime is written to the message's createdAt field, and toObject reads it back
            // from there.
            b.setCreatedAt(favoriteTag.getUpdateTime());

            List<Tag> tags = favoriteTag.getTags();
            // A null list writes no tags, and so does an empty list, so the message does not tell
            // the two apart.
            if (tags != null) {
                // Tags are built into a list in their original order and added with one addAllTags
                // call.
                List<FavoriteTagWrap.FavoriteTag.Tag> tagWrappers = new ArrayList<FavoriteTagWrap.FavoriteTag.Tag>(tags.size());
                for (Tag tag : tags) {
                    FavoriteTagWrap.FavoriteTag.Tag.Builder tagBuilder = FavoriteTagWrap.FavoriteTag.Tag.newBuilder();
                    tagBuilder.setId(tag.getId());
                    tagBuilder.setContent(tag.getContent());
                    tagWrappers.add(tagBuilder.build());
                }
                b.addAllTags(tagWrappers);
            }

        }

        return b;
    }

    public static FavoriteTag parseFromPB(byte[] bytes) {
        if (bytes != null) {
            try {
                FavoriteTagWrap.FavoriteTag favoriteTag = FavoriteTagWrap.FavoriteTag.parseFrom(bytes);
                return toObject(favoriteTag);
            } catch (InvalidProtocolBufferException e) {
                // 异常转换，隐藏PB实现
                ApiLogger.warn("unexpected protobuf msg: ", e);
                return null;
            }
        }
        return null;
    }

    public static FavoriteTag toObject(FavoriteTagWrap.FavoriteTag favoriteTagWrap) {
        if (favoriteTagWrap != null) {
            FavoriteTag favoriteTag = new FavoriteTag();
            favoriteTag.setUid(favoriteTagWrap.getUid());
            favoriteTag.setStatusId(favoriteTagWrap.getStatusId());
            favoriteTag.setUpdateTime(favoriteTagWrap.getCreatedAt());

            List<FavoriteTagWrap.FavoriteTag.Tag> tagWrappers = favoriteTagWrap.getTagsList();
            // Tags are set only when the message holds at least one, so a FavoriteTag saved with
            // an empty list comes back with null tags.
            if (CollectionUtils.isNotEmpty(tagWrappers)) {
                List<Tag> tags = new ArrayList<Tag>(tagWrappers.size());
                for (FavoriteTagWrap.FavoriteTag.Tag tagWrapper : tagWrappers) {
                    Tag tag = new Tag();
                    tag.setId(tagWrapper.getId());
                    tag.setContent(tagWrapper.getContent());
                    tags.add(tag);
                }
                favoriteTag.setTags(tags);
            }
            return favoriteTag;
        }
        return null;
    }
}
