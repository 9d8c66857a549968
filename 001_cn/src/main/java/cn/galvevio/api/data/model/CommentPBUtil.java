/*
 * Converts Comment objects to and from the CommentWrap.Comment protobuf message and its bytes.
 * Every toPB and toPBObject overload ends in the three-argument toPBObject; trimReplyComment and
 * isToDB default to false, and toDbPB sets both to true. In the other direction, parseFromPB
 * parses bytes and hands the message to toObject, which rebuilds the Comment and can drop deleted
 * comments. Nested reply comments reuse the same methods recursively.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.data.protobuf.ApiStateWrap;
import cn.galvevio.api.data.protobuf.CommentWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommentPBUtil {
    public static byte[] toPB(Comment comment, boolean trimReplyComment) {
        return toPBObject(comment, trimReplyComment).build().toByteArray();
    }

    public static byte[] toDbPB(Comment comment) {
        return toPB(comment, true, true);
    }

    public static byte[] toPB(Comment comment, boolean trimReplyComment, boolean isToDB) {
        return toPBObject(comment, trimReplyComment, isToDB).build().toByteArray();
    }

    public static CommentWrap.Comment.Builder toPBObject(Comment comment) {
        return toPBObject(comment, false);
    }

    public static final CommentWrap.Comment.Builder toPBObject(Comment comment, boolean trimReplyComment) {
        return toPBObject(comment, trimReplyComment, false);
    }

    /**
     * Builds the message field by field, writing optional references only when they are non-null,
     * so a null text or object id leaves the field absent rather than empty. With isToDB set, the
     * embedded author and source status objects are left out and only their stored ids (uid_db,
     * src_status_id_db, src_status_mid_db) remain.
     */
    public static final CommentWrap.Comment.Builder toPBObject(Comment comment, boolean trimReplyComment, boolean isToDB) {
        CommentWrap.Comment.Builder b = CommentWrap.Comment.newBuilder();
        b.setId(comment.id);
        if (comment.object_id != null) {
            b.setObjectId(comment.object_id);
        }
        if (comment.target_type >= 0) {
            b.setTargetType(comment.target_type);
        }
        try {
            // mid is held as a string; if it is null or not a number, the parse throws and the mid
            // field is simply left unset.
            b.setMid(Long.parseLong(comment.mid));
        } catch (Exception e) {
        }
        if (comment.ip != null) {
            try {
                // An IP that IpConvert cannot turn into an int is dropped without a message
                // instead of failing the whole conversion.
                b.setIp(IpConvert.ipToInt(comment.ip));
            } catch (Exception e) {
            }
        }
        if (comment.text != null) {
            b.setText(comment.text);
        }
        if (comment.author != null && !isToDB) {
            b.setAuthor(SinaUserPBUtil.toPBObject(comment.author, true));
        }
        b.setUidDb(comment.uid_db);
        if (comment.created_at != null) {
            b.setCreatedAt(comment.created_at.getTime());
        }
        if (comment.postSource != null) {
            b.setPostSource(PostSourcePBUtil.toPBObject(comment.postSource, isToDB));
        }

        if (comment.srcStatus != null && !isToDB) {
            b.setSrcStatus(StatusPBUtil.toPBObject(comment.srcStatus));
        }

        b.setSrcStatusIdDb(comment.src_status_id_db);
        b.setSrcStatusMidDb(comment.src_status_mid_db);

        if (comment.replyComment != null) {
            // The reply is embedded with trimReplyComment forced to true, so at most one level of
            // reply is nested; its id is recorded even when the body is trimmed.
            if (!trimReplyComment) {
                b.setReplyComment(toPBObject(comment.replyComment, true, isToDB));
            }
            b.setReplyCommentId(comment.replyComment.id);
        }
        b.setReplyCommentAuthorUid(comment.replyCommentAuthorUid);
        List<Long> uids = comment.mentions;
        if (uids != null) {
            for (int i = 0; i < uids.size(); i++) {
                b.addMentionUid(uids.get(i));
            }
        }
        b.setFeature(comment.flag);
        b.setVflag(comment.vflag);
        b.setMflag(comment.mflag);
        b.setState(comment.state);
        b.setApiState(ApiStateWrap.ApiState.valueOf(comment.apiState));
        b.setReplyLikeId(comment.replyLikeId);
        // floor_num is narrowed to int here; toObject reads it back without a cast.
        b.setFloorNum((int) comment.floor_num);
        b.setMode(comment.mode);
        if (StringUtils.isNotBlank(comment.getCustomSource())) {
            b.setCustomSource(comment.getCustomSource());
        }
        return b;
    }

    public static Comment parseFromPB(byte[] bytes) {
        return parseFromPB(bytes, true);
    }

    /**
     * Returns null for null bytes or for bytes that are not a valid message, logging only the
     * parse failure, so callers must handle a null result.
     */
    public static Comment parseFromPB(byte[] bytes, boolean returnDeletedContent) {
        if (bytes != null) {
            try {
                CommentWrap.Comment pb = CommentWrap.Comment.parseFrom(bytes);
                return toObject(pb, returnDeletedContent);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("unexpected protobuf msg: ", e);
            }
        }
        return null;
    }

    public static Comment toObject(CommentWrap.Comment pb) {
        return toObject(pb, true);
    }

    /**
     * apiState is derived from vflag rather than read from the message's apiState field. The
     * deleted check runs before any other field is copied, so a filtered comment costs little
     * work.
     */
    public static Comment toObject(CommentWrap.Comment pb, boolean returnDeletedContent) {
        if (pb != null) {
            Comment cmt = new Comment();
            if (pb.hasTargetType()) {
                cmt.target_type = pb.getTargetType();
            }
            if (pb.hasObjectId()) {
                cmt.object_id = pb.getObjectId();
            }
            cmt.vflag = (byte) pb.getVflag();
            cmt.apiState = StatusFlagUtil.getApiStateByVflagForComment(cmt.vflag);
            // api state 1 marks a deleted comment
            if (1 == cmt.apiState && !returnDeletedContent) {
                return null;
            }
            cmt.id = pb.getId();
            cmt.mid = String.valueOf(pb.getMid());
            // An IP of 0 is treated as absent and leaves ip null.
            if (pb.getIp() != 0) {
                cmt.ip = IpConvert.intToIp(pb.getIp());
            }
            cmt.text = pb.getText();
            if (pb.hasAuthor()) {
                cmt.author = SinaUserPBUtil.toObject(pb.getAuthor());
            }
            cmt.uid_db = pb.getUidDb();
            // created_at is always set; a message without a timestamp yields the epoch date (0 ms)
            // rather than null.
            cmt.created_at = new Date(pb.getCreatedAt());
            if (pb.hasPostSource()) {
                cmt.postSource = PostSourcePBUtil.toObject(pb.getPostSource());
            }

            if (pb.hasSrcStatus()) {
                cmt.srcStatus = StatusPBUtil.toObject(pb.getSrcStatus());
            }
            cmt.src_status_id_db = pb.getSrcStatusIdDb();
            cmt.src_status_mid_db = pb.getSrcStatusMidDb();

            cmt.replyCommentAuthorUid = pb.getReplyCommentAuthorUid();
            if (pb.hasReplyComment()) {
                // Nested replies are rebuilt with returnDeletedContent true, so a deleted
                // replied-to comment is kept even when this call filters deleted comments.
                cmt.replyComment = toObject(pb.getReplyComment());
            }
            long replyId = pb.getReplyCommentId();
            // When only the reply id was stored (the trimmed form), a bare Comment holding just
            // that id is used as the reply. For example, replyCommentId 42 with no embedded reply
            // gives replyComment.id 42 with every other field at its default.
            if (replyId > 0) {
                if (cmt.replyComment == null) {
                    cmt.replyComment = new Comment();
                }
                cmt.replyComment.id = replyId;
            }
            cmt.mentions = pb.getMentionUidList();
            cmt.flag = pb.getFeature();
            cmt.mflag = (byte) pb.getMflag();
            cmt.state = (byte) pb.getState();
            cmt.replyLikeId = pb.getReplyLikeId();
            cmt.floor_num = pb.getFloorNum();
            cmt.mode = pb.getMode();
            cmt.setCustomSource(pb.getCustomSource());
            return cmt;
        }
        return null;
    }
}
