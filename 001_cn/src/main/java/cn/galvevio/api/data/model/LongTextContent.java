package cn.galvevio.api.data.model;

/**
 * The full text of a long status, stored apart from the status by its mid.
 */
public class LongTextContent {

	private long mid;

	private String longtext;

	/**
	 * The no-arg constructor leaves mid 0 and longtext null, and no setter can change them.
	 */
	public LongTextContent() {
	}

	public LongTextContent(long mid, String longtext) {
		this.mid = mid;
		this.longtext = longtext;
	}

	public long getMid() {
		return mid;
	}

	public String getLongtext() {
		return longtext;
	}
}
