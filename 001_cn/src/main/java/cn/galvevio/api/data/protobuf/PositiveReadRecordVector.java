package cn.galvevio.api.data.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user has read of the positive recommendations pushed to him: per recommendation (mid)
 * the ids read and the recommendation type. Metas keep the order in which they were first
 * recorded, oldest first; past MAX_META_SIZE the oldest are dropped.
 */
public class PositiveReadRecordVector {

	/**
	 * Past this many metas, appendPositiveList drops the oldest.
	 */
	static final int MAX_META_SIZE = 1000;

	private long uid;

	private final List<PositiveReadRecordMeta> positiveMeta = new ArrayList<PositiveReadRecordMeta>();

	public PositiveReadRecordVector() {
	}

	public PositiveReadRecordVector(long uid, PositiveReadRecordMeta meta) {
		this.uid = uid;
		// A null meta leaves the vector empty.
		appendPositiveList(meta);
	}

	/**
	 * The ids read of one recommendation.
	 */
	public static class PositiveReadRecordMeta {

		private final long mid;

		private final List<Long> readIds;

		private final int readType;

		public PositiveReadRecordMeta(long mid, List<Long> readIds, int readType) {
			this.mid = mid;
			// Ids are copied, so merges never touch the caller's list.
			this.readIds = readIds == null ? new ArrayList<Long>() : new ArrayList<Long>(readIds);
			this.readType = readType;
		}

		public long getMid() {
			return mid;
		}

		public List<Long> getReadIds() {
			return readIds;
		}

		public int getReadType() {
			return readType;
		}
	}

	/**
	 * Records meta: its ids join those of the recorded meta with the same mid and type, ids
	 * already there are not repeated; a meta of a new mid or type goes to the end.
	 */
	public void appendPositiveList(PositiveReadRecordMeta meta) {
		if (meta == null) {
			return;
		}
		for (PositiveReadRecordMeta recorded : positiveMeta) {
			if (recorded.mid == meta.mid && recorded.readType == meta.readType) {
				// contains is linear, so merging n ids into m costs up to n*m comparisons.
				for (Long id : meta.readIds) {
					if (!recorded.readIds.contains(id)) {
						recorded.readIds.add(id);
					}
				}
				return;
			}
		}
		positiveMeta.add(meta);
		if (positiveMeta.size() > MAX_META_SIZE) {
			// E.g. with 1001 metas, subList(0, 1) is cleared, dropping the oldest and leaving
			// 1000.
			positiveMeta.subList(0, positiveMeta.size() - MAX_META_SIZE).clear();
		}
	}

	public long getUid() {
		return uid;
	}

	void setUid(long uid) {
		this.uid = uid;
	}

	public List<PositiveReadRecordMeta> getPositiveMeta() {
		// This is the live list; parseFromPB fills it directly, past the merge and the cap.
		return positiveMeta;
	}
}
