/*
 * Converts Attitude to and from the AttitudeWrap protobuf message, and renders LikeWrap like
 * messages as JSON. toPB and toDbPB differ only in isToDB. The storage form drops the embedded
 * author, source status and source comment, keeping just the stored ids. The API form nests them
 * through the sibling PB utilities. parseFromPB reads either form back through toObject.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.AttitudeWrap;
import cn.galvevio.api.data.protobuf.LikeWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AttitudePBUtil {

    public static byte[] toPB(Attitude attitude){
        return toPB(attitude, false);
    }

    public static byte[] toDbPB(Attitude attitude){
        return toPB(attitude, true);
    }

    private static byte[] toPB(Attitude attitude, boolean isToDB){
        return toPBObject(attitude, isToDB).build().toByteArray();
    }

    /**
     * Returns the unbuilt builder, so callers can embed it in larger messages or call build
     * themselves.
     */
    public static final AttitudeWrap.Attitude.Builder toPBObject(Attitude attitude, boolean isToDB){
        AttitudeWrap.Attitude.Builder b = AttitudeWrap.Attitude.newBuilder();
        b.setId(attitude.id);
		try {
			// A null or non-numeric mid throws here and leaves the field unset, and the error is
			// ignored. The ip conversion below fails the same way without stopping the message.
			b.setMid(Long.parseLong(attitude.mid));
		} catch (Exception e) {
		}
        if(attitude.ip != null) {
            try{
                        b.setIp(IpConvert.ipToInt(attitude.ip));
		    }catch (Exception e){
		    }
        }
        if(attitude.type != null) b.setType(attitude.type);
        if(attitude.author != null && !isToDB)b.setAuthor(SinaUserPBUtil.toPBObject(attitude.author, true));
        b.setUidDb(attitude.uid_db);
        // The time is stored as epoch milliseconds, and nothing is set when created_at is null.
        if(attitude.created_at != null) b.setCreatedAt(attitude.created_at.getTime());
        if(attitude.postSource != null) b.setPostSource(PostSourcePBUtil.toPBObject(attitude.postSource, isToDB));
        if(attitude.srcStatus != null && !isToDB) b.setSrcStatus(StatusPBUtil.toPBObject(attitude.srcStatus));
        if(attitude.srcComment != null && !isToDB) b.setSrcComment(CommentPBUtil.toPBObject(attitude.srcComment));
        b.setSrcStatusIdDb(attitude.src_status_id_db);
        b.setSrcStatusMidDb(attitude.src_status_mid_db);
        b.setVflag(attitude.vflag);
        b.setOldId(attitude.old_id);        
        // customSource is written only when it is not blank.
        if (StringUtils.isNotBlank(attitude.getCustomSource())){
	        b.setCustomSource(attitude.getCustomSource());
        }
        
        b.setObjectType(attitude.object_type);
        return b;
    }

    /**
     * Null bytes give null. Bytes that fail to parse are logged as a warning and also give null.
     */
    public static Attitude parseFromPB(byte[] bytes){
        if(bytes != null){
            try{
                AttitudeWrap.Attitude pb = AttitudeWrap.Attitude.parseFrom(bytes);
                return toObject(pb);
            }catch (InvalidProtocolBufferException e){
               ApiLogger.warn("unexpected protobuf msg: ",e);
               return null;
            }
        }
        return null;
    }

    public static Attitude toObject(AttitudeWrap.Attitude pb){
        if (pb != null) {
            Attitude attitude = new Attitude();
            attitude.id = pb.getId();
            // mid is always rebuilt as text, so it is never null after a round trip.
            attitude.mid = String.valueOf(pb.getMid());
            // An ip of 0 is treated as absent and leaves ip null.
            if(pb.getIp() != 0){
                attitude.ip = IpConvert.intToIp(pb.getIp());
            }
            attitude.type = pb.getType();
            if(pb.hasAuthor()) attitude.author = SinaUserPBUtil.toObject(pb.getAuthor());
            attitude.uid_db = pb.getUidDb();
            // created_at is always non-null after this, even when the message held no time.
            attitude.created_at = new Date(pb.getCreatedAt());
            if(pb.hasPostSource()) attitude.postSource = PostSourcePBUtil.toObject(pb.getPostSource());
            if(pb.hasSrcStatus())attitude.srcStatus = StatusPBUtil.toObject(pb.getSrcStatus());
            if(pb.hasSrcComment())attitude.srcComment = CommentPBUtil.toObject(pb.getSrcComment());
            attitude.src_status_id_db = pb.getSrcStatusIdDb();
            attitude.src_status_mid_db = pb.getSrcStatusMidDb();
            attitude.vflag = (byte)pb.getVflag();
            attitude.old_id = pb.getOldId();            
            attitude.setCustomSource(pb.getCustomSource());
            
            attitude.object_type = pb.getObjectType();
            return attitude;
        }
        return null;
    }
    
    /**
     * Keys follow the message fields, and original_id is added only when the message has it. A
     * null message still returns the text of an empty builder rather than null.
     */
    public static String toLikeFirehoseMsgJson(LikeWrap.LikePb likePb){
    	JsonBuilder builder = new JsonBuilder();
    	if(likePb != null){
    		builder.append("id", likePb.getId());
    		builder.append("uid", likePb.getUid());
    		builder.append("created_at", likePb.getCreatedAt());
    		builder.append("object_id", likePb.getObjectId());
    		builder.append("object_type", likePb.getObjectType());
    		builder.append("appid", likePb.getAppid());
    		if(likePb.hasOriginalId()){
    			builder.append("original_id", likePb.getOriginalId());
    		}
    	}
    	builder.flip();
    	return builder.toString();
    }

}
