/*
 * Wraps a comment protobuf together with the user ids to notify into a CommonCmtPb message, and
 * renders that message as JSON. toPbObject copies in whichever inputs are non-null. toJson
 * reverses the wrap, converting the embedded comment back into a Comment to produce its firehose
 * JSON.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.CommentWrap;
import cn.galvevio.api.data.protobuf.CommonCmtWrap;

import java.util.List;

public class CommonCmtUtil {

    public byte[] toBytes(CommonCmtWrap.CommonCmtPb commonCmtPb) {
        return commonCmtPb.toByteArray();
    }

    public static CommonCmtWrap.CommonCmtPb toPbObject(CommentWrap.Comment comment, List<Long> remindUids) {
        CommonCmtWrap.CommonCmtPb.Builder builder = CommonCmtWrap.CommonCmtPb.newBuilder();
        if (comment != null) {
            builder.setComment(comment);
        }
        if (remindUids != null) {
            builder.addAllReceiveUid(remindUids);
        }
        return builder.build();
    }

    public static JsonBuilder toJson(CommonCmtWrap.CommonCmtPb commonCmtPb) {
        JsonBuilder jb = new JsonBuilder();
        if (commonCmtPb.getComment() != null) {
            // The embedded message is serialized and parsed again through CommentPBUtil so that
            // the Comment model's own JSON form is used; deleted comments are kept because
            // parseFromPB returns them by default.
            jb.append("comment", CommentPBUtil.parseFromPB(commonCmtPb.getComment().toByteArray()).toJsonObjForFirehose());
        } else {
            jb.append("comment", "{}");
        }
        List<Long> listRminduids = commonCmtPb.getReceiveUidList();
        // An empty receiver list still yields a remind_uids entry, set to "[]".
        if (listRminduids != null && listRminduids.size() > 0) {
            jb.appendLongList("remind_uids", listRminduids);
        } else {
            jb.append("remind_uids", "[]");
        }
        return jb.flip();
    }

}
