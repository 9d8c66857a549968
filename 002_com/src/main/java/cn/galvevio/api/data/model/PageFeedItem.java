/*
 * Sortable page feed entry whose public fields carry ids and flag values. Ordering ranks items by
 * recommendId, then by mid.
 */
package cn.galvevio.api.data.model;

public class PageFeedItem implements Comparable<PageFeedItem> {
	public long oid; // 遍历id
	public long mid;
	public long recommendId; // 推荐id
	public long rtId; // 转发id
	public int vflag;
	public int fflag;
	public int mflag;
	public int source;

	@Override
	public int compareTo(PageFeedItem o) {
		// 按recommendId升序，相同时按mid升序
		long result = this.recommendId - o.recommendId;
		if (result == 0) {
			result = this.mid - o.mid;
		}
		// The long difference is reduced to its sign. For example, recommendId 7 against 5 gives 2
		// and so 1, and equal recommendIds fall back to comparing mid.
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	public long getRecommendId() {
		return recommendId;
	}

	public void setRecommendId(long recommendId) {
		this.recommendId = recommendId;
	}
}
