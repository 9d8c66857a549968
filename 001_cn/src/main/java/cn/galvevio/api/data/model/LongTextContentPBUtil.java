package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * Converts a long text to and from protobuf bytes, the form in which it is stored and cached.
 * The message is written field by field:
 * <pre>
 * message LongTextContent {
 *   optional uint64 mid = 1;
 *   optional string longtext = 2;
 * }
 * </pre>
 */
public class LongTextContentPBUtil {

	private static final int FIELD_MID = 1;

	private static final int FIELD_LONGTEXT = 2;

	/**
	 * A null text is left out and reads back as null.
	 */
	public static byte[] toPB(LongTextContent content) {
		int size = CodedOutputStream.computeUInt64Size(FIELD_MID, content.getMid());
		if (content.getLongtext() != null) {
			size += CodedOutputStream.computeStringSize(FIELD_LONGTEXT, content.getLongtext());
		}
		byte[] bytes = new byte[size];
		CodedOutputStream out = CodedOutputStream.newInstance(bytes);
		try {
			out.writeUInt64(FIELD_MID, content.getMid());
			if (content.getLongtext() != null) {
				out.writeString(FIELD_LONGTEXT, content.getLongtext());
			}
			out.checkNoSpaceLeft();
		} catch (IOException e) {
			// the array is sized for the message, so writing cannot run out of space
			throw new IllegalStateException("long text encoding failed, mid=" + content.getMid(), e);
		}
		return bytes;
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged. Unknown
	 * fields are skipped.
	 */
	public static LongTextContent parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		long mid = 0;
		String longtext = null;
		try {
			CodedInputStream in = CodedInputStream.newInstance(bytes);
			int tag;
			while ((tag = in.readTag()) != 0) {
				int field = WireFormat.getTagFieldNumber(tag);
				int wireType = WireFormat.getTagWireType(tag);
				if (field == FIELD_MID && wireType == WireFormat.WIRETYPE_VARINT) {
					mid = in.readUInt64();
				} else if (field == FIELD_LONGTEXT && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
					longtext = in.readString();
				} else if (!in.skipField(tag)) {
					break;
				}
			}
		} catch (IOException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
		return new LongTextContent(mid, longtext);
	}
}
