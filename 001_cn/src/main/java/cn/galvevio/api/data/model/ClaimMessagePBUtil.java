/*
 * Converts claim messages in both directions between the ClaimMessage domain object and the
 * protobuf message ClaimMessageWrap.ClaimMessage. Writing goes toPB, then toPbObject, then the
 * built message's bytes. Reading goes parseFromPB, then protobuf parseFrom, then toObject. Both
 * sides copy the same fifteen fields one to one. The class keeps no state, and every method is
 * static.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.ClaimMessageWrap;

import com.google.protobuf.InvalidProtocolBufferException;

public class ClaimMessagePBUtil {
  /**
   * Builds the protobuf message through toPbObject and encodes it. A null claimMessage gives the
   * bytes of an empty message, not null.
   */
  public static byte[] toPB(ClaimMessage claimMessage) {
    ClaimMessageWrap.ClaimMessage.Builder builder = toPbObject(claimMessage);
    return builder.build().toByteArray();
  }

  /**
   * A null input returns a builder with no fields set. The object-typed values are skipped when
   * null because generated protobuf setters throw NullPointerException on null. A skipped field
   * stays at its protobuf default.
   */
  public static ClaimMessageWrap.ClaimMessage.Builder toPbObject(ClaimMessage claimMessage) {
    ClaimMessageWrap.ClaimMessage.Builder builder =ClaimMessageWrap.ClaimMessage.newBuilder();
    if(claimMessage != null){
        builder.setTime(claimMessage.getTime());
        if (claimMessage.getOperation() != null) builder.setOperation(claimMessage.getOperation());
        builder.setStatus(claimMessage.getStatus());
        builder.setPgadmin(claimMessage.getPgadmin());
        builder.setUid(claimMessage.getUid());
        builder.setPageid(claimMessage.getPageid());
        if (claimMessage.getPgtype() != null) builder.setPgtype(claimMessage.getPgtype());
        if (claimMessage.getClaimmd() != null) builder.setClaimmd(claimMessage.getClaimmd());
        if (claimMessage.getReason() != null) builder.setReason(claimMessage.getReason());
        if (claimMessage.getFrom() != null) builder.setFrom(claimMessage.getFrom());
        if (claimMessage.getWm() != null) builder.setWm(claimMessage.getWm());
        if (claimMessage.getUnclaimmd() != null) builder.setUnclaimmd(claimMessage.getUnclaimmd());
        builder.setAppid(claimMessage.getAppid());
        builder.setMid(claimMessage.getMid());
        builder.setNewmid(claimMessage.getNewmid());
    }
    return builder;
  }

    /**
     * Returns null both for null input and for bytes that fail to parse. The parse failure is
     * logged as a warning without the exception or the bytes, so the return value does not tell
     * the caller which case happened.
     */
    public static ClaimMessage parseFromPB(byte[] pbBytes) {
        if (pbBytes != null) {
            try {
                ClaimMessageWrap.ClaimMessage claimMessage = ClaimMessageWrap.ClaimMessage.parseFrom(pbBytes);
                return toObject(claimMessage);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger
                        .warn(new StringBuilder(32).append(
                                "unexpected protobuff msg"));
                return null;
            }
        }
        return null;
    }
    /**
     * Copies every field back. An unset protobuf string field reads as its protobuf default, not
     * null, so a value that was skipped as null on the way out does not come back as null.
     */
    public static ClaimMessage toObject(ClaimMessageWrap.ClaimMessage claimMessage){
         if(claimMessage != null){
             ClaimMessage cMessage = new ClaimMessage();
             cMessage.setTime(claimMessage.getTime());
             cMessage.setOperation(claimMessage.getOperation());
             cMessage.setStatus(claimMessage.getStatus());
             cMessage.setPgadmin(claimMessage.getPgadmin());
             cMessage.setUid(claimMessage.getUid());
             cMessage.setPageid(claimMessage.getPageid());
             cMessage.setPgtype(claimMessage.getPgtype());
             cMessage.setClaimmd(claimMessage.getClaimmd());
             cMessage.setReason(claimMessage.getReason());
             cMessage.setFrom(claimMessage.getFrom());
             cMessage.setWm(claimMessage.getWm());
             cMessage.setUnclaimmd(claimMessage.getUnclaimmd());
             cMessage.setAppid(claimMessage.getAppid());
             cMessage.setMid(claimMessage.getMid());
             cMessage.setNewmid(claimMessage.getNewmid());
             return cMessage;
         }
        return null;
    }

}
