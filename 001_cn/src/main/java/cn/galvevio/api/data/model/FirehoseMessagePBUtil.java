/*
 * Converts FirehoseMessage objects to and from the FirehoseMessageWrap protobuf message.
 * toPBObject copies the common fields and converts each non-null payload through its own PB
 * utility into a regular field or a registered extension. It also prefixes the type with a marker
 * taken from the related status's visibility flag, and toPB serializes the result. parseFromPB
 * parses bytes against the shared extension registry and passes the message to toObject, which
 * maps every field back. The registry is filled once in the static initializer and only read
 * afterwards.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.ClaimMessageWrap;
import cn.galvevio.api.data.protobuf.FavorWrap;
import cn.galvevio.api.data.protobuf.FavoriteTagWrap;
import cn.galvevio.api.data.protobuf.FirehoseCommandWrap;
import cn.galvevio.api.data.protobuf.FirehoseMessageWrap;
import cn.galvevio.api.data.protobuf.FirehoseSampleWrap;
import cn.galvevio.api.data.protobuf.GroupMessageWrap;
import cn.galvevio.api.data.protobuf.GroupWrap;
import cn.galvevio.api.data.protobuf.LabelWrap;
import cn.galvevio.api.data.protobuf.MobileBindInfoWrap;
import cn.galvevio.api.data.protobuf.ObjectAggregationMutationMessageWrap;
import cn.galvevio.api.data.protobuf.ObjectTriggerWrap;
import cn.galvevio.api.data.protobuf.PageWrap;
import cn.galvevio.api.data.protobuf.ReviewWrap;
import cn.galvevio.api.data.protobuf.ShortUrlWrap;
import cn.galvevio.api.data.protobuf.TopicStatusWrap;
import cn.galvevio.api.data.protobuf.TopicWrap;
import cn.galvevio.api.data.protobuf.UserStatusTagWrap;
import cn.galvevio.api.data.protobuf.WeiboEntityWrap;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FirehoseMessagePBUtil {
	/**
	 * Type prefixes chosen by caclTypePrefix; for example, a comment on a close-friend status is
	 * sent with type "cf_comment".
	 */
	private static final String CLOSE_FRIEND_PREFIX = "cf_";
	private static final String GROUP_STATUS_PREFIX = "grp_";
	private static final String BILATERAL_STATUS_PREFIX = "blt_";
	
	/**
	 * parseFrom decodes only the extensions registered here. An extension missing from this block
	 * is not readable through getExtension and comes back as its default instance, so every
	 * extension that toPBObject sets must also be added below.
	 */
	private static ExtensionRegistry registry = null;
	static {
		registry = ExtensionRegistry.newInstance();
		registry.add(FavorWrap.Favor.extFavor);
		registry.add(FavoriteTagWrap.FavoriteTag.extFavoriteTag);
		registry.add(LabelWrap.Label.extLabel);
		registry.add(TopicWrap.Topic.extTopic);
		registry.add(MobileBindInfoWrap.MobileBindInfo.extMobileBind);
		registry.add(FirehoseCommandWrap.FirehoseCommand.extFirehoseCommand);
		registry.add(FirehoseSampleWrap.FirehoseSample.extFirehoseSample);
		registry.add(GroupWrap.GroupChangePb.extGroupChangePb);
		registry.add(PageWrap.PageChangePb.extPageChangePb);
		registry.add(ShortUrlWrap.ShortUrlPB.extShorturl);
		registry.add(ReviewWrap.Review.extReview);
		registry.add(WeiboEntityWrap.WeiboEntity.extWeiboEntity);
		registry.add(GroupMessageWrap.GroupMessage.extGroupMessage);
		registry.add(ClaimMessageWrap.ClaimMessage.extClaimMessage);
		registry.add(ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.extObjectAggregationMutation);
		registry.add(ObjectTriggerWrap.ObjectTrigger.extObjectTrigger);
		registry.add(TopicStatusWrap.TopicStatus.extTopicstatus);
		registry.add(UserStatusTagWrap.UserStatusTag.extUserStatusTag);
	}
	
	/**
	 * Serializes the message built by toPBObject; a null argument fails with a
	 * NullPointerException inside toPBObject.
	 */
	public static byte[] toPB(FirehoseMessage firehoseMessage) {
		return toPBObject(firehoseMessage).toByteArray();
	}
	
	/**
	 * type and event go straight to protobuf setters, which reject null, so both must be set on
	 * the object before calling.
	 */
	public static FirehoseMessageWrap.FirehoseMessage toPBObject(FirehoseMessage firehoseMessage) {
		FirehoseMessageWrap.FirehoseMessage.Builder b = FirehoseMessageWrap.FirehoseMessage.newBuilder();
		b.setId(firehoseMessage.id);
		b.setType(firehoseMessage.type);
		b.setEvent(firehoseMessage.event);
		// sourceId and extensions follow the same positive or non-blank rule that toJson and
		// toObject apply, so an absent value stays unset in the message.
		if (firehoseMessage.sourceId > 0) {
			b.setSourceId(firehoseMessage.sourceId);
		}
		if (StringUtils.isNotBlank(firehoseMessage.extensions)) {
			b.setExtensions(firehoseMessage.extensions);
		}
		// srcStatus holds the status whose flag decides the type prefix. Each later payload
		// overwrites it in order: the status, then the comment's source status, then the
		// attitude's source status. With several payloads the last assignment wins, and a comment
		// or attitude whose srcStatus is null clears an earlier status.
		Status srcStatus = null;
		if (firehoseMessage.status != null) {
			b.setStatus(StatusPBUtil.toPBObject(firehoseMessage.status, false, false, true));
			srcStatus = firehoseMessage.status;
		}
		if(firehoseMessage.comment != null) {
			b.setComment(CommentPBUtil.toPBObject(firehoseMessage.comment));
			srcStatus = firehoseMessage.comment.srcStatus;
		}
		if(firehoseMessage.dm != null) {
			b.setDm(DirectMessagePBUtil.toPbObject(firehoseMessage.dm));
		}
		if(firehoseMessage.attitude != null) {
			b.setAttitude(AttitudePBUtil.toPBObject(firehoseMessage.attitude, false));
			srcStatus = firehoseMessage.attitude.srcStatus;
		} 
		if (firehoseMessage.likePb != null) {
			// likePb is already a protobuf object, so it is stored as is without conversion;
			// commonCmtPb below is handled the same way.
			b.setLikePb(firehoseMessage.likePb);
		}
		if (firehoseMessage.source != null) {
			b.setSource(SinaUserPBUtil.toPBObject(firehoseMessage.source, true));
		}
		if (firehoseMessage.target != null) {
			b.setTarget(SinaUserPBUtil.toPBObject(firehoseMessage.target, true));
		}
		// Payloads without a regular field are attached as extensions, and each one set here is
		// readable by parseFromPB only because it is also in the static registry.
		if(firehoseMessage.favorite != null) {
			b.setExtension(FavorWrap.Favor.extFavor, 
					FavoritePBUtil.toPbObject(firehoseMessage.favorite).build());
		}
		if(firehoseMessage.favoriteTag != null) {
			b.setExtension(FavoriteTagWrap.FavoriteTag.extFavoriteTag, 
					FavoriteTagPBUtil.toPbObject(firehoseMessage.favoriteTag).build());
		}
		if (firehoseMessage.shortUrl != null) {
			b.setExtension(ShortUrlWrap.ShortUrlPB.extShorturl,
					ShortUrlPBUtil.toPbObject(firehoseMessage.shortUrl).build());
		}
		if (firehoseMessage.weiboEntity != null) {
			b.setExtension(WeiboEntityWrap.WeiboEntity.extWeiboEntity,
					WeiboEntityPBUtil.toPbObject(firehoseMessage.weiboEntity).build());
		}
		if(firehoseMessage.groupMessage!=null){
			b.setExtension(GroupMessageWrap.GroupMessage.extGroupMessage,
					GroupMessagePBUtil.toPbObject(firehoseMessage.groupMessage).build());
		}
		if(firehoseMessage.claimMessage!=null){
			b.setExtension(ClaimMessageWrap.ClaimMessage.extClaimMessage,
					ClaimMessagePBUtil.toPbObject(firehoseMessage.claimMessage).build());
		}
		if(firehoseMessage.objectAggregationMutationMessage!=null){
			b.setExtension(ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.extObjectAggregationMutation,
					ObjectAggregationMutationMessagePBUtil.toPbObject(firehoseMessage.objectAggregationMutationMessage).build());
		}
		
		
		// Runs after the type has been set, so the prefix is put before the original type. A
		// comment whose srcStatus flag marks close friends yields "cf_comment", while a status
		// with none of the three flags keeps "status". The prefix is not removed on parsing, so
		// toObject returns the prefixed type.
		if (srcStatus != null) { // prefix the type according to the visibility of the related status
			b.setType(caclTypePrefix(srcStatus.flag) + b.getType());
		}
		
		if(firehoseMessage.commonCmtPb != null) {
			b.setCommonCmtPb(firehoseMessage.commonCmtPb);
		}
		if(firehoseMessage.groupChange!= null){
			b.setExtension(GroupWrap.GroupChangePb.extGroupChangePb, GroupChangePBUtil.toPbObject(firehoseMessage.groupChange));
		}
		
		if(firehoseMessage.pageInfoChange!= null){
			b.setExtension(PageWrap.PageChangePb.extPageChangePb, PageInfoChangePBUtil.toPbObject(firehoseMessage.pageInfoChange));
		}
		
		if(firehoseMessage.objectMessage!= null){
			b.setExtension(ObjectTriggerWrap.ObjectTrigger.extObjectTrigger, ObjectMessagePBUtil.toPBObject(firehoseMessage.objectMessage).build());
		}
		if(firehoseMessage.topicStatus!= null){
			b.setExtension(TopicStatusWrap.TopicStatus.extTopicstatus, TopicStatusPBUtil.toPBObject(firehoseMessage.topicStatus));
		}
		
		if(firehoseMessage.userStatusTag!= null){
			b.setExtension(UserStatusTagWrap.UserStatusTag.extUserStatusTag, UserStatusTagPBUtil.toPBObject(firehoseMessage.userStatusTag).build());
		}
		
		return b.build();
	}
	
	/**
	 * Tests the flag in a fixed priority: close friend, then group, then bilateral. A flag
	 * matching more than one gets the first prefix, and a flag matching none gets the empty
	 * string, which leaves the type unchanged.
	 */
	public static String caclTypePrefix(long flag) {
		if (StatusFlagUtil.isCloseFriend(flag)) return CLOSE_FRIEND_PREFIX;
		else if (StatusFlagUtil.isGroupStatus(flag)) return GROUP_STATUS_PREFIX;
		else if (StatusFlagUtil.isBilateralStatus(flag)) return BILATERAL_STATUS_PREFIX;
		
		return ""; // ordinary public status
	}
	
	/**
	 * Returns null for null input and for bytes that fail to parse, the latter after logging a
	 * warning. The static registry is passed so extension payloads are decoded.
	 */
	public static FirehoseMessage parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				FirehoseMessageWrap.FirehoseMessage pb = FirehoseMessageWrap.FirehoseMessage.parseFrom(bytes, registry);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn("unexpected protobuf msg: ", e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Every payload converter is called whether or not its field was present, so each receives the
	 * protobuf default instance for absent fields and decides what to return; likePb and commonCmtPb
	 * are kept as read, the default instance when absent.
	 */
	public static FirehoseMessage toObject(FirehoseMessageWrap.FirehoseMessage pb) {
		// A null message yields null. Otherwise the type is copied as stored, including any
		// visibility prefix added by toPBObject.
		if (pb != null) {
			FirehoseMessage firehoseMessage = new FirehoseMessage();
			firehoseMessage.id = pb.getId();
			firehoseMessage.type = pb.getType();
			firehoseMessage.event = pb.getEvent();
			firehoseMessage.status = StatusPBUtil.toObject(pb.getStatus());
			firehoseMessage.comment = CommentPBUtil.toObject(pb.getComment());
			firehoseMessage.dm = DirectMessagePBUtil.toObject(pb.getDm());
			firehoseMessage.attitude = AttitudePBUtil.toObject(pb.getAttitude());
			firehoseMessage.likePb = pb.getLikePb();
			firehoseMessage.commonCmtPb = pb.getCommonCmtPb();
			firehoseMessage.favorite = FavoritePBUtil.toObject(pb.getExtension(FavorWrap.Favor.extFavor));
			firehoseMessage.favoriteTag = FavoriteTagPBUtil.toObject(pb.getExtension(FavoriteTagWrap.FavoriteTag.extFavoriteTag));
			firehoseMessage.shortUrl = ShortUrlPBUtil.toObject(pb.getExtension(ShortUrlWrap.ShortUrlPB.extShorturl));
			firehoseMessage.weiboEntity = WeiboEntityPBUtil.toObject(pb.getExtension(WeiboEntityWrap.WeiboEntity.extWeiboEntity));
			firehoseMessage.source = SinaUserPBUtil.toObject(pb.getSource());
			firehoseMessage.target = SinaUserPBUtil.toObject(pb.getTarget());
			firehoseMessage.groupChange = GroupChangePBUtil.toObject(pb.getExtension(GroupWrap.GroupChangePb.extGroupChangePb));
			firehoseMessage.pageInfoChange = PageInfoChangePBUtil.toObject(pb.getExtension(PageWrap.PageChangePb.extPageChangePb));
			
			firehoseMessage.groupMessage = GroupMessagePBUtil.toObject(pb.getExtension(GroupMessageWrap.GroupMessage.extGroupMessage));
			firehoseMessage.claimMessage = ClaimMessagePBUtil.toObject(pb.getExtension(ClaimMessageWrap.ClaimMessage.extClaimMessage));
			firehoseMessage.objectAggregationMutationMessage = ObjectAggregationMutationMessagePBUtil.toObject(pb.getExtension(ObjectAggregationMutationMessageWrap.ObjectAggregationMutation.extObjectAggregationMutation));
			firehoseMessage.objectMessage = ObjectMessagePBUtil.toObject(pb.getExtension(ObjectTriggerWrap.ObjectTrigger.extObjectTrigger));
			firehoseMessage.topicStatus = TopicStatusPBUtil.toObject(pb.getExtension(TopicStatusWrap.TopicStatus.extTopicstatus));
			firehoseMessage.userStatusTag = UserStatusTagPBUtil.toObject(pb.getExtension(UserStatusTagWrap.UserStatusTag.extUserStatusTag));
			
			// sourceId stays 0 unless the field is present and positive, and extensions stays null
			// unless present and not blank, matching what toPBObject writes.
			if (pb.hasSourceId()) {
				if (pb.getSourceId() > 0) {
					firehoseMessage.sourceId = pb.getSourceId();
				}
			}
			if (pb.hasExtensions()) {
				if (StringUtils.isNotBlank(pb.getExtensions())) {
					firehoseMessage.extensions = pb.getExtensions();
				}
			}
			
			
			return firehoseMessage;
		}
		
		return null;
	}
	
	/**
	 * Manual round-trip check. It builds a status, a topic status and a user status tag,
	 * serializes them with toPB, and decodes the bytes twice: raw with the registry and through
	 * parseFromPB. It then prints the type, the status text, the topic status and the tag JSON.
	 */
	public static void main(String args[]) {
		
		Status s = new Status();
		
		s.id=1l;
		s.mid="2";

		s.annotationOfJson = "";
		
		s.text = "54s5f4sd5f4sd56f4sd56f4sd5 dsfsdf5878947214 4f5sdf4 56sd4f 56s4f56sd4f56s4df564sd f54sf564sd6f5s56f45 f4sf54s56fs";
		TopicStatus topicStatus =new TopicStatus();
		topicStatus.setMid(14234123L);
		topicStatus.setUid(124134134L);
		
		UserStatusTag userStatusTag = new UserStatusTag();
		
		userStatusTag.setUid(1L);
		userStatusTag.setStatusId(2L);
		userStatusTag.setUpdateTime(System.currentTimeMillis());
		List<Mtag> tags = new ArrayList<Mtag>();
		Mtag tag1 = new Mtag(1,"test1");
		tags.add(tag1);
		Mtag tag2 = new Mtag(2,"test2");
		tags.add(tag2);
		userStatusTag.setTags(tags);
		
		FirehoseMessage firehoseMessage = new FirehoseMessage();
		// Because a status is attached, the type written to the bytes gets whatever prefix
		// caclTypePrefix derives from s.flag, so the printed type can differ from this value.
		firehoseMessage.type = "topic_status";
		firehoseMessage.event = "add";
		
		firehoseMessage.status = s;
		firehoseMessage.topicStatus = topicStatus;
		FirehoseMessageWrap.FirehoseMessage.Builder builder = FirehoseMessageWrap.FirehoseMessage.newBuilder();
		builder.setExtension(TopicStatusWrap.TopicStatus.extTopicstatus, TopicStatusPBUtil.toPBObject(topicStatus));
		builder.build();
		firehoseMessage.userStatusTag = userStatusTag;
		byte[] bytes= toPB(firehoseMessage);
		try {
			System.out.println(bytes.length);
			System.out.println(bytes);
			// Parsing with the same registry is what makes the topic status extension readable in
			// the print below.
			FirehoseMessageWrap.FirehoseMessage msg1 = FirehoseMessageWrap.FirehoseMessage.parseFrom(bytes,registry);
			FirehoseMessage fm = parseFromPB(bytes);
			System.out.println("type:'" + msg1.getType() + "', status:'" + msg1.getStatus().getText() + "'");
			
			
			System.out.println("topic status:" + TopicStatusPBUtil.toObject(msg1.getExtension(TopicStatusWrap.TopicStatus.extTopicstatus)).toString());
			
			System.out.println("userStatusTag:" + fm.userStatusTag.toJson());
			
			System.out.println("end");
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
