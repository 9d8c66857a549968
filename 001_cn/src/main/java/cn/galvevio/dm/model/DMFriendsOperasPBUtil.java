/*
 * Converts between DMFriendsOpera lists and the protobuf DMFriendsOperaList. Enum fields are
 * written as their numeric values and read back through the byte-based valueOf lookups, so a list
 * round-trips field for field.
 */
package cn.galvevio.dm.model;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * 私信联系人操作列表与PB字节(DMFriendsOperasProto.DMFriendsOperaList)的互转。
 */
public class DMFriendsOperasPBUtil {

	public static byte[] toPB(List<DMFriendsOpera> operas) {
		DMFriendsOperasProto.DMFriendsOperaList.Builder list = DMFriendsOperasProto.DMFriendsOperaList.newBuilder();
		for (DMFriendsOpera opera : operas) {
			// friendType and operaType are dereferenced, so every operation needs both set; an
			// empty list encodes as an empty message.
			list.addOperas(DMFriendsOperasProto.DMFriendsOpera.newBuilder().setOwneruid(opera.owneruid)
					.setOtheruid(opera.otheruid).setFriendType((int) opera.friendType.get())
					.setOperaType((int) opera.operaType.get()).setTime(opera.time));
		}
		return list.build().toByteArray();
	}

	/**
	 * @return null when the bytes are no operation list
	 */
	public static List<DMFriendsOpera> parseFromPB(byte[] value) {
		// Any malformed bytes or an unknown type number discards the whole list and yields null,
		// never a partial list.
		try {
			List<DMFriendsOpera> operas = new ArrayList<DMFriendsOpera>();
			for (DMFriendsOperasProto.DMFriendsOpera pb : DMFriendsOperasProto.DMFriendsOperaList.parseFrom(value)
					.getOperasList()) {
				DMFriendsOpera opera = new DMFriendsOpera();
				opera.owneruid = pb.getOwneruid();
				opera.otheruid = pb.getOtheruid();
				opera.friendType = DMFriendType.valueOf((byte) pb.getFriendType());
				opera.operaType = DMFriendsOperaType.valueOf((byte) pb.getOperaType());
				opera.time = pb.getTime();
				operas.add(opera);
			}
			return operas;
		} catch (InvalidProtocolBufferException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
