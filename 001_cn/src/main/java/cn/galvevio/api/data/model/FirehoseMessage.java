/*
 * Holds one firehose event and renders it as JSON. The event is a type and event string plus
 * payload objects for that type. toJson writes type and event, then the optional sourceId and
 * extensions, then the payload whose field is set and whose type string matches its branch. Each
 * branch tests a different type literal, so at most one payload key reaches the output. Fields
 * such as source, target, groupChange, pageInfoChange, commonCmtPb and safeResponse are carried on
 * the object but never written by toJson.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.CommonCmtWrap;
import cn.galvevio.api.data.protobuf.LikeWrap;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/** FirehoseMessage represents the raw datum. 
 *  
 *  */
public class FirehoseMessage implements Serializable{

	private static final long serialVersionUID = 2951177125954885568L;
	public long  	id;

	public String 	type;		// type : status/comment/direct_message/attitude/...
	public String 	event;		// event : add/delete
	
	public Status 	status;
	public Comment 	comment;
	public DirectMessage dm;
	public Attitude attitude;
	
	public SinaUser source;
	public SinaUser target;
	
	public SafeDectResponse 	safeResponse;    //反垃圾提示信息
	
	public Favorite 		favorite;
	
	public FavoriteTag	 	favoriteTag;
	public CommonCmtWrap.CommonCmtPb commonCmtPb; // 评论的评论

	
	public GroupInfo.GroupChange groupChange;
	public PageInfoChange pageInfoChange;
	
	public LikeWrap.LikePb likePb;
	
	public ShortUrl shortUrl;
	
	public WeiboEntity weiboEntity;
	
	public GroupMessage groupMessage;
	
	public ClaimMessage claimMessage;
	
	public ObjectAggregationMutationMessage objectAggregationMutationMessage;
	
	public ObjectMessage objectMessage;
	
	public TopicStatus topicStatus;
	
	public UserStatusTag userStatusTag;
	
	/**
	 * Written to JSON and protobuf only when positive, so zero or a negative value counts as
	 * absent and is dropped.
	 */
	public int sourceId;
	/**
	 * Carried only when not blank; null, empty or whitespace-only text is left out of both JSON
	 * and protobuf output.
	 */
	public String extensions;

	/**
	 * Shorthand for the stateless rendering, where status, comment and direct_message use toJsonV4
	 * instead of toJsonWithState.
	 */
	public String toJson(boolean trimUser) {
		return toJson(trimUser, false);
	}

	
	public String toJson(boolean trimUser, boolean includeState) {
		JsonBuilder info = new JsonBuilder();
		info.append("type", type);
		info.append("event", event);
		if (this.sourceId > 0) {
			info.append("sourceId", this.sourceId);
		}
		if (StringUtils.isNotBlank(this.extensions)) {
			info.append("extensions", this.extensions);
		}
		// type is read only after the payload null check, so a null type throws only when a
		// matching payload is set. The status, comment and direct_message branches compare type
		// exactly, while the later branches ignore case.
		if (status != null && type.equals("status")) {
			// appId falls back to 1 when the status carries no post source.
			if (status.postSource != null) {
				info.append("appId", status.postSource.id);
			} else {
				info.append("appId", 1);
			}
			if (includeState) {
				info.append("status", status.toJsonWithState(trimUser));
			} else {
				info.append("status", status.toJsonV4(trimUser, false));
			}
		}
		if (comment != null && type.equals("comment")) {
			if (includeState) {
				info.append("comment", comment.toJsonWithState(trimUser));
			} else {
				info.append("comment", comment.toJsonV4(trimUser, false));
			}
		}
		if (dm != null && type.equals("direct_message")) {
			if (includeState) {
				info.append("direct_message", dm.toJsonWithState(trimUser));
			} else {
				info.append("direct_message", dm.toJsonV4(trimUser, false));
			}
		}
		// includeState has no effect from here on: attitude always uses toJsonV4, and every later
		// payload has a single renderer.
		if (attitude != null && type.equalsIgnoreCase("attitude")) {
			info.append("attitude", attitude.toJsonV4(trimUser, false));
		}
		if (likePb != null && type.equalsIgnoreCase("like")) {
			info.append("like", AttitudePBUtil.toLikeFirehoseMsgJson(likePb));
		}
		if (favorite != null && type.equalsIgnoreCase("favor")) {
			info.append("favor", favorite.toJson());
		}
		if (favoriteTag != null && type.equalsIgnoreCase("favoriteTag")) {
			info.append("favoriteTag", favoriteTag.toJson());
		}
		if (shortUrl != null && type.equalsIgnoreCase("url")) {
			info.append("url", shortUrl.toJsonString());
		}
		if (weiboEntity != null && type.equalsIgnoreCase("entity")) {
			info.append("entity", weiboEntity.toJsonString());
		}

		if (groupMessage != null && type.equalsIgnoreCase("group_chat")) {
			info.append("group_chat",groupMessage.toJson());
		}
		
		if(claimMessage!=null && type.equalsIgnoreCase("page_claim")){
			info.append("page_claim", claimMessage.toJson());
		}
		
		if(objectAggregationMutationMessage!= null && type.equalsIgnoreCase("obj_agg_mut")){
			info.append("obj_agg_mut", objectAggregationMutationMessage.toJson());
		}
		
		if(objectMessage!= null && type.equalsIgnoreCase("object")){
			info.append("object", objectMessage.toJson());
		}
		
		if(topicStatus!= null && type.equalsIgnoreCase("topic_status")){
			info.append("topic_status", topicStatus.toJson());
		}
		if(userStatusTag!= null && type.equalsIgnoreCase("userStatusTag")){
			info.append("userStatusTag", userStatusTag.toJson());
		}
		info.flip();
		return info.toString();
		
	}
}
