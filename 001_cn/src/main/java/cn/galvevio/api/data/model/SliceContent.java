package cn.galvevio.api.data.model;

/**
 * One slice of a stored long text: a long text is kept as total slices of its encoded content,
 * numbered from 1. A slice used as a query carries only the mid and the slice number.
 */
public class SliceContent {

	private final long mid;

	private final int total;

	private final int num;

	private final byte[] content;

	public SliceContent(long mid, int total, int num, byte[] content) {
		this.mid = mid;
		this.total = total;
		this.num = num;
		// content is kept as the same array, not a copy; changing it changes this slice.
		this.content = content;
	}

	public long getMid() {
		return mid;
	}

	public int getTotal() {
		return total;
	}

	public int getNum() {
		return num;
	}

	public byte[] getContent() {
		return content;
	}
}
