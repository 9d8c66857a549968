package cn.galvevio.api.data.model;

import java.util.Date;

/**
 * Shard info of one month of a timeline that keeps the owner's own rows apart: count is what
 * others see, selfCount the rows only the owner sees, so a month holds count + selfCount rows for
 * the owner.
 */
public class MonthTableWithSelfSI {

	private long idShard;

	private Date statDate;

	private long minStatId;

	private int count;

	/**
	 * Worked example: count 8 and selfCount 2 give 10 rows for the owner and 8 for everyone else.
	 */
	private int selfCount;

	/**
	 * There is no compareTo or equals, so instances compare by identity.
	 */
	public MonthTableWithSelfSI() {
	}

	public MonthTableWithSelfSI(long idShard, Date statDate, long minStatId, int count, int selfCount) {
		this.idShard = idShard;
		this.statDate = statDate;
		this.minStatId = minStatId;
		this.count = count;
		this.selfCount = selfCount;
	}

	public long getIdShard() {
		return idShard;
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

	public long getMinStatId() {
		return minStatId;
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

	public int getSelfCount() {
		return selfCount;
	}

	public void setSelfCount(int selfCount) {
		this.selfCount = selfCount;
	}
}
