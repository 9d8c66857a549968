/*
 * Converts WeiboEntity to and from the protobuf message WeiboEntityWrap.WeiboEntity. toPB gets its
 * bytes from the builder that toPbObject fills, and parseFromPB parses bytes and hands the message
 * to toObject. A round trip is not exact: toObject drops a source that is zero, negative or
 * DEFAULT_SOURCE, and an app key that is absent or not positive, so those fields come back as 0.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.WeiboEntityWrap;

import com.google.protobuf.InvalidProtocolBufferException;

public class WeiboEntityPBUtil {
	
	public static byte[] toPB(WeiboEntity weiboEntity){
		return toPbObject(weiboEntity).build().toByteArray();
	}
	
	
	public static WeiboEntityWrap.WeiboEntity.Builder  toPbObject(
			WeiboEntity weiboEntity){
		WeiboEntityWrap.WeiboEntity.Builder weiboEntityPb=
				WeiboEntityWrap.WeiboEntity.newBuilder();
		// A null entity yields an empty builder, so toPB(null) returns the bytes of a message with
		// no fields set.
		if(weiboEntity != null){
			weiboEntityPb.setObjectId(weiboEntity.getObjectId());
			weiboEntityPb.setObjectType(weiboEntity.getObjectType());
			weiboEntityPb.setSource(weiboEntity.getSource());
			weiboEntityPb.setTime(weiboEntity.getTime());
			weiboEntityPb.setUid(weiboEntity.getUid());
			weiboEntityPb.setAppKey(weiboEntity.getApp_key());
		}
		
		return weiboEntityPb;
	}
	
	public static WeiboEntity parseFromPB(byte[] data){
		if(data != null){
			WeiboEntityWrap.WeiboEntity weiboEntityPb;
			try {
				weiboEntityPb = WeiboEntityWrap.WeiboEntity.parseFrom(data);
				return toObject(weiboEntityPb);
			} catch (InvalidProtocolBufferException e) {
				// Bytes that fail to parse are logged, and the method falls through to return
				// null, the same result as null input.
				ApiLogger.warn("unexpected protobuf msg: ", e);
			}
		}
		return null;
	}
	
	public static WeiboEntity toObject(
			WeiboEntityWrap.WeiboEntity weiboEntityPb){
		if(weiboEntityPb != null){
			WeiboEntity weiboEntity=new WeiboEntity();
			weiboEntity.setObjectId(weiboEntityPb.getObjectId());
			weiboEntity.setObjectType(weiboEntityPb.getObjectType());
			if(weiboEntityPb.getSource() >0&&weiboEntityPb.getSource() != WeiboEntity.DEFAULT_SOURCE){
				weiboEntity.setSource(weiboEntityPb.getSource());
			}
			weiboEntity.setUid(weiboEntityPb.getUid());
			weiboEntity.setTime(weiboEntityPb.getTime());
			
			if(weiboEntityPb.hasAppKey()){
				if(weiboEntityPb.getAppKey()>0){
					weiboEntity.setApp_key(weiboEntityPb.getAppKey());
				}
			}
			
			return weiboEntity;
		}else{
			return null;
		}
	}
}
