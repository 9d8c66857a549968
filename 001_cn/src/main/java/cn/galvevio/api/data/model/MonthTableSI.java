package cn.galvevio.api.data.model;

import java.util.Date;

/**
 * Shard info (SI) of one month of a month-sharded table: how many rows the month table holds for
 * the sharding id (a uid, a status id, a group id, ...) and the smallest id among them. Readers
 * walk the months newest first and add up the counts to find in which month an offset falls, so
 * a month whose count is 0 is skipped without being queried.
 * <p>
 * Months sort by stat date, oldest first.
 */
public class MonthTableSI implements Comparable<MonthTableSI> {

	/** the id the month tables are sharded by */
	private long idShard;

	/** first day of the month */
	private Date statDate;

	/** smallest id stored in the month */
	private long minStatId;

	/** rows stored in the month */
	private int count;

	public MonthTableSI() {
	}

	public MonthTableSI(long idShard, Date statDate, long minStatId, int count) {
		this.idShard = idShard;
		this.statDate = statDate;
		this.minStatId = minStatId;
		this.count = count;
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

	/**
	 * A month without a stat date sorts before every dated month.
	 */
	@Override
	public int compareTo(MonthTableSI o) {
		if (statDate == null || o.statDate == null) {
			// Both null gives 0, only this one null gives -1, and only the other null gives 1.
			return statDate == null ? (o.statDate == null ? 0 : -1) : 1;
		}
		// Only the month is compared, so SIs of different shards for the same month compare as 0
		// and a sorted set keeps one of them.
		return statDate.compareTo(o.statDate);
	}

	/**
	 * Two SIs are equal when they describe the same shard, month, min id and count; merging equal
	 * rows therefore keeps one instead of adding the counts twice.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MonthTableSI)) {
			return false;
		}
		MonthTableSI that = (MonthTableSI) o;
		// Dates are compared by getTime so that a Timestamp and a Date for the same ms count as
		// equal whichever side each is on.
		return idShard == that.idShard && minStatId == that.minStatId && count == that.count
				&& (statDate == null ? that.statDate == null : statDate.getTime() == that.statDate.getTime());
	}

	@Override
	public int hashCode() {
		// Each long is folded to an int by xor of its two halves, the same way Long.hashCode does
		// it.
		int result = (int) (idShard ^ (idShard >>> 32));
		// Hashes getTime to agree with equals, which also compares by getTime.
		result = 31 * result + (statDate == null ? 0 : (int) (statDate.getTime() ^ (statDate.getTime() >>> 32)));
		result = 31 * result + (int) (minStatId ^ (minStatId >>> 32));
		result = 31 * result + count;
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(64).append("MonthTableSI[idShard=").append(idShard).append(",statDate=")
				.append(statDate).append(",minStatId=").append(minStatId).append(",count=").append(count)
				.append("]").toString();
	}
}
