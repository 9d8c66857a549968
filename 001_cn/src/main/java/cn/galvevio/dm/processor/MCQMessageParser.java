/*
 * Turns direct-message objects, user ids and version arrays into the queue payload strings that
 * other components consume. Most methods fill an inner "info" JsonBuilder, flip it, nest it under
 * an outer builder carrying a numeric or string "type" code, then flip that and return its text.
 * Several payloads share steps: attachment ids become a bracketed list, long messages have their
 * text cut to DMApiConstants.TEXT_MAX_LENGTH, and timestamps become epoch seconds, epoch
 * milliseconds or "yyyy-MM-dd HH:mm:ss". The Wesync group also attaches a "push_info" array of
 * per-user version pairs built by the parsePushInfoToWesync helpers. The only shared state is a
 * per-thread date formatter; one method returns a tab-separated line instead of JSON.
 */
package cn.galvevio.dm.processor;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.dm.constant.DMApiConstants;
import cn.galvevio.dm.constant.DmBoxType;
import cn.galvevio.dm.constant.DmMediaType;
import cn.galvevio.dm.constant.DmType;
import cn.galvevio.dm.constant.McqProcessType;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.model.SignalScope;
import cn.galvevio.dm.model.SysMsgDTO;
import cn.galvevio.dm.util.CommonUtil;
import cn.galvevio.dm.util.DmTextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Instances keep no fields of their own, so one instance can serve many callers; the only static
 * state is the thread-local formatter declared near the end.
 */
public class MCQMessageParser {
    /**
     * Template for a type 19 payload; the $owneruid$ and $includeGroup$ tokens mark the slots a
     * caller replaces with literal JSON values, so the text is not valid JSON until they are
     * filled.
     */
    public static final String deleteDmAll = "{\"type\":\"19\",\"owneruid\":$owneruid$,\"includeGroup\":$includeGroup$}";
    /**
     * Template for a type 9 payload; $ip$ sits inside quotes and so must be replaced by a bare
     * string, while $owneruid$, $otheruid$, $ctime$ and $includeGroup$ must become unquoted JSON
     * literals.
     */
    public static final String deleteDmWithTemplete = "{\"type\":\"9\",\"owneruid\":$owneruid$,\"otheruid\":$otheruid$,\"ip\":\"$ip$\",\"ctime\":$ctime$,\"includeGroup\":$includeGroup$}";

    /**
     * Builds the type "3" update message with a string type code; unlike the four-argument
     * overload it has no ip, box types, extensions or annotations. msg.recipient, msg.sender,
     * msg.created_at and msg.postSource are dereferenced, so each must be non-null.
     */
    public String toReadMqUpdateDMJson(DirectMessage msg, long apiID1) {
		JsonBuilder info = new JsonBuilder();
		info.append("msgid", msg.mid);
		info.append("uid", msg.recipient.id);
		info.append("fromuid", msg.sender.id);
		info.append("content", msg.text);
		// Milliseconds are divided down to whole epoch seconds, dropping the remainder:
		// 1500000000123 ms becomes 1500000000.
		info.append("ctime", msg.created_at.getTime() / 1000);
		info.append("status_id", msg.status_id);
		info.append("appid", msg.postSource.id);
		// Latitude and longitude are checked only for null, so an empty string is still written;
		// the info builders in getDefaultNewAndDelDmJson and toSpNewPushJson use isNotBlank and
		// skip it.
		if (msg.latitude != null)
			info.append("latitude", msg.latitude);
		if (msg.longitude != null)
			info.append("longitude", msg.longitude);
		// Only a non-empty list enters this block, which guarantees the buffer ends with ", " so
		// the trim below cannot go below the opening bracket.
		if (msg.att_ids != null && msg.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for(long fid : msg.att_ids) {
				attBuf.append(fid).append(", ");
			}
			// Drops the trailing separator and closes the array: for att_ids [101, 202] the buffer
			// "[101, 202, " becomes "[101, 202" plus "]", giving "[101, 202]".
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			// The list text is wrapped in a JsonBuilder built from that text rather than appended
			// as a plain string value.
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}
		info.append("dm_type", msg.dmType);
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", "3");
		// apiId carries the message's own id and apiId1 the caller-supplied second id.
		jb.append("apiId", msg.id);
		jb.append("apiId1", apiID1);
		jb.append("info", info.flip());
		return jb.flip().toString();
	}
    
    /**
     * Builds a new-or-push message whose type code is chosen by the caller; it adds ip, media type
     * and extensions but carries no apiId fields, and its ctime comes from CommonUtil rather than
     * epoch seconds.
     */
    public String addOrPushNewDMJson(DirectMessage msg, String type){
        JsonBuilder info = new JsonBuilder();
        info.append("msgid", msg.mid);
        info.append("uid", msg.recipient.id);
        info.append("fromuid", msg.sender.id);
        info.append("content", msg.text);
        info.append("ctime", CommonUtil.formateDateTime(msg.created_at));
        info.append("status_id", msg.status_id);
        info.append("appid", msg.postSource.id);
        info.append("ip", IpConvert.intToIp(msg.ip));
        if (msg.latitude != null)
            info.append("latitude", msg.latitude);
        if (msg.longitude != null)
            info.append("longitude", msg.longitude);
        if (msg.att_ids != null && msg.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : msg.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("dm_type", msg.dmType);
        info.append("media_type", msg.media_type);
        // extensions is appended only when it holds non-whitespace text, wrapped in a JsonBuilder
        // built from that text; null, empty or blank extensions leave ext_text out.
        if(StringUtils.isNotBlank(msg.extensions)){
            JsonBuilder json = new JsonBuilder(msg.extensions,true);
            info.append("ext_text", json);
        }
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", type);
        jb.append("info", info.flip());
        return jb.flip().toString();
    }
    
    /**
     * Shortcut for the full update message without annotations; passing null makes the blank check
     * below skip the annotations field.
     */
    public String toReadMqUpdateDMJson(DirectMessage msg, long apiID1,int type) {
        return toReadMqUpdateDMJson(msg, apiID1,type,null);
    }
    
    /**
     * Produces the richest update payload: the common fields plus the large-message flag, all
     * three box types, auto-reply data, status, burn time, extensions and spr. The type is written
     * as an int here, not as a string as in the two-argument overload.
     */
    public String toReadMqUpdateDMJson(DirectMessage msg, long apiID1,int type,String annotations) {
        JsonBuilder info = new JsonBuilder();
        info.append("msgid", msg.mid);
        info.append("uid", msg.recipient.id);
        info.append("fromuid", msg.sender.id);
        info.append("content", msg.text);
        info.append("ctime", msg.created_at.getTime() / 1000);
        info.append("status_id", msg.status_id);
        info.append("appid", msg.postSource.id);
        info.append("ip", IpConvert.intToIp(msg.ip));
        info.append("isLargeDm", msg.isLargeDm);
        if (msg.latitude != null)
            info.append("latitude", msg.latitude);
        if (msg.longitude != null)
            info.append("longitude", msg.longitude);
        if (msg.att_ids != null && msg.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : msg.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("dm_type", msg.dmType);
        info.append("media_type", msg.media_type);
        info.append("content_box_type", msg.content_box_type);
        info.append("sender_box_type", msg.sender_box_type);
        info.append("receiver_box_type", msg.receiver_box_type);
        info.append("oriImageId", msg.oriImageId);
        info.append("matchKeyword", msg.matchKeyword);
        info.append("fromAutoReply", msg.fromAutoReply);
        info.append("msg_status", msg.msg_status);
        info.append("burn_time", msg.burn_time);
        if(StringUtils.isNotBlank(msg.extensions)){
            JsonBuilder json = new JsonBuilder(msg.extensions,true);
            info.append("ext_text", json);
        }
        // spr is written only when non-empty and at most 256 characters long; a longer value is
        // dropped completely, not shortened.
        if(StringUtils.isNotEmpty(msg.spr)&&msg.spr.length()<=256)
            info.append("spr", msg.spr);
        info.append("special_source",msg.specialSource);
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", type);
        jb.append("apiId", msg.id);
        jb.append("apiId1", apiID1);
        jb.append("info", info.flip());
        // annotations goes on the outer object beside type and apiId, not inside info, and only
        // when it is non-blank.
        if(!StringUtils.isBlank(annotations))
            jb.append("annotations", annotations);
        return jb.flip().toString();
    }
    
    /**
     * Returns a single flat object with no outer wrapper; the caller's type code goes in as an
     * ordinary field next to the message fields, and text is never shortened.
     */
    public  String toKeywordsDMJson(DirectMessage msg,int type){
        JsonBuilder info = new JsonBuilder();
        info.append("msgid", msg.mid);
        info.append("uid", msg.recipient.id);
        info.append("fromuid", msg.sender.id);
        info.append("ctime", msg.created_at.getTime() / 1000);
        info.append("text", msg.text);
        info.append("type", type);
        return info.flip().toString();
    }
    
    /**
     * dms must be non-empty: with an empty list the buffer holds only "[", length minus two is -1,
     * and substring throws StringIndexOutOfBoundsException. The same holds for the two batch-read
     * builders below.
     */
    public String toMqBatchDeleteDMJson(List<DirectMessage> dms, long owneruid, String type) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("owneruid", owneruid);
		StringBuilder idBuf = new StringBuilder(32).append("[");
		for (DirectMessage dm : dms) {
			idBuf.append(dm.id).append(", ");
		}
		// For two messages with ids 5 and 9 the buffer "[5, 9, " is trimmed to "[5, 9" and closed
		// as "[5, 9]".
		String idStr = idBuf.substring(0, idBuf.length() - 2) + "]";
		jb.append("ids", new JsonBuilder(idStr, true));
		return jb.flip().toString();
    }
    
    /**
     * Same id-list layout as the batch delete, with otheruid added to name the conversation
     * partner whose messages are read.
     */
    public String toBatchReadDMJson(List<DirectMessage> dms, long owneruid, long otherUid, String type) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("owneruid", owneruid);
		jb.append("otheruid", otherUid);
		StringBuilder idBuf = new StringBuilder(32).append("[");
		for (DirectMessage dm : dms) {
			idBuf.append(dm.id).append(", ");
		}
		String idStr = idBuf.substring(0, idBuf.length() - 2) + "]";
		jb.append("ids", new JsonBuilder(idStr, true));
		return jb.flip().toString();
    }

    /**
     * Batch read without a partner uid; otherwise the same layout and non-empty precondition as
     * toMqBatchDeleteDMJson.
     */
    public String toBatchReadPubDMJson(List<DirectMessage> dms, long owneruid, String type) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("owneruid", owneruid);
		StringBuilder idBuf = new StringBuilder(32).append("[");
		for (DirectMessage dm : dms) {
			idBuf.append(dm.id).append(", ");
		}
		String idStr = idBuf.substring(0, idBuf.length() - 2) + "]";
		jb.append("ids", new JsonBuilder(idStr, true));
		return jb.flip().toString();
    }

    /**
     * The inbox flag decides whose view the delete applies to: true makes the recipient the owner
     * and the sender the other party, false swaps them.
     */
    public String toReadMqDeleteDMJson(DirectMessage msg, boolean inbox, String type) {
		JsonBuilder jb = new JsonBuilder();
		
		jb.append("type", type);
		jb.append("msgid", msg.mid);
		jb.append("id", msg.id);
		jb.append("msg_status", msg.msg_status);
		jb.append("dm_type", msg.dmType);
		
		if (inbox) {
			jb.append("owneruid", msg.recipient.id);
			jb.append("otheruid", msg.sender.id);
		}
		else {
			jb.append("owneruid", msg.sender.id);
			jb.append("otheruid", msg.recipient.id);
		}
		return jb.flip().toString();
    }
    
    /**
     * Fixed type "6" delete that needs only ids, for callers that no longer hold a DirectMessage;
     * it writes no msg_status or dm_type.
     */
    public String toReadMqDeleteDMJson(long msgid, long owneruid, long otheruid) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", "6");
		jb.append("msgid", msgid);
		jb.append("owneruid", owneruid);
		jb.append("otheruid", otheruid);
		return jb.flip().toString();
    }

    /**
     * Shares type "21" with toDeleteAllJson but also passes the inbox byte so the consumer can
     * limit the clear to one box.
     */
    public  String toDeleteAllWithInboxJson(long owneruid, long maxid, byte inbox){
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", "21");
        jb.append("owneruid", owneruid);
        jb.append("maxid", maxid);
        jb.append("inbox", inbox);
        return jb.flip().toString();
    }
    
    /**
     * The type comes from McqProcessType rather than a literal, and maxid marks the highest
     * message id read between uid and senduid.
     */
    public String toReadMaxDmForWebim(long uid, long senduid, long maxid) {
		JsonBuilder jb = new JsonBuilder();
		
		jb.append("type", McqProcessType.READ_MESSAGE_MAXID_TO_IM_92.value());
		jb.append("uid", uid);
		jb.append("senduid", senduid);
		jb.append("maxid", maxid);
		
		return jb.flip().toString();
    }
    
	/**
	 * Type "21" delete-all without the inbox byte, covering everything up to maxid for the owner.
	 */
	public  String toDeleteAllJson(long owneruid, long maxid) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", "21");
		jb.append("owneruid", owneruid);
		jb.append("maxid", maxid);
		return jb.flip().toString();
	}

	/**
	 * act selects one of two shapes: 1 gives a type "5" owner/other record keyed by mid, and any
	 * other value gives a type "2" record carrying the full message.
	 */
	public  String toDMMQJsonObj(DirectMessage dm, int act, String ip, boolean inbox) {
		JsonBuilder jb = new JsonBuilder();
		// As in toReadMqDeleteDMJson, inbox true makes the recipient the owner.
		if (act == 1) {
			jb.append("type", "5");
			JsonBuilder info = new JsonBuilder();
			if(inbox){
				info.append("owneruid", dm.recipient.id);
				info.append("otheruid", dm.sender.id);
			}else{
				info.append("owneruid", dm.sender.id);
				info.append("otheruid", dm.recipient.id);
				
			}
			info.append("msgid", dm.mid);
			info.append("ip", ip);
			jb.append("info", info.flip());
			return jb.flip().toString();
		}
		else {
			jb.append("type", "2");
			JsonBuilder info = new JsonBuilder();
			info.append("appid", dm.postSource.id);
	        info.append("msgid", dm.mid);
	        // Both uids are converted to strings here, so the consumer receives quoted ids in this
	        // payload, unlike the numeric ids elsewhere in this class.
	        info.append("fromuid", String.valueOf(dm.sender.id));
	        info.append("touid", String.valueOf(dm.recipient.id));
	        info.append("content", dm.text);
	        // A null ip becomes an empty string so the field is always present in the type "2"
	        // record.
	        if (ip != null) {
	        	info.append("ip", ip);
	        } else {
	        	info.append("ip", "");
	        }
	        // The time uses the thread-local "yyyy-MM-dd HH:mm:ss" formatter, so the consumer gets
	        // local wall-clock text rather than epoch seconds.
	        info.append("time", formateDateTime(dm.created_at));
			if (dm.att_ids != null && dm.att_ids.size() > 0) {
				StringBuilder attBuf = new StringBuilder(32).append("[");
				for(long fid : dm.att_ids) {
					attBuf.append(fid).append(", ");
				}
				String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
				info.append("att_ids", new JsonBuilder(rawatts, true));
			}
			info.append("dm_type", dm.dmType);
	        
	        jb.append("info", info.flip());
	        return jb.flip().toString();
		}
	}

	/**
	 * Returns a tab-separated line, not JSON: "delSixin", owneruid, the constant 1, and epoch
	 * seconds. For owneruid 42 and a time of 5000 ms it yields "delSixin\t42\t1\t5".
	 */
	public  String deleteActionToCredit(long owneruid,Date time) {
		// A null time falls back to the moment of the call, so the line always has a timestamp.
		if (time == null) {
			time = new Date();
		}
		/**
		 * String(owneruid)\t1\t时间戳
		 */
		return "delSixin" + "\t" + owneruid + "\t1" + "\t" +
				time.getTime() / 1000;
	}
	
	/**
	 * Formats through this thread's own SimpleDateFormat, because SimpleDateFormat keeps mutable
	 * state and is unsafe to share between threads.
	 */
	private static String formateDateTime(Date date) {
		return simpleDateFormatProvider.get().format(date);
	}
	
	/**
	 * Forward-new payload: sender and recipient ids with their screen names, the full text,
	 * formatted time and box type, plus a pushtime stamped when the message is built.
	 */
	public  String toForwardNew(DirectMessage dm) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", McqProcessType.FORWARD_NEW.value());
		JsonBuilder info = new JsonBuilder();

		info.append("id", dm.id);
		info.append("mid", dm.mid);
		info.append("appid", dm.postSource.id);
		info.append("fromuid", dm.sender.id);
		info.append("touid", dm.recipient.id);
		info.append("content", dm.text);
		info.append("ip", IpConvert.intToIp(dm.ip));
		info.append("time", formateDateTime(dm.created_at));
		if (dm.att_ids != null && dm.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for(long fid : dm.att_ids) {
				attBuf.append(fid).append(", ");
			}
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}
		
		// Coordinates go out only as a pair; if either one is null, neither is written.
		if (dm.latitude != null && dm.longitude != null) {
			info.append("latitude", dm.latitude);
			info.append("longitude", dm.longitude);
		}
		
		info.append("fromname", dm.sender.screen_name);
		info.append("toname", dm.recipient.screen_name);
		
		info.append("dm_type", dm.dmType);
		
		info.append("receiver_box_type",dm.receiver_box_type);
		
		jb.append("info", info.flip());
		// pushtime records when this payload was built, as distinct from time, which is when the
		// message was created.
		jb.append("pushtime", formateDateTime(new java.util.Date()));
		
		return jb.flip().toString();
	}
	
	// 计算从 uid 视角的用户名，前提是必须是dm的相关用户
	private  String getUserName(DirectMessage dm, long uid) {
		// A null message gives null; if uid matches neither side the result is also null, and if
		// sender and recipient are the same user the sender branch wins.
		if (dm == null)
			return null;
		if (dm.sender.id == uid)
			return dm.sender.screen_name;
		else if (dm.recipient.id == uid)
			return dm.recipient.screen_name;
		else
			return null;
	}
	
	/**
	 * Builds a forward-delete payload seen from owneruid. Both names come from getUserName, so a
	 * uid that is not a party to dm writes a null name; receiverDmBoxType is dereferenced and must
	 * be non-null.
	 */
	public  String toForwardDel(DirectMessage dm, long owneruid,
			long otheruid, boolean isOtherExist, DmBoxType receiverDmBoxType) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", McqProcessType.FORWARD_DEL.value());
		
		JsonBuilder info = new JsonBuilder();
		
		info.append("id", dm.id);
		info.append("mid", dm.mid);
		
		// Only large messages have their text shortened, to DMApiConstants.TEXT_MAX_LENGTH through
		// DmTextUtil.subString; ordinary messages keep their full text.
		if (!dm.isLargeDm) {
			info.append("content", dm.text);
		}
		else {
			info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
		}
		info.append("ip", IpConvert.intToIp(dm.ip));
		info.append("time", formateDateTime(dm.created_at));
		
		info.append("owneruid", owneruid);
		info.append("otheruid", otheruid);
		info.append("ownername", getUserName(dm, owneruid));
		info.append("othername", getUserName(dm, otheruid));
		
		info.append("dm_type", dm.dmType);
		
		info.append("receiver_box_type",receiverDmBoxType.value());
		
		jb.append("info", info.flip());
		// fuid is always the sender id, whichever of owneruid and otheruid is given.
		jb.append("fuid", dm.sender.id);
		jb.append("pushtime", formateDateTime(new java.util.Date()));
		
		return jb.flip().toString();
	}
	
	/**
	 * Convenience overload that takes the receiver box as DmBoxType.DM.
	 */
	public  String toForwardDel(DirectMessage dm, long owneruid,
			long otheruid, boolean isOtherExist) {
		return toForwardDel(dm, owneruid, otheruid, isOtherExist, DmBoxType.DM);
	}
	
	/**
	 * Convenience overload that takes the receiver box as DmBoxType.DM.
	 */
	public  String toForwardDelWith(JsonWrapper msg, 
			SinaUser ownerUser, SinaUser otherUser, String time) {
		return toForwardDelWith(msg, ownerUser, otherUser, time, DmBoxType.DM);
	}
	
	/**
	 * Unlike toForwardDel, every field here goes on the top level with no info object; ip is
	 * copied from the wrapped source message and time is passed through as already-formatted text.
	 */
	public  String toForwardDelWith(JsonWrapper msg, 
			SinaUser ownerUser, SinaUser otherUser, String time,DmBoxType receiverDmBoxType) {
		
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", McqProcessType.FORWARD_DEL_WITH.value());
		
		jb.append("ip", msg.get("ip"));
		jb.append("time", time);
		
		jb.append("owneruid", ownerUser.id);
		jb.append("otheruid", otherUser.id);
		jb.append("ownername", ownerUser.screen_name);
		jb.append("othername", otherUser.screen_name);
		
		jb.append("receiver_box_type",receiverDmBoxType.value());
		
		jb.append("pushtime", formateDateTime(new java.util.Date()));
		
		return jb.flip().toString();
	}
	
	/**
	 * 变更联系人关系，必要时通知用户
	 * 
	 * @param fromuid 主动一方
	 * @param uid 被动方
	 * @param isIncrease  changeType
	 * @return
	 */
	public  String toContactChange(Long fromuid, Long uid, boolean isIncrease){
		// Defaults the scope to SINGLE_AND_GROUP.
		return toContactChange(fromuid, uid, isIncrease, SignalScope.SINGLE_AND_GROUP);
	}

	/**
	 * 变更联系人关系，必要时通知用户
	 * 
	 * @param fromuid 主动一方
	 * @param uid 被动方
	 * @param isIncrease  changeType
	 * @param signalScope  消息作用范围
	 * @return
	 */
	public  String toContactChange(Long fromuid, Long uid, boolean isIncrease, SignalScope signalScope){
		JsonBuilder jb = new JsonBuilder();
		// The boolean picks the increase or delete contact code; both payloads otherwise have the
		// same fields.
		String value=isIncrease?McqProcessType.DM_INCREASE_CONTACT.value():McqProcessType.DM_DELETE_CONTACT.value();
        jb.append("type", value);
        // longValue unboxes both ids, so a null fromuid or uid throws NullPointerException before
        // any text is returned.
        jb.append("fromuid", fromuid.longValue());
        jb.append("uid", uid.longValue());
        jb.append("signal_scope", signalScope.get());
        return jb.flip().toString();
	}
	
	/**
	 * 下行通知黑名单删除
	 * 
	 * @param uid 主动一方
	 * @param otheruid 被动方
	 * @return
	 */
	public  String toForwardDelFriend(long uid, long otheruid){
		// Flat payload with only the owner and other uid under the FORWARD_DEL_FRIENDS code.
		JsonBuilder jb = new JsonBuilder();
        jb.append("type", McqProcessType.FORWARD_DEL_FRIENDS.value());
        jb.append("owneruid", uid);
        jb.append("otheruid", otheruid);
        return jb.flip().toString();
	}

	/**
	 * Wraps the shared new/delete info block under the caller's McqProcessType; owneruid is
	 * recorded inside info.
	 */
	public  String toDefaultNewAndDelDmJson(DirectMessage dm, McqProcessType type, long owneruid) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type.value());
		JsonBuilder infoBuilder = getDefaultNewAndDelDmJson(dm, owneruid);

		jb.append("info", infoBuilder);
		
		return jb.flip().toString();
	}
	
	/**
	 * Push payload for one message going to many receivers: the message fields, a touids array and
	 * the push text go under PUSH_DM_NEW. Unlike several other builders it writes no content
	 * field, only the push_text.
	 */
	public  String toSpNewPushJson(DirectMessage dm, List<Long> uids, String pushText) {
		/**
		 * JSON:id, mid, appid, sender_id, ip, created_at, att_ids, latitude,
         * longitude, status_id
		 */
		// 原始消息
		JsonBuilder info = new JsonBuilder();
		info.append("id", dm.id);
        info.append("mid", dm.mid);
        info.append("appid",  dm.postSource.id);
        info.append("sender_id", dm.sender.id);
        info.append("ip", IpConvert.intToIp(dm.ip));
        info.append("time", formateDateTime(dm.created_at));
		if (dm.att_ids != null && dm.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for(long fid : dm.att_ids) {
				attBuf.append(fid).append(", ");
			}
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}
        // isNotBlank skips null, empty and whitespace-only coordinates, unlike the plain null
        // checks in the update builders.
        if (StringUtils.isNotBlank(dm.latitude))
            info.append("latitude", dm.latitude);
        if (StringUtils.isNotBlank(dm.longitude))
            info.append("longitude", dm.longitude);
        
        info.append("status_id", dm.status_id);
        
        info.append("sender_name", dm.sender.screen_name);
        
        info.append("dm_type", dm.dmType);
        
		// touids is written only for a non-null, non-empty list, so a push with no receivers omits
		// the field instead of writing an empty array.
		if (uids != null && uids.size() > 0) {
			StringBuilder receiverUids=new StringBuilder().append("[");
			for(long uid : uids){ 
				receiverUids.append(uid).append(",");
			}
			// This list uses "," without a space, so a single character is trimmed: uids [7, 8]
			// build "[7,8," and become "[7,8]".
			String ret=receiverUids.substring(0,receiverUids.length()-1)+"]";
			info.append("touids", new JsonBuilder(ret,true));
		}
		
		info.append("isLargeDm", dm.isLargeDm);
		info.append("push_text", pushText);
		// info is flipped before it is appended, matching the flip-before-nest step the other
		// builders use.
		info.flip();

		// 全部生成
		JsonBuilder result = new JsonBuilder();
		result.append("type", McqProcessType.PUSH_DM_NEW.value());
		result.append("info", info);
		return result.flip().toString();
	}

	/**
	 * Shared info block for toDefaultNewAndDelDmJson and toNewDMOperaMsgForNoticeCenter. Text is
	 * passed through DmTextUtil.subString for every message, not just large ones, and both
	 * parties' names are included.
	 */
	private JsonBuilder getDefaultNewAndDelDmJson(DirectMessage dm, long owneruid) {
		JsonBuilder info = new JsonBuilder();
		info.append("id", dm.id);
		info.append("mid", dm.mid);
		info.append("appid", dm.postSource.id);
		info.append("sender_id", dm.sender.id);
		info.append("recipient_id", dm.recipient.id);
		info.append("burn_time", dm.burn_time);
		info.append("msg_status", dm.msg_status);
		// The cut applies whatever isLargeDm says, so a short ordinary message only loses text if
		// it exceeds TEXT_MAX_LENGTH.
		info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
		info.append("ip", IpConvert.intToIp(dm.ip));
		info.append("time", formateDateTime(dm.created_at));
		if (dm.att_ids != null && dm.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for (long fid : dm.att_ids) {
				attBuf.append(fid).append(", ");
			}
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}

		if (StringUtils.isNotBlank(dm.latitude))
			info.append("latitude", dm.latitude);
		if (StringUtils.isNotBlank(dm.longitude))
			info.append("longitude", dm.longitude);

		info.append("status_id", dm.status_id);

		info.append("sender_name", dm.sender.screen_name);
		info.append("recipient_name", dm.recipient.screen_name);

		// owneruid is a separate field from sender_id and recipient_id so the consumer knows whose
		// view the record belongs to.
		info.append("owneruid", owneruid);
		
		info.append("dm_type", dm.dmType);
		return info.flip();
	}
	
	/**
     * 适用于 大类型dm 的disposable的阅读方式 (非ack方式），只更新dm读 , 不修改友链
     * @param msg
     * @param apiID1
     * @param type
     */
    public String toReadDMOnlyContentJson(DirectMessage msg, long apiID1,String type) {
		JsonBuilder info = new JsonBuilder();
		info.append("msgid", msg.mid);
		info.append("fromuid", msg.sender.id);
		info.append("isLargeDm", msg.isLargeDm);
		info.append("content", msg.text);
		info.append("dm_type", msg.dmType);
		info.append("media_type", msg.media_type);
		
		info.append("receiver_box_type", msg.receiver_box_type);
		info.append("sender_box_type", msg.sender_box_type);
		
		// Seconds since the epoch, as in the update builders: 1500000000123 ms becomes 1500000000.
		info.append("ctime", msg.created_at.getTime() / 1000);
		info.append("status_id", msg.status_id);
		info.append("appid", msg.postSource.id);
		info.append("ip", IpConvert.intToIp(msg.ip));
		if (msg.latitude != null)
			info.append("latitude", msg.latitude);
		if (msg.longitude != null)
			info.append("longitude", msg.longitude);
		if (msg.att_ids != null && msg.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for(long fid : msg.att_ids) {
				attBuf.append(fid).append(", ");
			}
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}
		
		info.append("content_box_type", msg.content_box_type);
		
		if(StringUtils.isNotBlank(msg.extensions)){
			JsonBuilder json = new JsonBuilder(msg.extensions,true);
			info.append("ext_text", json);
		}
		
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("apiId", msg.id);
		jb.append("apiId1", apiID1);
		jb.append("info", info.flip());
		return jb.flip().toString();
	}
    
    /**
     * 增加更新对应关系和默认好友通知
     * @param dm
     * @param receiverUid
     * @param receiverBoxTypeValue
     * @param senderBoxTypeValue
     * @param type
     * @return
     */
    public String toReadDmRelationAndContactJson(DirectMessage dm,Long receiverUid,String receiverBoxTypeValue,String senderBoxTypeValue,String type){
        JsonBuilder info = new JsonBuilder();
        // msgid here is dm.id, not dm.mid as in the update builders, so consumers of type 97 key
        // on the numeric id.
        info.append("msgid", dm.id);
        info.append("uid", receiverUid.longValue());
        info.append("fromuid", dm.sender.id);
        if (!dm.isLargeDm) {
            info.append("content", dm.text);
        }
        else {
            info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
        }
        info.append("ctime", dm.created_at.getTime() / 1000);
        info.append("status_id", dm.status_id);
        info.append("appid", dm.postSource.id);
        info.append("ip", IpConvert.intToIp(dm.ip));
        if (dm.latitude != null)
            info.append("latitude", dm.latitude);
        if (dm.longitude != null)
            info.append("longitude", dm.longitude);
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : dm.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("content_box_type",dm.content_box_type);
        info.append("receiver_box_type", receiverBoxTypeValue);
        info.append("sender_box_type",senderBoxTypeValue);
        info.append("dm_type",dm.dmType);
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", 97);
        jb.append("apiId", dm.id);
        jb.append("apiId1", dm.id);
        jb.append("info", info.flip());
        return jb.flip().toString();
    }
    
    /**
     * Delegates with the whitelist flag set to false.
     */
    public String createAddToWebimMsg(DirectMessage dm,String receiverUids,String receiverBoxTypeValue,String senderBoxTypeValue){
    	return createAddToWebimMsg(dm,receiverUids,receiverBoxTypeValue,senderBoxTypeValue,false);
    }
    
    /**
     * 
     * @param dm
     * @param receiverUids
     * @param receiverBoxTypeValue
     * @param senderBoxTypeValue
     * @param isSenderInWhitelist 添加好友通知标志（当前未使用）
     * @return
     */
    public String createAddToWebimMsg(DirectMessage dm,String receiverUids,String receiverBoxTypeValue,String senderBoxTypeValue,boolean isSenderInWhitelist){
        JsonBuilder info = new JsonBuilder();
        info.append("msgid", dm.id);
        info.append("uid", receiverUids);
        info.append("fromuid", dm.sender.id);
        if (!dm.isLargeDm) {
            info.append("content", dm.text);
        }
        else {
            info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
        }
        info.append("ctime", dm.created_at.getTime() / 1000);
        info.append("status_id", dm.status_id);
        info.append("appid", dm.postSource.id);
        info.append("ip", IpConvert.intToIp(dm.ip));
        if (dm.latitude != null)
            info.append("latitude", dm.latitude);
        if (dm.longitude != null)
            info.append("longitude", dm.longitude);
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : dm.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("content_box_type",dm.content_box_type);
        info.append("receiver_box_type", receiverBoxTypeValue);
        info.append("sender_box_type",senderBoxTypeValue);
        info.append("dm_type",dm.dmType);
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", 97);
        jb.append("apiId", dm.id);
        jb.append("apiId1", dm.id);
        jb.append("info", info.flip());
        return jb.flip().toString();
    }
    
    /**
     * One SimpleDateFormat per thread, created lazily on first get; the field's static initializer
     * runs at class load, so it is ready before formateDateTime is first called.
     */
    private static ThreadLocal<SimpleDateFormat> simpleDateFormatProvider = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    
    /**
     * 写队列，保存群dm到中间库
     * @param dm
     * @param receiverIds
     * @param receiverBoxType
     * @param jdbcKey
     * @param logicDbName
     * @param pushText
     * @return
     */
    public  String toPublicCommerceDmJson(DirectMessage dm,String receiverIds,DmBoxType receiverBoxType,String jdbcKey,String logicDbName, String pushText){
        JsonBuilder info = new JsonBuilder();
        info.append("jdbc_key", jdbcKey);
        info.append("logic_db_name", logicDbName);
        info.append("msgid", dm.id);
        info.append("uids", receiverIds);
        info.append("fromuid", dm.sender.id);
        info.append("isLargeDm", dm.isLargeDm);
        if (!dm.isLargeDm) {
            info.append("content", dm.text);
        }
        else {
            info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
        }
        info.append("ctime", dm.created_at.getTime() / 1000);
        info.append("status_id", dm.status_id);
        info.append("appid", dm.postSource.id);
        info.append("ip", IpConvert.intToIp(dm.ip));
        if (dm.latitude != null)
            info.append("latitude", dm.latitude);
        if (dm.longitude != null)
            info.append("longitude", dm.longitude);
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : dm.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("receiver_box_type",receiverBoxType.value());
        info.append("dm_type", dm.dmType);
        
        // push_text is written for any non-null value, empty strings included; only null omits it.
        if(pushText!=null){
            info.append("push_text", pushText);
        }
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", McqProcessType.SAVE_COMMERCE_GROUP.value());
        jb.append("apiId", dm.id);
        jb.append("apiId1", dm.id);
        jb.append("info", info.flip());
        return jb.flip().toString();
    }
    /**
     * 读取这则群消息会影响到网友通知中心
     *
     * @param dm
     * @param dmBoxUids
     * @param pubBoxUids
     * @return
     */
    public  String toReadDMBatchNoteJson(DirectMessage dm, List<Long> dmBoxUids, List<Long> pubBoxUids){
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", McqProcessType.DM_BATCH_NOTE.value());
        JsonBuilder info = new JsonBuilder();

        info.append("id", dm.id);
        info.append("appid", dm.postSource.id);
        info.append("sender_id", dm.sender.id);
        
        if (!dm.isLargeDm) {
            info.append("content", dm.text);
        }
        else {
            info.append("content", DmTextUtil.subString(dm.text, DMApiConstants.TEXT_MAX_LENGTH));
        }
        
        info.append("ip", IpConvert.intToIp(dm.ip));
        info.append("time", formateDateTime(dm.created_at));
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : dm.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }

        if (StringUtils.isNotBlank(dm.latitude))
            info.append("latitude", dm.latitude);
        if (StringUtils.isNotBlank(dm.longitude))
            info.append("longitude", dm.longitude);

        info.append("status_id", dm.status_id);

        info.append("sender_name", dm.sender.screen_name);
        info.append("dm_count", dmBoxUids.size());
        info.append("public_count", pubBoxUids.size());
        // annotations is added only when dm carries non-blank annotation JSON.
        if(StringUtils.isNotBlank(dm.annotationOfJson)){
        info.append("annotations", dm.annotationOfJson);
        }
        info.append("dm_type", dm.dmType);
        jb.append("info", info.flip());
        return jb.flip().toString();
    }
    /**
     * 新建跨端消息的运营消息体
     * @param dm 
     * @return
     */
    public  String toNewDMOperaMsgForNoticeCenter(DirectMessage dm){
        JsonBuilder jb = new JsonBuilder();
        jb.append("type", McqProcessType.PUSH_DM_NEW.value());
        JsonBuilder infoBuilder = getDefaultNewAndDelDmJson(dm, dm.recipient.id);
        jb.append("info", infoBuilder);
        return jb.flip().toString();
    }
    
    /**
     * Builds the Wesync new-message event: full message fields, optional card, invite and page
     * objects, then a push_info array for sender and receiver. The time field is in milliseconds
     * here, not seconds, and text is never shortened.
     */
    public  String toNewDMOperaMsgForWesync(DirectMessage dm ,long recipientUid, long senderUid, String annotations, Map<Long, long[]> versionMap){

        JsonBuilder jb = new JsonBuilder();
        // value() yields a String, so Integer.parseInt makes the type numeric in this family; a
        // non-numeric code would throw NumberFormatException.
        jb.append("type", Integer.parseInt(McqProcessType.FORWARD_NEW.value()));

        JsonBuilder info = new JsonBuilder();

        info.append("id", dm.id);
        info.append("mid", dm.mid);
        info.append("fromuid", dm.sender.id);
        info.append("fromname", dm.sender.screen_name);
        info.append("touid", dm.recipient.id);
        info.append("toname", dm.recipient.screen_name);
        info.append("content", dm.text);
        info.append("media_type",dm.media_type);
        info.append("isLargeDM",dm.isLargeDm);
        info.append("burn_time", dm.burn_time);
        info.append("msg_status", dm.msg_status);
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            StringBuilder attBuf = new StringBuilder(32).append("[");
            for(long fid : dm.att_ids) {
                attBuf.append(fid).append(", ");
            }
            String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
            info.append("att_ids", new JsonBuilder(rawatts, true));
        }
        info.append("appid", dm.postSource.id);
        info.append("time", dm.created_at.getTime());
        if (StringUtils.isNotBlank(dm.latitude))
            info.append("latitude", dm.latitude);
        if (StringUtils.isNotBlank(dm.longitude))
            info.append("longitude", dm.longitude);
        info.append("ip", IpConvert.intToIp(dm.ip));
        info.append("dm_type", dm.dmType);
        /**
         * url_objects 字段，wesync扩展协议，卡片信息
         */
        if(dm.cardInfos!=null){
        	// Null cardInfos leaves url_objects out, while an empty list writes url_objects with a
        	// null array, so consumers see the field present but empty.
        	if(dm.cardInfos.isEmpty()){
        		//无卡片消息设置为null
        		info.appendJsonArr("url_objects", null);
        	}else{
        		List<JsonBuilder> cardJsons = new ArrayList<JsonBuilder>(dm.cardInfos.size());
                // toJsonObj is called twice per card, once for the log line and once for the list,
                // so each card's JSON is built twice.
                for(CardInfo cardInfo : dm.cardInfos ){
                	ApiLogger.info("[cardinfo]:" + cardInfo.toJsonObj().toString());
                	cardJsons.add(cardInfo.toJsonObj());
                }
                info.appendJsonArr("url_objects", cardJsons);
        	}
        }
        // invite消息邀请卡片
        if(dm.dmType == DmType.INVITE.value() && dm.extensions != null && !dm.extensions.isEmpty()){
			// Invite data comes from the extensions text; any failure while parsing or reading it
			// is logged and invite_info is left out, but the rest of the message is still
			// returned.
			try {
				JsonWrapper inviteMsg = new JsonWrapper(dm.extensions);
				JsonBuilder invite_jb = new JsonBuilder();
				invite_jb.append("invite_type", inviteMsg.get("invite_type"));
				invite_jb.append("invite_url", inviteMsg.get("invite_url"));
				invite_jb.append("invite_state", inviteMsg.getInt("invite_state"));
				invite_jb.append("app_logo", inviteMsg.get("app_logo"));
				invite_jb.append("app_name", inviteMsg.get("app_name"));
				invite_jb.flip();
				info.append("invite_info", invite_jb);
			} catch (Exception e) {
				// The log line carries the message id, mid and raw extensions so a bad invite
				// payload can be traced without the exception stopping the build.
				ApiLogger.error("MCQMessageParser toNewDMOperaMsgForWesync create invite_info json object error. dmId=" +
						dm.id + ", dmMid=" +  dm.mid + ", invite_info=" + dm.extensions, e);
			}
		}
        
        if (dm.media_type == DmMediaType.ARTICLE.value() && dm.extensions != null && !dm.extensions.isEmpty()) {
			// Only article media with non-empty extensions gets a page_info object, built by the
			// message's own parsePageInfo.
			JsonBuilder pi = dm.parsePageInfo(dm.extensions);
			info.append("page_info", pi);
		}
        info.flip();
        jb.append("info", info);

        /**
         * push_info
         */
        List<JsonBuilder> push_info = parsePushInfoToWesync(dm.sender.id, dm.sender_box_type, dm.recipient.id, dm.receiver_box_type, versionMap);
        jb.appendJsonArr("push_info", push_info);
        // As with the update builder, annotations is top-level and written only when non-blank.
        if(!StringUtils.isBlank(annotations))
            jb.append("annotations",annotations);

        return jb.flip().toString();

    }
    
    /**
     * Returns at most two entries: the sender, only when its box type is DM, and the receiver,
     * only when its box is DM or PUB. Any other box type produces no entry for that side.
     */
    private List<JsonBuilder> parsePushInfoToWesync(long senderUid, String sender_box_type,
    										 long receiverUid, String receiver_box_type,
    										 Map<Long, long[]> versionMap){
    	List<JsonBuilder> details = new ArrayList<JsonBuilder>();
        //发送者
        if(DmBoxType.DM.value().equals(sender_box_type)){
        	// The sender entry always has box_type 2, which sets it apart from the receiver's 1 or
        	// 3.
        	JsonBuilder sender_jb = new JsonBuilder().append("uid", senderUid).append("box_type", 2);
        	long[] senderVersions = versionMap.get(senderUid);
        	// Versions are attached only from an array of exactly two longs: index 0 becomes
        	// current_version and index 1 pre_version; a missing or differently sized array leaves
        	// both out.
        	if(null!=senderVersions&& 2 == senderVersions.length){
        		sender_jb.append("current_version", senderVersions[0]);
        		sender_jb.append("pre_version", senderVersions[1]);
        	}
        	details.add(sender_jb.flip());
        }
        
        //接收者
        if(DmBoxType.DM.value().equals(receiver_box_type) || DmBoxType.PUB.value().equals(receiver_box_type)){
        	JsonBuilder recipient_jb = new JsonBuilder().append("uid", receiverUid);
        	// The receiver's box code is 1 for DM and 3 for PUB. Example: sender 10 in DM,
        	// receiver 20 in PUB and versionMap {10: [5, 4]} give [{uid 10, box_type 2,
        	// current_version 5, pre_version 4}, {uid 20, box_type 3}].
        	int box_type = DmBoxType.DM.value().equals(receiver_box_type)?1:3;
        	recipient_jb.append("box_type", box_type);
        	long[] recipientVersions = versionMap.get(receiverUid);
        	if(null!=recipientVersions&& 2 == recipientVersions.length){
        		recipient_jb.append("current_version", recipientVersions[0]);
        		recipient_jb.append("pre_version", recipientVersions[1]);
        	}
        	details.add(recipient_jb.flip());
        }
    	return details;
    }
    
    /**
     * One entry per uid, in list order, with no box_type; versions are added under the same
     * two-element rule as the per-side helper. A null element in push_uids throws
     * NullPointerException when unboxed.
     */
    public static List<JsonBuilder> parsePushInfoToWesync(List<Long> push_uids, Map<Long, long[]> versionMap){
    	List<JsonBuilder> details = new ArrayList<JsonBuilder>();
        for(long uid : push_uids){
        	JsonBuilder uid_jb = new JsonBuilder().append("uid", uid);
        	long[] ownerVersions = versionMap.get(uid);
        	if(null!=ownerVersions&& 2 == ownerVersions.length){
        		uid_jb.append("current_version", ownerVersions[0]);
        		uid_jb.append("pre_version", ownerVersions[1]);
        	}
            details.add(uid_jb.flip());
        }
        return details;
    }
    
    /**
     * Yields a list of zero or one entries, and that entry holds only current_version and
     * pre_version, with no uid or box_type; a null or wrong-length array gives an empty list.
     */
    private List<JsonBuilder> parsePushInfoToWesync(long uid, long[] stateVersion){
    	List<JsonBuilder> details = new ArrayList<JsonBuilder>(1);
    	if(null!=stateVersion&& 2 == stateVersion.length){
    		JsonBuilder jb = new JsonBuilder();
    		jb.append("current_version", stateVersion[0]);
    		jb.append("pre_version", stateVersion[1]);
    		details.add(jb.flip());
    	}
    	return details;
    }

    /**
     * Single-message delete event for Wesync. The time is the moment of building, in milliseconds,
     * not the message's creation time, and push_info covers only the owner.
     */
    public  String toDelDMOperaMsgForWesync(long owneruid, long otheruid, long id, String mid,
    										long[] stateVersion, SignalScope signalScope){

    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL.value()));

        JsonBuilder info = new JsonBuilder();
        info.append("id", id);
        info.append("mid", mid);
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("signal_scope", signalScope.get());
        // System.currentTimeMillis stamps when the event was built, so two events built for the
        // same delete differ in time.
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * This overload defaults the scope to SignalScope.OTHER, while the other default overloads in
     * this family use SINGLE_AND_GROUP.
     */
    public  String toDelDMOperaMsgForWesync(long owneruid, long otheruid, long id, String mid, long[] stateVersion) {
    	return toDelDMOperaMsgForWesync(owneruid, otheruid, id, mid, stateVersion, SignalScope.OTHER);
    }

    /**
     * Delete-whole-conversation event between owner and other, with push_info for the owner only.
     */
    public  String toDelDMWithOperaMsgForWesync(long owneruid, long otheruid,
    											long[] stateVersion, SignalScope signalScope){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL_WITH.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("signal_scope", signalScope.get());
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
        return jb.flip().toString();
    }
    
    /**
     * With a null or empty list, no type or info is added and the result is just the flipped empty
     * outer builder.
     */
    public  String toPushSysMsgForWesync(List<SysMsgDTO> msgList){
    	JsonBuilder jb = new JsonBuilder();
    	if(CollectionUtils.isNotEmpty(msgList)){
    		jb.append("type", Integer.parseInt(McqProcessType.DM_PUSH_SYSMSG.value()));
    		
    		JsonBuilder info = new JsonBuilder();
    		List<JsonBuilder> msgs = new ArrayList<JsonBuilder>();
    		for(SysMsgDTO msgDTO:msgList){
    			// Each system message's JSON is flipped before it joins the msgs array.
    			msgs.add(msgDTO.toJsonObj().flip());
    		}
    		info.appendJsonArr("msgs", msgs);
    		jb.append("info", info.flip());
    	}
    	return jb.flip().toString();
    }
    
    /**
     * Defaults the scope to SINGLE_AND_GROUP.
     */
    public  String toDelDMWithOperaMsgForWesync(long owneruid, long otheruid, long[] stateVersion){
		return toDelDMWithOperaMsgForWesync(owneruid, otheruid, stateVersion,
				SignalScope.SINGLE_AND_GROUP);
	}
    
    /**
     * Delete-all event for one owner; there is no otheruid because every conversation is affected.
     */
    public  String toDelDMAllOperaMsgForWesync(long owneruid, long[] stateVersion, SignalScope signalScope){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL_ALL.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("time", System.currentTimeMillis());
        info.append("signal_scope",  signalScope.get());
        info.flip();
        jb.append("info", info);
        
        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }

    /**
     * Defaults the scope to SINGLE_AND_GROUP.
     */
    public  String toDelDMAllOperaMsgForWesync(long owneruid, long[] stateVersion){
		return toDelDMAllOperaMsgForWesync(owneruid, stateVersion, SignalScope.SINGLE_AND_GROUP);
	}
    
    /**
     * Public-box counterpart of the single-message delete; it writes no signal_scope field.
     */
    public  String toDelPubDMOperaMsgForWesync(long owneruid, long otheruid, long id, String mid, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL_PUB.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("id", id);
        info.append("mid", mid);
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * Public-box delete-conversation event, with no signal_scope field.
     */
    public  String toDelPubDMWithOperaMsgForWesync(long owneruid, long otheruid, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL_PUB_WIHT.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
        return jb.flip().toString();
    }
    
    /**
     * Public-box delete-all event for the owner, with no signal_scope field.
     */
    public  String toDelPubDMAllOperaMsgForWesync(long owneruid, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_DEL_PUB_ALL.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
        return jb.flip().toString();
    }
    
    /**
     * Defaults the scope to SINGLE_AND_GROUP.
     */
    public  String toReadDMOperaMsgForWesync(long owneruid, long otheruid, long unread_count, long[] stateVersion){
    	return toReadDMOperaMsgForWesync(owneruid, otheruid, unread_count, stateVersion, SignalScope.SINGLE_AND_GROUP);
    }
    
    /**
     * Reset-unread event for one conversation; count carries the caller's unread figure as given.
     */
    public  String toReadDMOperaMsgForWesync(long owneruid, long otheruid, long unread_count,
    										long[] stateVersion, SignalScope signalScope) {

    	JsonBuilder jb = new JsonBuilder();
		jb.append("type", Integer.parseInt(McqProcessType.FORWARD_RESET_DM_UNREAD.value()));
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("count", unread_count);
        info.append("signal_scope", signalScope.get());
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
	}
    
    /**
     * Relocate event for one conversation, with push_info for the owner only.
     */
    public  String toRelocateMsgForWesync(long owneruid, long otheruid, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.DM_MSG_RELOCATE.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("otheruid", otheruid);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
        return jb.flip().toString();
    }
    
    /**
     * owneruid is the sender and otheruid the recipient here, and push_info lists both in that
     * order, each with its own versions from versionMap.
     */
    public  String toBatchReadMsgForWesync(long senderId, long recipientId,
    		long[] ids, Map<Long, long[]> versionMap, SignalScope signalScope){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_BATCH_READ.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", senderId);
        info.append("otheruid", recipientId);
        info.append("time", System.currentTimeMillis());
        // The id array is written as a JSON array of longs under dm_ids.
        info.appendLongArr("dm_ids", ids);
        info.append("signal_scope", signalScope.get());
        info.flip();
        jb.append("info", info);

        List<Long> pushUids = new ArrayList<Long>(2);
        pushUids.add(senderId);
        pushUids.add(recipientId);
        List<JsonBuilder> push_info = parsePushInfoToWesync(pushUids, versionMap);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * Batch public read across several partners: each map key with a non-empty id list becomes one
     * other_details entry, and push_info covers only the owner.
     */
    public  String toBatchReadPubMsgForWesync(long owneruid, Map<Long, List<Long>> other_dm_map,
    		 Map<Long, long[]> versionMap, SignalScope signalScope){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_BATCH_READ_PUB.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("time", System.currentTimeMillis());
        List<JsonBuilder> details = new ArrayList<JsonBuilder>();
        @SuppressWarnings("rawtypes")
		Iterator iter = other_dm_map.keySet().iterator();
        // Entries follow the map's own key iteration order, so for a HashMap their order is
        // unspecified.
        while(iter.hasNext()){
        	// The raw key is cast to Long and unboxed, so a null key throws NullPointerException.
        	long otheruid = (Long)iter.next();
        	List<Long> dmids = other_dm_map.get(otheruid);
        		// Partners whose list is null or empty are skipped and produce no entry.
        		if(CollectionUtils.isNotEmpty(dmids)){
        			JsonBuilder other_jb = new JsonBuilder();
        			other_jb.append("otheruid", otheruid);
                	other_jb.appendLongList("dmids", dmids);
                	long[] other_version = versionMap.get(otheruid);
              	    // Each partner's versions are attached only when its array has exactly two
              	    // values, as in the push_info helpers.
              	    if(null!=other_version&&other_version.length==2){
              	    	other_jb.append("current_version", other_version[0]);
              	    	other_jb.append("pre_version",other_version[1]);
              	    }
              	    details.add(other_jb.flip());
        		}
        }
        info.appendJsonArr("other_details", details);        
        info.append("signal_scope", signalScope.get());
        info.flip();
        jb.append("info", info);

        List<Long> pushUids = new ArrayList<Long>();
        pushUids.add(owneruid);
        List<JsonBuilder> push_info = parsePushInfoToWesync(pushUids, versionMap);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * Reset-standalone-group-unread event for the owner, with no signal_scope field.
     */
    public  String toReadStandAloneUnreadOperaMsgForWesync(long owneruid, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_RESET_STANDALONE_GROUP_UNREAD.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * Reset-all-unread event for the owner across every conversation in the given scope.
     */
    public  String toReadAllDMOperaMsgForWesync(long owneruid, long[] stateVersion, SignalScope signalScope) {
		JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_RESET_DM_ALL_UNREAD.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("signal_scope", signalScope.get());
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
	}
    
    /**
     * Defaults the scope to SINGLE_AND_GROUP.
     */
    public  String toReadAllDMOperaMsgForWesync(long owneruid, long[] stateVersion) {
    	return toReadAllDMOperaMsgForWesync(owneruid, stateVersion, SignalScope.SINGLE_AND_GROUP);
    }
    
    /**
     * Reset of public-box unread; count is the owner's total unread for that box as supplied.
     */
    public  String toReadPubDMOperaMsgForWesync(long owneruid, long pub_total_unread, long[] stateVersion){
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", Integer.parseInt(McqProcessType.FORWARD_RESET_PUB_DM_UNREAD.value()));
    	
        JsonBuilder info = new JsonBuilder();
        info.append("owneruid", owneruid);
        info.append("count", pub_total_unread);
        info.append("time", System.currentTimeMillis());
        info.flip();
        jb.append("info", info);

        List<JsonBuilder> push_info = parsePushInfoToWesync(owneruid, stateVersion);
        jb.appendJsonArr("push_info", push_info);
       
    	return jb.flip().toString();
    }
    
    /**
     * Defaults the scope to SINGLE_AND_GROUP.
     */
    public  String toResetUnreadMsgForWebIM(long owneruid, long otheruid) {
    	return toResetUnreadMsgForWebIM(owneruid, otheruid, SignalScope.SINGLE_AND_GROUP);
    }
    
    /**
     * A flat WebIM message with no info object, so owneruid, otheruid and the scope sit beside
     * type.
     */
    public  String toResetUnreadMsgForWebIM(long owneruid, long otheruid, SignalScope signalScope) {
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("type", McqProcessType.INFORM_OF_UNREAD.value());
        jb.append("owneruid", owneruid);
        jb.append("otheruid", otheruid);
        jb.append("signal_scope", signalScope.get());
        return jb.flip().toString();
    }
    
    /**
     * New-message payload for WebIM with a caller-chosen type; unlike the Wesync builder, its
     * ctime is in seconds.
     */
    public  String toNewDMMsgForWebIM(DirectMessage dm ,String type) {
    	JsonBuilder info = new JsonBuilder();
		info.append("msgid", dm.mid);
		info.append("uid", dm.recipient.id);
		info.append("fromuid", dm.sender.id);
		String content = dm.text;
		// Only large messages are shortened to TEXT_MAX_LENGTH; isLargeDm is also sent so the
		// client knows the text may be partial.
		if (dm.isLargeDm) {
			content = DmTextUtil.subString(content, DMApiConstants.TEXT_MAX_LENGTH);
		}
		info.append("content", content);
		info.append("ctime", dm.created_at.getTime() / 1000);
		info.append("status_id", dm.status_id);
		info.append("appid", dm.postSource.id);
		info.append("ip", IpConvert.intToIp(dm.ip));
		info.append("isLargeDm", dm.isLargeDm);
		if (dm.latitude != null)
			info.append("latitude", dm.latitude);
		if (dm.longitude != null)
			info.append("longitude", dm.longitude);
		if (dm.att_ids != null && dm.att_ids.size() > 0) {
			StringBuilder attBuf = new StringBuilder(32).append("[");
			for(long fid : dm.att_ids) {
				attBuf.append(fid).append(", ");
			}
			String rawatts = attBuf.substring(0, attBuf.length() - 2) + "]";
			info.append("att_ids", new JsonBuilder(rawatts, true));
		}
		info.append("dm_type", dm.dmType);
		info.append("media_type",dm.media_type);
		info.append("content_box_type", dm.content_box_type);
		info.append("sender_box_type", dm.sender_box_type);
		info.append("receiver_box_type", dm.receiver_box_type);
		info.append("oriImageId", dm.oriImageId);
		if(StringUtils.isNotBlank(dm.extensions)){
			JsonBuilder json = new JsonBuilder(dm.extensions,true);
			info.append("ext_text", json);
		}
		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("info", info.flip());
		return jb.flip().toString();
	}
    
    
    /**
     * otheruids and otheruidTypes are parallel arrays: the type array is turned into longs through
     * get() and written as otheruid_types. The code does not check that the two lengths match, and
     * a null type element throws NullPointerException.
     */
    public  String toBatchDeleteDMFriendsJson(long owneruid
    		, long[] otheruids, DMFriendType[] otheruidTypes, String appKey){
    	JsonBuilder jb = new JsonBuilder();
        jb.append("type", McqProcessType.DEL_DM_FRIENDS.value());
        jb.append("owneruid", owneruid);
        jb.appendLongArr("otheruids", otheruids);
        // temp takes its length from otheruidTypes, so every type is converted whatever the length
        // of otheruids.
        long[] temp = new long[otheruidTypes.length];
        for(int i=0; i<temp.length; ++i){
        	temp[i] = otheruidTypes[i].get();
        }
        jb.appendLongArr("otheruid_types", temp);
        jb.append("appkey", appKey);
        return jb.flip().toString();
    }
}
