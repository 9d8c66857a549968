/*
 * Converts between the UserExt model and the protobuf message UserExtWrap.UserExt, in both message
 * and byte form. toPB builds the message through toPBObject and then serializes it. parseFromPB
 * parses bytes and passes the message to toObject.
 */
package cn.galvevio.api.user.model.pbutil;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.UserExtWrap;
import cn.galvevio.api.user.model.UserExt;

import com.google.protobuf.InvalidProtocolBufferException;

public class UserExtPBUtil {
	
	public static byte [] toPB(UserExt userExt){
		return toPBObject(userExt).toByteArray();
	}
	
	/**
	 * Null string fields are skipped because generated protobuf setters reject null. uid, location
	 * update time and completion level are set without any check, so userExt itself must not be
	 * null.
	 */
	public static UserExtWrap.UserExt toPBObject(UserExt userExt){
		UserExtWrap.UserExt.Builder b =  UserExtWrap.UserExt.newBuilder();
		b.setUid(userExt.getUid());
		if(userExt.getBirthday()!=null){
			b.setBirthday(userExt.getBirthday());
		}
		if(userExt.getBlogaddr()!=null){
			b.setBlogaddr(userExt.getBlogaddr());
		}
		if(userExt.getEmail()!=null){
			b.setEmail(userExt.getEmail());
		}
		if(userExt.getMsn()!=null){
			b.setMsn(userExt.getMsn());
		}
		if(userExt.getQq()!=null){
			b.setQq(userExt.getQq());
		}
		if(userExt.getRealname()!=null){
			b.setRealname(userExt.getRealname());
		}
		if(userExt.getBlood_type()!=null){
			b.setBloodType(userExt.getBlood_type());
		}
		if(userExt.getSingle()!=null){
			b.setSingle(userExt.getSingle());
		}
		if(userExt.getSexual_orientation()!=null){
			b.setSexualOrientation(userExt.getSexual_orientation());
		}
		b.setLocationLatestUpdatetime(userExt.getLocationLatestUpdatetime());
		b.setCompletionlevel(userExt.getCompletionlevel());
		return b.build();
	}
	
	/**
	 * Copies every field back with no presence check. An unset string field reads as its protobuf
	 * default rather than null, so a round trip can turn a null field into that default.
	 */
	public static UserExt toObject(UserExtWrap.UserExt pb){
		if(pb!=null){
			UserExt ue = new UserExt();
			ue.setUid(pb.getUid());
			ue.setBirthday(pb.getBirthday());
			ue.setBlogaddr(pb.getBlogaddr());
			ue.setEmail(pb.getEmail());
			ue.setMsn(pb.getMsn());
			ue.setQq(pb.getQq());
			ue.setRealname(pb.getRealname());
			ue.setBlood_type(pb.getBloodType());
			ue.setSingle(pb.getSingle());
			ue.setSexual_orientation(pb.getSexualOrientation());
			ue.setLocationLatestUpdatetime(pb.getLocationLatestUpdatetime());
			ue.setCompletionlevel(pb.getCompletionlevel());
			return ue;
		}
		// Null message in gives null out.
		return null;
	}
	
	/**
	 * Returns null both for null input and for bytes that fail to parse, logging a warning only in
	 * the second case, so callers cannot tell the two apart.
	 */
	public static UserExt parseFromPB(byte [] bytes){
		if(bytes!=null){
			try {
				UserExtWrap.UserExt pb = UserExtWrap.UserExt.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
			}
		}
		return null;
	}
}
