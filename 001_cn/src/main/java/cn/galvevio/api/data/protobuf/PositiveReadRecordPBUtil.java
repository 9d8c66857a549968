package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.PositiveReadRecordVector.PositiveReadRecordMeta;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts a positive read record vector to and from protobuf bytes, the form in which it is
 * cached. The message is written field by field:
 * <pre>
 * message PositiveReadRecordVector {
 *   optional uint64 uid = 1;
 *   repeated PositiveReadRecordMeta meta = 2;
 * }
 * message PositiveReadRecordMeta {
 *   optional uint64 mid = 1;
 *   repeated uint64 read_ids = 2 [packed = true];
 *   optional int32 read_type = 3;
 * }
 * </pre>
 */
public class PositiveReadRecordPBUtil {

	private static final int FIELD_UID = 1;

	private static final int FIELD_META = 2;

	private static final int FIELD_MID = 1;

	private static final int FIELD_READ_IDS = 2;

	private static final int FIELD_READ_TYPE = 3;

	public static byte[] toPB(PositiveReadRecordVector vector) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(bytes);
			out.writeUInt64(FIELD_UID, vector.getUid());
			for (PositiveReadRecordMeta meta : vector.getPositiveMeta()) {
				out.writeByteArray(FIELD_META, toPB(meta));
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			// writes to memory only
			throw new IllegalStateException("positive read record encoding failed, uid=" + vector.getUid(), e);
		}
	}

	private static byte[] toPB(PositiveReadRecordMeta meta) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream out = CodedOutputStream.newInstance(bytes);
		out.writeUInt64(FIELD_MID, meta.getMid());
		if (!meta.getReadIds().isEmpty()) {
			int idsSize = 0;
			for (Long id : meta.getReadIds()) {
				idsSize += CodedOutputStream.computeUInt64SizeNoTag(id);
			}
			out.writeTag(FIELD_READ_IDS, WireFormat.WIRETYPE_LENGTH_DELIMITED);
			out.writeUInt32NoTag(idsSize);
			for (Long id : meta.getReadIds()) {
				out.writeUInt64NoTag(id);
			}
		}
		out.writeInt32(FIELD_READ_TYPE, meta.getReadType());
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * Returns null for null input and for bytes that fail to parse; the failure is logged. Unknown
	 * fields are skipped.
	 */
	public static PositiveReadRecordVector parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			PositiveReadRecordVector vector = new PositiveReadRecordVector();
			CodedInputStream in = CodedInputStream.newInstance(bytes);
			int tag;
			while ((tag = in.readTag()) != 0) {
				int field = WireFormat.getTagFieldNumber(tag);
				int wireType = WireFormat.getTagWireType(tag);
				if (field == FIELD_UID && wireType == WireFormat.WIRETYPE_VARINT) {
					vector.setUid(in.readUInt64());
				} else if (field == FIELD_META && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
					vector.getPositiveMeta().add(parseMeta(in.readByteArray()));
				} else if (!in.skipField(tag)) {
					break;
				}
			}
			return vector;
		} catch (IOException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	/**
	 * Read ids are accepted packed and unpacked, as protobuf parsers do.
	 */
	private static PositiveReadRecordMeta parseMeta(byte[] bytes) throws IOException {
		long mid = 0;
		int readType = 0;
		List<Long> readIds = new ArrayList<Long>();
		CodedInputStream in = CodedInputStream.newInstance(bytes);
		int tag;
		while ((tag = in.readTag()) != 0) {
			int field = WireFormat.getTagFieldNumber(tag);
			int wireType = WireFormat.getTagWireType(tag);
			if (field == FIELD_MID && wireType == WireFormat.WIRETYPE_VARINT) {
				mid = in.readUInt64();
			} else if (field == FIELD_READ_IDS && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
				int limit = in.pushLimit(in.readRawVarint32());
				while (in.getBytesUntilLimit() > 0) {
					readIds.add(in.readUInt64());
				}
				in.popLimit(limit);
			} else if (field == FIELD_READ_IDS && wireType == WireFormat.WIRETYPE_VARINT) {
				readIds.add(in.readUInt64());
			} else if (field == FIELD_READ_TYPE && wireType == WireFormat.WIRETYPE_VARINT) {
				readType = in.readInt32();
			} else if (!in.skipField(tag)) {
				break;
			}
		}
		return new PositiveReadRecordMeta(mid, readIds, readType);
	}
}
