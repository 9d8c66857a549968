/*
 * Converts direct-message events between three forms: an in-memory DirectMessage plus a JSON side
 * object, the DmMsgWrap.DmMsg protobuf wire form, and a JSON string. Each event kind (new message,
 * single delete, conversation delete, delete-all) has three methods: a builder that fills protobuf
 * fields, a decoder that copies the fields that are present into a DmMsg, and a writer that nests
 * them under body.base_info. The *ToPB wrappers serialize the builders, and pbToJsonStr parses
 * bytes and picks a decoder by the stored event type. Timestamps are formatted by one shared
 * SimpleDateFormat, guarded by a lock.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.dm.constant.DmBoxType;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.model.DmEventType;
import cn.galvevio.dm.model.DmMsg;
import cn.galvevio.dm.model.DmMsgWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class DmMsgProtoBufUtil {


    /**
     * Builds and serializes in one step. newDmToPbObject returns null when dm or dmEventType is
     * null, so both must be non-null here or build() throws NullPointerException. type is copied
     * into the message as given.
     */
    public static byte[] newDmToPB(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType, String type) {
        return newDmToPbObject(dm, dmJson, dmEventType, type).build().toByteArray();
    }

    /**
     * deleteDantiaoDmToPbObject returns null unless dm, dmJson and dmEventType are all non-null,
     * so all three are required here; dmJson must also carry owneruid.
     */
    public static byte[] deleteDantiaoDmToPB(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        return deleteDantiaoDmToPbObject(dm, dmJson, dmEventType).build().toByteArray();
    }

    /**
     * The conversation builder never reads dm, so dm may be null; dmJson and dmEventType must be
     * non-null.
     */
    public static byte[] deleteDmConversationToPB(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        return deleteDmConversationToPbObject(dm, dmJson, dmEventType).build().toByteArray();
    }

    /**
     * dm is not read by the delete-all builder; dmJson must hold owneruid.
     */
    public static byte[] deleteAllToPB(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        return deleteAllToPbObject(dm, dmJson, dmEventType).build().toByteArray();
    }

    /**
     * Returns null for null input and also for bytes that protobuf cannot decode. The second case
     * is logged as a warning with the exception, so callers cannot tell the two cases apart from
     * the result alone.
     */
    public static DmMsgWrap.DmMsg parseFromPB(byte[] bytes) {
        DmMsgWrap.DmMsg pb = null;
        if (bytes != null) {
            try {
                pb = DmMsgWrap.DmMsg.parseFrom(bytes);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("[DmMsgProtoBufUtil.parseFromPB] unexpected protobuf msg: ", e);
            }
        }
        return pb;
    }

    public static String pbToJsonStr(byte[] bytes) {
        DmMsgWrap.DmMsg pb = DmMsgProtoBufUtil.parseFromPB(bytes);
        if (pb == null) {
            return null;
        }
        // event_type stays null when the field is absent, and that null is what reaches
        // DmEventType.parseKey.
        String event_type = null;
        if (pb.hasEventType()) {
            event_type = pb.getEventType();
        }
        DmEventType dmEventType = DmEventType.parseKey(event_type);
        // Each pub event shares the converter of its dm counterpart, and both new-message sources
        // (im and interface) share one writer. The exact event name still reaches the JSON because
        // each decoder copies event_type through.
        switch (dmEventType) {
            case new_dm_im:
                return pbToNewDmJsonStr(pb);
            case new_dm_interface:
                return pbToNewDmJsonStr(pb);
            case delete_dm_dantiao:
                return pbToDeleteDantiaoDmJsonStr(pb);
            case delete_pubdm_dantiao:
                return pbToDeleteDantiaoDmJsonStr(pb);
            case delete_dm_conversation:
                return pbToDeleteDmConversationJsonStr(pb);
            case delete_pubdm_conversation:
                return pbToDeleteDmConversationJsonStr(pb);
            case delete_dm_all:
                return pbToDeleteAllJsonStr(pb);
            case delete_pubdm_all:
                return pbToDeleteAllJsonStr(pb);
            // other and any constant not listed here produce no JSON.
            case other:
                return null;
            default:
                return null;
        }
    }


    // new_dm
    public static DmMsgWrap.DmMsg.Builder newDmToPbObject(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType, String type) {
        // The guard returns null instead of throwing, and the ToPB wrapper calls build() on the
        // result without checking it.
        if (dm == null || dmEventType == null) {
            return null;
        }
        DmMsgWrap.DmMsg.Builder b = DmMsgWrap.DmMsg.newBuilder();
        // business_type is fixed to dm. event_type is the enum constant name, which pbToJsonStr
        // later passes back to DmEventType.parseKey to choose a decoder.
        b.setBusinessType("dm");
        b.setEventType(dmEventType.name());
        b.setId(dm.id);
        // mid is text on DirectMessage but a number on the wire. If it fails to parse (for example
        // "abc"), the stack trace is printed and mid stays unset, so the decoder finds hasMid
        // false and skips it.
        try {
            b.setMid(Long.parseLong(dm.mid));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Generated protobuf string setters reject null, so dm.text must be present even though
        // later fields are guarded.
        b.setContent(dm.text);
        // Sender and recipient are optional here; when either is missing, its id and name fields
        // stay unset.
        if (dm.sender != null) {
            b.setSenderId(dm.sender.id);
            b.setSenderName(dm.sender.screen_name);
        }
        if (dm.recipient != null) {
            b.setRecipientId(dm.recipient.id);
            b.setRecipientName(dm.recipient.screen_name);
        }
        b.setMediaType(dm.media_type);
        b.setIsLargeDM(dm.isLargeDm);
        if (dm.postSource != null) {
            b.setAppid(dm.postSource.id);
        }
        // created_at is optional; without it the message carries no time field.
        if (dm.created_at != null)
            b.setTime(getNormalDate(dm.created_at));
        b.setIp(IpConvert.intToIp(dm.ip));
        b.setDmType(dm.dmType);
        b.setContentBoxType(dm.content_box_type);
        b.setSenderBoxType(dm.sender_box_type);
        b.setReceiverBoxType(dm.receiver_box_type);
        // Attachment ids travel as the collection's toString text, and only when the collection
        // holds at least one element.
        if (dm.att_ids != null && dm.att_ids.size() > 0) {
            b.setAttIds(dm.att_ids.toString());
        }
        // Blank extensions, such as only spaces, are dropped rather than sent.
        if (StringUtils.isNotBlank(dm.extensions)) {
            b.setExtensions(dm.extensions);
        }
        if (dm.longitude != null) {
            b.setLongitude(dm.longitude);
        }
        if (dm.latitude != null) {
            b.setLatitude(dm.latitude);
        }
        b.setStatusId(dm.status_id);
        b.setOriImageId(dm.oriImageId);
        b.setType(type);
        return b;
    }

    /**
     * Copies every field the new-message builder can set. Each field is tested for presence first,
     * so an unset protobuf field leaves the DmMsg field at its initial value instead of the
     * protobuf default.
     */
    public static DmMsg pbToNewDmObject(DmMsgWrap.DmMsg pb) {
        if (pb == null) {
            return null;
        }
        DmMsg dmMsg = new DmMsg();
        if (pb.hasBusinessType()) {
            dmMsg.business_type = pb.getBusinessType();
        }
        if (pb.hasEventType()) {
            dmMsg.event_type = pb.getEventType();
        }
        if (pb.hasId()) {
            dmMsg.id = pb.getId();
        }
        if (pb.hasMid()) {
            dmMsg.mid = pb.getMid();
        }
        if (pb.hasSenderId()) {
            dmMsg.sender_id = pb.getSenderId();
        }
        if (pb.hasSenderName()) {
            dmMsg.sender_name = pb.getSenderName();
        }
        if (pb.hasRecipientId()) {
            dmMsg.recipient_id = pb.getRecipientId();
        }
        if (pb.hasRecipientName()) {
            dmMsg.recipient_name = pb.getRecipientName();
        }
        if (pb.hasContent()) {
            dmMsg.content = pb.getContent();
        }
        if (pb.hasMediaType()) {
            dmMsg.media_type = pb.getMediaType();
        }
        if (pb.hasIsLargeDM()) {
            dmMsg.isLargeDM = pb.getIsLargeDM();
        }
        if (pb.hasAppid()) {
            dmMsg.appid = pb.getAppid();
        }
        if (pb.hasTime()) {
            dmMsg.time = pb.getTime();
        }
        if (pb.hasIp()) {
            dmMsg.ip = pb.getIp();
        }
        if (pb.hasDmType()) {
            dmMsg.dm_type = pb.getDmType();
        }
        if (pb.hasContentBoxType()) {
            dmMsg.content_box_type = pb.getContentBoxType();
        }
        if (pb.hasSenderBoxType()) {
            dmMsg.sender_box_type = pb.getSenderBoxType();
        }
        if (pb.hasReceiverBoxType()) {
            dmMsg.receiver_box_type = pb.getReceiverBoxType();
        }
        if (pb.hasOriImageId()) {
            dmMsg.oriImageId = pb.getOriImageId();
        }

        if (pb.hasExtensions()) {
            dmMsg.extensions = pb.getExtensions();
        }
        if (pb.hasAttIds()) {
            dmMsg.att_ids = pb.getAttIds();
        }
        if (pb.hasLatitude()) {
            dmMsg.latitude = pb.getLatitude();
        }
        if (pb.hasLongitude()) {
            dmMsg.longitude = pb.getLongitude();
        }
        // status_id is read without a presence test, so an unset field yields the protobuf default
        // rather than the DmMsg initial value.
        dmMsg.status_id = pb.getStatusId();
        if (pb.hasType()) {
            dmMsg.type = pb.getType();
        }
        return dmMsg;
    }

    /**
     * Emits {business_type, event_type, body:{base_info:{...}}}. Every decoded field is written
     * into base_info, whether or not it was present in the protobuf.
     */
    public static String pbToNewDmJsonStr(DmMsgWrap.DmMsg pb) {
        DmMsg dmMsg = pbToNewDmObject(pb);
        if (dmMsg == null) {
            return null;
        }
        JSONObject msg = new JSONObject();
        JSONObject body = new JSONObject();

        msg.put("business_type", dmMsg.business_type);
        msg.put("event_type", dmMsg.event_type);

        JSONObject base_info = new JSONObject();
        base_info.put("id", dmMsg.id);
        base_info.put("mid", dmMsg.mid);
        base_info.put("sender_id", dmMsg.sender_id);
        base_info.put("sender_name", dmMsg.sender_name);
        base_info.put("recipient_id", dmMsg.recipient_id);
        base_info.put("recipient_name", dmMsg.recipient_name);
        base_info.put("content", dmMsg.content);
        base_info.put("media_type", dmMsg.media_type);
        base_info.put("isLargeDM", dmMsg.isLargeDM);
        base_info.put("appid", dmMsg.appid);
        base_info.put("time", dmMsg.time);
        base_info.put("ip", dmMsg.ip);
        base_info.put("dm_type", dmMsg.dm_type);
        base_info.put("content_box_type", dmMsg.content_box_type);
        base_info.put("sender_box_type", dmMsg.sender_box_type);
        base_info.put("receiver_box_type", dmMsg.receiver_box_type);
        base_info.put("oriImageId", dmMsg.oriImageId);
        base_info.put("extensions", dmMsg.extensions);
        base_info.put("att_ids", dmMsg.att_ids);
        base_info.put("latitude", dmMsg.latitude);
        base_info.put("longitude", dmMsg.longitude);
        base_info.put("status_id", dmMsg.status_id);
        base_info.put("type", dmMsg.type);

        body.put("base_info", base_info);
        msg.put("body", body);
        return msg.toString();
    }

    // delete_dantiao
    public static DmMsgWrap.DmMsg.Builder deleteDantiaoDmToPbObject(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        // Unlike the new-message builder, this one reads dm.sender, dm.recipient and dm.created_at
        // without null checks, so all three must be set.
        if (dm == null || dmJson == null || dmEventType == null) {
            return null;
        }
        DmMsgWrap.DmMsg.Builder b = DmMsgWrap.DmMsg.newBuilder();
        b.setBusinessType("dm");
        b.setEventType(dmEventType.name());
        b.setId(dm.id);
        try {
            b.setMid(Long.parseLong(dm.mid));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        b.setContent(dm.text);
        b.setIp(IpConvert.intToIp(dm.ip));
        b.setTime(getNormalDate(dm.created_at));

        // owneruid comes from dmJson, and otheruid is the participant who is not the owner. With
        // sender 5, recipient 9 and owneruid 9, otheruid becomes 5. If owneruid matches neither
        // party, the sender still becomes otheruid.
        long owneruid = dmJson.getLong("owneruid"), otheruid;
        if (dm.sender.id == owneruid) {
            otheruid = dm.recipient.id;
        } else {
            otheruid = dm.sender.id;
        }

        b.setOwneruid(owneruid);
        // getUserName returns null when the uid matches neither participant, and the name field is
        // then left unset.
        String ownername = getUserName(dm, owneruid);
        if (null != ownername) {
            b.setOwnername(ownername);
        }
        b.setOtheruid(otheruid);
        String othername = getUserName(dm, otheruid);
        if (null != othername) {
            b.setOthername(othername);
        }
        b.setDmType(dm.dmType);
        b.setReceiverBoxType(dm.receiver_box_type);
        // fuid repeats owneruid and pushtime repeats the creation time, so both carry the same
        // values as fields set above.
        b.setFuid(owneruid);
        b.setPushtime(getNormalDate(dm.created_at));
        return b;
    }

    /**
     * Reads only the fields a single-delete event carries; sender, recipient and media fields are
     * ignored even when present.
     */
    public static DmMsg pbToDeleteDantiaoDmObject(DmMsgWrap.DmMsg pb) {
        if (pb == null) {
            return null;
        }
        DmMsg dmMsg = new DmMsg();
        if (pb.hasBusinessType()) {
            dmMsg.business_type = pb.getBusinessType();
        }
        if (pb.hasEventType()) {
            dmMsg.event_type = pb.getEventType();
        }
        if (pb.hasId()) {
            dmMsg.id = pb.getId();
        }
        if (pb.hasMid()) {
            dmMsg.mid = pb.getMid();
        }
        if (pb.hasContent()) {
            dmMsg.content = pb.getContent();
        }
        if (pb.hasIp()) {
            dmMsg.ip = pb.getIp();
        }
        if (pb.hasTime()) {
            dmMsg.time = pb.getTime();
        }
        if (pb.hasOwneruid()) {
            dmMsg.owneruid = pb.getOwneruid();
        }
        if (pb.hasOwnername()) {
            dmMsg.ownername = pb.getOwnername();
        }
        if (pb.hasOtheruid()) {
            dmMsg.otheruid = pb.getOtheruid();
        }
        if (pb.hasOthername()) {
            dmMsg.othername = pb.getOthername();
        }
        if (pb.hasDmType()) {
            dmMsg.dm_type = pb.getDmType();
        }
        if (pb.hasReceiverBoxType()) {
            dmMsg.receiver_box_type = pb.getReceiverBoxType();
        }
        if (pb.hasFuid()) {
            dmMsg.fuid = pb.getFuid();
        }
        if (pb.hasPushtime()) {
            dmMsg.pushtime = pb.getPushtime();
        }
        return dmMsg;
    }

    public static String pbToDeleteDantiaoDmJsonStr(DmMsgWrap.DmMsg pb) {
        DmMsg dmMsg = pbToDeleteDantiaoDmObject(pb);
        if (dmMsg != null) {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            msg.put("business_type", dmMsg.business_type);
            msg.put("event_type", dmMsg.event_type);
            JSONObject base_info = new JSONObject();
            base_info.put("id", dmMsg.id);
            base_info.put("mid", dmMsg.mid);
            base_info.put("content", dmMsg.content);
            base_info.put("ip", dmMsg.ip);
            base_info.put("time", dmMsg.time);
            base_info.put("owneruid", dmMsg.owneruid);
            base_info.put("otheruid", dmMsg.otheruid);
            base_info.put("ownername", dmMsg.ownername);
            base_info.put("othername", dmMsg.othername);
            base_info.put("dm_type", dmMsg.dm_type);
            base_info.put("receiver_box_type", dmMsg.receiver_box_type);
            // fuid is written from the decoded owneruid, not from the decoded fuid; the builder
            // sets both to the same number.
            base_info.put("fuid", dmMsg.owneruid);
            base_info.put("pushtime", dmMsg.pushtime);
            body.put("base_info", base_info);
            msg.put("body", body);
            return msg.toString();
        }
        return null;
    }

    // delete_dm_conversation
    public static DmMsgWrap.DmMsg.Builder deleteDmConversationToPbObject(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        if (dmJson == null || dmEventType == null) {
            return null;
        }
        DmMsgWrap.DmMsg.Builder b = DmMsgWrap.DmMsg.newBuilder();
        b.setBusinessType("dm");
        b.setEventType(dmEventType.name());
        // owneruid is required. otheruid prefers the otheruid key, falls back to fromuid, and
        // stays 0 when neither key exists.
        long owneruid = dmJson.getLong("owneruid");
        long otheruid = 0;
        if (dmJson.containsKey("otheruid")) {
            otheruid = dmJson.getLong("otheruid");
        } else if (dmJson.containsKey("fromuid")) {
            otheruid = dmJson.getLong("fromuid");
        }

        // ctime is in seconds and Date takes milliseconds, so a ctime of 60 becomes 60000 ms. The
        // formatted text fills both time and pushtime.
        if (dmJson.containsKey("ctime")) {
            String time = ConvertUtil.formateDateTime(new Date(dmJson.getLong("ctime") * 1000));
            b.setTime(time);
            b.setPushtime(time);
        } else {
            // A missing ctime or ip is sent as the literal text null. The decoder therefore still
            // sees the field as present and passes that text into the JSON. In the missing-ctime
            // branch, pushtime is left unset.
            b.setTime("null");
        }

        if (dmJson.containsKey("ip")) {
            String ip = dmJson.getString("ip");
            b.setIp(ip);
        } else {
            b.setIp("null");
        }

        b.setOwneruid(owneruid);
        b.setOtheruid(otheruid);
        // Box type follows the event name. delete_pubdm_conversation contains pub and maps to
        // DmBoxType.PUB; delete_dm_conversation maps to DmBoxType.DM.
        b.setReceiverBoxType(dmEventType.name().contains("pub") ? DmBoxType.PUB.value() : DmBoxType.DM.value());
        return b;
    }

    /**
     * Uses the same field set as the single-delete decoder. Conversation events fill only some of
     * these fields, and the rest stay at their initial values.
     */
    public static DmMsg pbToDeleteDmConversationObject(DmMsgWrap.DmMsg pb) {
        if (pb == null) {
            return null;
        }
        DmMsg dmMsg = new DmMsg();
        if (pb.hasBusinessType()) {
            dmMsg.business_type = pb.getBusinessType();
        }
        if (pb.hasEventType()) {
            dmMsg.event_type = pb.getEventType();
        }
        if (pb.hasId()) {
            dmMsg.id = pb.getId();
        }
        if (pb.hasMid()) {
            dmMsg.mid = pb.getMid();
        }
        if (pb.hasContent()) {
            dmMsg.content = pb.getContent();
        }
        if (pb.hasIp()) {
            dmMsg.ip = pb.getIp();
        }
        if (pb.hasTime()) {
            dmMsg.time = pb.getTime();
        }
        if (pb.hasOwneruid()) {
            dmMsg.owneruid = pb.getOwneruid();
        }
        if (pb.hasOwnername()) {
            dmMsg.ownername = pb.getOwnername();
        }
        if (pb.hasOtheruid()) {
            dmMsg.otheruid = pb.getOtheruid();
        }
        if (pb.hasOthername()) {
            dmMsg.othername = pb.getOthername();
        }
        if (pb.hasDmType()) {
            dmMsg.dm_type = pb.getDmType();
        }
        if (pb.hasReceiverBoxType()) {
            dmMsg.receiver_box_type = pb.getReceiverBoxType();
        }
        if (pb.hasFuid()) {
            dmMsg.fuid = pb.getFuid();
        }
        if (pb.hasPushtime()) {
            dmMsg.pushtime = pb.getPushtime();
        }
        return dmMsg;
    }

    public static String pbToDeleteDmConversationJsonStr(DmMsgWrap.DmMsg pb) {
        DmMsg dmMsg = pbToDeleteDmConversationObject(pb);
        // dmMsg is null only when pb is null, so this test covers both.
        if (pb != null) {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            msg.put("business_type", dmMsg.business_type);
            msg.put("event_type", dmMsg.event_type);
            JSONObject base_info = new JSONObject();
            base_info.put("ip", dmMsg.ip);
            base_info.put("time", dmMsg.time);
            base_info.put("owneruid", dmMsg.owneruid);
            base_info.put("otheruid", dmMsg.otheruid);
            base_info.put("receiver_box_type", dmMsg.receiver_box_type);
            // pushtime in the JSON is taken from time. When ctime is present, the builder writes
            // the same text to both fields.
            base_info.put("pushtime", dmMsg.time);

            body.put("base_info", base_info);
            msg.put("body", body);
            return msg.toString();
        }
        return null;
    }

    // delete_all
    public static DmMsgWrap.DmMsg.Builder deleteAllToPbObject(DirectMessage dm, JSONObject dmJson, DmEventType dmEventType) {
        if (dmJson == null || dmEventType == null) {
            return null;
        }
        DmMsgWrap.DmMsg.Builder b = DmMsgWrap.DmMsg.newBuilder();
        b.setBusinessType("dm");
        b.setEventType(dmEventType.name());
        long owneruid = dmJson.getLong("owneruid");
        // The timestamp is the moment of building; dm is never read, and dmJson supplies only
        // owneruid.
        String time = ConvertUtil.formateDateTime(new Date(System.currentTimeMillis()));
        b.setTime(time);
        b.setOwneruid(owneruid);
        return b;
    }

    /**
     * Reads only business_type, event_type, owneruid and time, which are exactly the fields
     * deleteAllToPbObject sets.
     */
    public static DmMsg pbToDeleteAllObject(DmMsgWrap.DmMsg pb) {
        if (pb == null) {
            return null;
        }
        DmMsg dmMsg = new DmMsg();
        if (pb.hasBusinessType()) {
            dmMsg.business_type = pb.getBusinessType();
        }
        if (pb.hasEventType()) {
            dmMsg.event_type = pb.getEventType();
        }
        if (pb.hasOwneruid()) {
            dmMsg.owneruid = pb.getOwneruid();
        }
        if (pb.hasTime()) {
            dmMsg.time = pb.getTime();
        }
        return dmMsg;
    }

    public static String pbToDeleteAllJsonStr(DmMsgWrap.DmMsg pb) {
        DmMsg dmMsg = pbToDeleteAllObject(pb);
        if (pb != null) {
            JSONObject msg = new JSONObject();
            JSONObject body = new JSONObject();
            msg.put("business_type", dmMsg.business_type);
            msg.put("event_type", dmMsg.event_type);
            JSONObject base_info = new JSONObject();
            base_info.put("time", dmMsg.time);
            base_info.put("owneruid", dmMsg.owneruid);

            body.put("base_info", base_info);
            msg.put("body", body);
            return msg.toString();
        }
        return null;
    }

    /**
     * Checks uid against the sender first, then the recipient. Both must be non-null whenever dm
     * is non-null.
     */
    private static String getUserName(DirectMessage dm, long uid) {
        if (dm == null) {
            return null;
        }
        if (dm.sender.id == uid) {
            return dm.sender.screen_name;
        } else if (dm.recipient.id == uid) {
            return dm.recipient.screen_name;
        }
        return null;
    }

    private static String getNormalDate(Date date) {
        // SimpleDateFormat holds mutable state while formatting, so the single shared instance is
        // locked for each call.
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * Static initializers run before any static method is called, so declaring this field after
     * its users is harmless. The 24-hour pattern formats in the JVM default time zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


}
