package cn.galvevio.dm.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.SinaUserPBUtil;
import cn.galvevio.api.data.protobuf.ApiStateWrap;
import cn.galvevio.api.data.protobuf.DirectMessageWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 用于protocol buffer消息的序列化与解析
 */
public class DirectMessagePBUtil {

	public static byte[] toPB(DirectMessage dm) {
		return toPbObject(dm).build().toByteArray();
	}

	public static byte[] toPB(DirectMessage dm, boolean simplify) {
		return toPbObject(dm, simplify).build().toByteArray();
	}

	public static DirectMessageWrap.DirectMessage.Builder toPbObject(DirectMessage dm) {
		return toPbObject(dm, true);
	}

	public static DirectMessageWrap.DirectMessage.Builder toPbObject(DirectMessage dm,
			boolean simplify) {
		DirectMessageWrap.DirectMessage.Builder b = DirectMessageWrap.DirectMessage.newBuilder();

		b.setId(dm.id);
		try {
			b.setMid(Long.parseLong(dm.mid));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		b.setText(dm.text);
		
		if (dm.created_at != null) {
			b.setCreatedAt(dm.created_at.getTime());
		}

		if (!simplify) {
			if (dm.sender != null) {
				b.setSender(SinaUserPBUtil.toPBObject(dm.sender, true));
			}

			if (dm.recipient != null) {
				b.setRecipient(SinaUserPBUtil.toPBObject(dm.recipient, true));
			}
		}

		if (dm.postSource != null) {
			b.setPostSource(PostSourcePBUtil.toPBObject(dm.postSource));
		}

		final long senderId = dm.sender == null ? dm.sender_id_db
				: dm.sender.id;
		final long receiverId = dm.recipient == null ? dm.recipient_id_db
				: dm.recipient.id;
		b.setSenderIdDb(senderId);
		b.setRecipientIdDb(receiverId);
		b.setIsRead(dm.is_read);
		b.setStatusId(dm.status_id);

		if (!StringUtils.isBlank(dm.longitude)) {
			b.setLongitude(dm.longitude);
		}

		if (!StringUtils.isBlank(dm.latitude)) {
			b.setLatitude(dm.latitude);
		}

		if (!StringUtils.isBlank(dm.annotationOfJson)) {
			b.setAnnotation(dm.annotationOfJson);
		}

		List<Long> attIds = dm.att_ids;
		if (attIds != null) {
			for (int i = 0; i < attIds.size(); i++) {
				b.addAttIds(attIds.get(i));
			}
		}

		b.setState(dm.state);

		b.setApiState(ApiStateWrap.ApiState.valueOf(dm.apiState));

		b.setDmType(dm.dmType);

		b.setMediaType(dm.media_type);
		
		b.setIsLargeDm(dm.isLargeDm);
		
		b.setIsMatchKeyword(dm.matchKeyword);
		
		if(!StringUtils.isBlank(dm.extensions)){
			b.setExtensions(dm.extensions);
		}
		b.setIp(dm.ip);
		
		b.setOriImageId(dm.oriImageId);
		
		b.setBurnTime(dm.burn_time);
		b.setMsgStatus(dm.msg_status);
		return b;
	}

	public static DirectMessage parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				DirectMessageWrap.DirectMessage pb = DirectMessageWrap.DirectMessage.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
			}
		}
		return null;
	}

	public static DirectMessage toObject(DirectMessageWrap.DirectMessage pb) {
		if (pb != null) {
			DirectMessage dm = new DirectMessage();
			dm.id = pb.getId();
			dm.mid = String.valueOf(pb.getMid());
			dm.text = pb.getText();

			if (pb.hasCreatedAt()) {
				dm.created_at = new Date(pb.getCreatedAt());
			}

			if (pb.hasSender()) {
				dm.sender = SinaUserPBUtil.toObject(pb.getSender());
			}

			if (pb.hasRecipient()) {
				dm.recipient = SinaUserPBUtil.toObject(pb.getRecipient());
			}

			if (pb.hasPostSource()) {
				dm.postSource = PostSourcePBUtil.toObject(pb.getPostSource());
			}

			dm.sender_id_db = pb.getSenderIdDb();
			dm.recipient_id_db = pb.getRecipientIdDb();
			dm.is_read = pb.getIsRead();
			dm.status_id = pb.getStatusId();
			dm.att_ids = pb.getAttIdsList();

			if (pb.hasLongitude()) {
				dm.longitude = pb.getLongitude();
			}

			if (pb.hasLatitude()) {
				dm.latitude = pb.getLatitude();
			}

			if (pb.hasAnnotation()) {
				dm.annotationOfJson = pb.getAnnotation();
			}

			dm.isLargeDm = pb.getIsLargeDm();
			dm.matchKeyword = pb.getIsMatchKeyword();
			dm.state = (byte) pb.getState();
			dm.apiState = (byte) pb.getApiState().getNumber();
			dm.dmType = pb.getDmType();

			dm.media_type = pb.getMediaType();
			dm.ip = pb.getIp();
			
			if(pb.hasExtensions()){
				dm.extensions = pb.getExtensions();
			}
			
			dm.oriImageId = pb.getOriImageId();
			
			if(pb.hasMsgStatus()){
				dm.msg_status = (byte) pb.getMsgStatus();
			}
			if(pb.hasBurnTime()){
				dm.burn_time = (int) pb.getBurnTime();
			}
			return dm;
		}
		return null;
	}

}
