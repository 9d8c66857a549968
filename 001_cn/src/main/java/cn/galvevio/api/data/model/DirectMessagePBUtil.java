/*
 * Converts DirectMessage to and from the protobuf DirectMessageWrap.DirectMessage message: toPB
 * builds bytes through toPbObject, and parseFromPB parses bytes and passes the message to
 * toObject. Optional values such as created_at, sender, recipient, source, coordinates and
 * extensions are set only when non-null on the model and read back only when the message has them,
 * so absent ones stay null across a round trip. Nested users and post sources are converted by
 * SinaUserPBUtil and PostSourcePBUtil.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.data.protobuf.ApiStateWrap;
import cn.galvevio.api.data.protobuf.DirectMessageWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.List;

public class DirectMessagePBUtil {
    
    public static byte[] toPB(DirectMessage dm) {
        return toPbObject(dm).build().toByteArray();
    }
    
    public static DirectMessageWrap.DirectMessage.Builder toPbObject(DirectMessage dm) {
        DirectMessageWrap.DirectMessage.Builder b = DirectMessageWrap.DirectMessage.newBuilder();
        b.setId(dm.id);
        // mid is a string on the model but a number in the message; a mid that does not parse as a
        // long is logged and left unset, and the rest of the message is still built.
        if (dm.mid != null) {
            try {
                b.setMid(Long.parseLong(dm.mid));
            } catch (Exception ex) {
                ApiLogger.warn(new StringBuilder(32)
                        .append("Found dm with bad mid, dm.id=").append(dm.id));
            }
        }
        
        // The IP is packed into an int by IpConvert; toObject treats 0 as no IP.
        if (dm.ip != null) {
            b.setIp(IpConvert.ipToInt(dm.ip));
        }
        b.setText(dm.text);
        if (dm.created_at != null) {
            b.setCreatedAt(dm.created_at.getTime());
        }
        if (dm.sender != null) {
            b.setSender(SinaUserPBUtil.toPBObject(dm.sender, true));
        }
        if (dm.recipient != null) {
            b.setRecipient(SinaUserPBUtil.toPBObject(dm.recipient, true));
        }
        if (dm.postSource != null) {
            b.setPostSource(PostSourcePBUtil.toPBObject(dm.postSource));
        }
        
        if (dm.latitude != null) {
            b.setLatitude(dm.latitude);
        }
        if (dm.longitude != null) {
            b.setLongitude(dm.longitude);
        }
        
        b.setSenderIdDb(dm.sender_id_db);
        b.setRecipientIdDb(dm.recipient_id_db);
        b.setIsRead(dm.is_read);
        b.setIsSend(dm.isSend);
        b.setStatusId(dm.status_id);
        List<Long> attIds = dm.att_ids;
        if (attIds != null) {
            for (int i = 0; i < attIds.size(); i++) {
                b.addAttIds(attIds.get(i));
            }
        }
        
        b.setState(dm.state);
        // apiState is mapped to the ApiState enum by its number and read back with getNumber, so
        // only numbers that enum defines can be stored.
        b.setApiState(ApiStateWrap.ApiState.valueOf(dm.apiState));
        
        b.setDmType(dm.dmType);
        b.setMediaType(dm.mediaType);
        if (dm.extensions != null) {
            b.setExtensions(dm.extensions);
        }
        b.setIsLargeDm(dm.isLargeDm);
        
        return b;
    }
    
    /**
     * Returns null for null input and for bytes that do not parse, logging a warning in the latter
     * case.
     */
    public static DirectMessage parseFromPB(byte[] pbData) {
        if (pbData != null) {
            try {
                DirectMessageWrap.DirectMessage dm = DirectMessageWrap.DirectMessage.parseFrom(pbData);
                return toObject(dm);
            } catch (InvalidProtocolBufferException ex) {
                ApiLogger.warn("unexpected protobuf msg: ", ex);
                return null;
            }
        }
        return null;
    }
    
    public static DirectMessage toObject(DirectMessageWrap.DirectMessage dm) {
        if (dm != null) {
            DirectMessage ret = new DirectMessage();
            ret.id = dm.getId();
            // An unset mid reads back as 0, so a message stored with a null or unparsable mid
            // comes back with mid "0" rather than null.
            ret.mid = String.valueOf(dm.getMid());
            if (dm.getIp() != 0) {
                ret.ip = IpConvert.intToIp(dm.getIp());
            }
            ret.text = dm.getText();
            if (dm.hasCreatedAt()) {
                ret.created_at = new Date(dm.getCreatedAt());
            }
            if (dm.hasSender()) {
                ret.sender = SinaUserPBUtil.toObject(dm.getSender());
            }
            if (dm.hasRecipient()) {
                ret.recipient = SinaUserPBUtil.toObject(dm.getRecipient());
            }
            if (dm.hasPostSource()) {
                ret.postSource = PostSourcePBUtil.toObject(dm.getPostSource());
            }
            
            ret.sender_id_db = dm.getSenderIdDb();
            ret.recipient_id_db = dm.getRecipientIdDb();
            ret.is_read = dm.getIsRead();
            ret.isSend = dm.getIsSend();
            ret.status_id = dm.getStatusId();
            // The repeated field's list is assigned as is; with no entries it is an empty list,
            // not the null att_ids that parseJson leaves.
            ret.att_ids = dm.getAttIdsList();
            
            // Both states are narrowed to byte to fit the model's fields.
            ret.state = (byte)dm.getState();
            ret.apiState = (byte)dm.getApiState().getNumber();
            ret.dmType = dm.getDmType();
            ret.mediaType = dm.getMediaType();
            
            if (dm.hasLatitude()) {
                ret.latitude = dm.getLatitude();
            }
            if (dm.hasLongitude()) {
                ret.longitude = dm.getLongitude();
            }
            if (dm.hasExtensions()) {
                ret.extensions = dm.getExtensions();
            }
            ret.isLargeDm = dm.getIsLargeDm();
            
            return ret;
        }
        
        return null;
    }
}
