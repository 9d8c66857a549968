package cn.galvevio.api.data.model;

import java.util.Date;

/**
 * Shard info of one month of an extension table (close-friend timeline, mentions and comments),
 * counted per type; extName names the SI table the row was read from.
 */
public class MonthTableExtSI {

	/**
	 * The values extName takes, one per extension SI table.
	 */
	public static final String EXT_TIMELINE_SI = "ext_timeline_si";

	public static final String EXT_MENTION_SI = "ext_mention_si";

	public static final String EXT_CMT_SI = "ext_cmt_si";

	private String extName;

	/**
	 * Only statDate and count can be read back; the other fields have setters alone.
	 */
	private long idShard;

	private Date statDate;

	private long minStatId;

	private int count;

	/**
	 * type tells which of the table's types the count belongs to; counts of different types are
	 * kept in separate rows.
	 */
	private int type;

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public void setIdShard(long idShard) {
		this.idShard = idShard;
	}

	public Date getStatDate() {
		return statDate;
	}

	public void setStatDate(Date statDate) {
		this.statDate = statDate;
	}

	public void setMinStatId(long minStatId) {
		this.minStatId = minStatId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}
}
