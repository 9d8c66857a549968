/*
 * Builds the JSON strings passed from FeedExtVectorMsgPusher to FeedExtVectorMsgHandler. Each
 * convert2 method builds an inner message with one of the type codes below, plus uid and, where
 * needed, mid, a value and extvector_type. toUpdateFeedExtMetaVectorJson then embeds that inner
 * JSON as a string under update_info, in an envelope of type 83. The handler dispatches on the
 * inner type, so a new code is ignored until the handler gets a branch for it.
 */
package com.weibo.api.status.mcq;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;

import com.google.common.base.Function;

import java.util.List;

public class FeedExtVectorMsgUtil {
    /**
     * The handler removes the uid's vector from both services.
     */
    public static final String TYPE_DELETE_MSG = "1";
    /**
     * The handler compares these codes by string equality; they have nothing to do with the
     * envelope type 83.
     */
    public static final String TYPE_UPDATE_STATUSEXTMETA_MSG = "2";
    public static final String TYPE_UPDATE_UID_INTERACTION_MSG = "3";  //只更新粉丝互动量
    public static final String TYPE_UPDATE_MID_INTERACTION_MSG = "4";  //style互动量
    public static final String TYPE_UPDATE_MID_FEATURE_MSG = "5";  //style特征
    public static final String TYPE_UPDATE_MBLOGTAG_FEATURE_MSG = "6";  //微博标签特征

    public static String convert2UpdateStatusExtMetaMsg(long uid, long mid, Function<FeedExtMetaVector.StatusExtMeta, JsonBuilder> editor) {
        // A fresh StatusExtMeta carrying only the mid is handed to the editor through update, and
        // the JsonBuilder it returns becomes the content.
        FeedExtMetaVector.StatusExtMeta targetStatusExtMeta = new FeedExtMetaVector.StatusExtMeta();
        targetStatusExtMeta.setId(mid);
        JsonBuilder builder = targetStatusExtMeta.update(editor);
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_STATUSEXTMETA_MSG);
        jb.append("uid", uid);
        jb.append("mid", mid);
        // content is stored as a JSON string rather than a nested object, so the handler parses it
        // a second time.
        jb.append("content", builder.flip().toString());
        return jb.flip().toString();
    }


    public static String convert2UpdateMidInteractionMsg(long uid,long mid,  int interaction,  int platformType) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_MID_INTERACTION_MSG);
        jb.append("uid", uid);
        jb.append("mid", mid);
        jb.append("interaction", interaction);
        // extvector_type holds the platform type given by the caller, and its presence switches
        // the handler to routed delivery.
        jb.append("extvector_type", platformType);
        return jb.flip().toString();
    }

    public static String convert2DelMcqMsg(long uid) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_DELETE_MSG);
        jb.append("uid", uid);
        return jb.flip().toString();
    }

    /**
     * Gives the same output as convert2UpdateUidInteractionMsg: type 3 with uid, interaction and
     * extvector_type.
     */
    public static String convert2UpdateInteractionMsg(long uid, int interaction, int platformType) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_UID_INTERACTION_MSG);
        jb.append("uid", uid);
        jb.append("interaction", interaction);
        jb.append("extvector_type", platformType);

        return jb.flip().toString();
    }

    @Deprecated
    public static String convert2UpdateInteractionRateMsg(long uid, int interaction, int platformType) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_UID_INTERACTION_MSG);
        jb.append("uid", uid);
        jb.append("interaction", interaction);
        jb.append("extvector_type", platformType);
        return jb.flip().toString();
    }

    public static String convert2UpdateUidInteractionMsg(long uid, int interaction, int platformType) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_UID_INTERACTION_MSG);
        jb.append("uid", uid);
        jb.append("interaction", interaction);
        jb.append("extvector_type", platformType);
        return jb.flip().toString();
    }

    public static String convert2UpdateMidFeatureMsg(long uid,long mid, long feature,  int platformType) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_MID_FEATURE_MSG);
        jb.append("uid", uid);
        jb.append("mid", mid);
        // feature stays a long here, matching the handler's getLong read.
        jb.append("feature", feature);
        jb.append("extvector_type", platformType);

        return jb.flip().toString();
    }

    public static String convert2UpdateMblogTagFeatureMsg(long uid, long mid, List<String> mblogTags) {
        final JsonBuilder jb = new JsonBuilder();
        jb.append("type", TYPE_UPDATE_MBLOGTAG_FEATURE_MSG);
        jb.append("uid", uid);
        jb.append("mid", mid);
        // The tags go out as a string list with no limit applied here; the handler trims them to
        // three.
        jb.appendStringList("mblogTags", mblogTags);

        return jb.flip().toString();
    }

    public static String toUpdateFeedExtMetaVectorJson(String jsonStr) {
        final JsonBuilder jsonBuilder = new JsonBuilder();
        // The inner JSON is embedded as a string value, so update_info must be parsed again when
        // the message is received.
        jsonBuilder.append("update_info", jsonStr);
        // The envelope type is "83" for every message built in this class.
        jsonBuilder.append("type", "83");
        return jsonBuilder.flip().toString();
    }

}
