package cn.galvevio.api.data.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户每月发博数的统计（timeline SI），按月份从新到旧排列。
 */
public class TimelineMonthVector {
	private long uid;
	/**
	 * Only insert keeps this newest first; its search depends on that order.
	 */
	private List<TimelineMonthSI> months = new ArrayList<TimelineMonthSI>();

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Puts the month in its place, newest first; a month already present is replaced.
	 */
	public void insert(TimelineMonthSI monthSI) {
		if (monthSI == null) {
			return;
		}
		int i = 0;
		// Stops at an equal month to replace it, or at the first older one to insert before it.
		for (; i < months.size(); i++) {
			int statDate = months.get(i).statDate;
			if (statDate == monthSI.statDate) {
				months.set(i, monthSI);
				return;
			}
			if (statDate < monthSI.statDate) {
				break;
			}
		}
		// E.g. [201005, 201003] plus 201004: i is 1, giving [201005, 201004, 201003]; with no
		// older month i equals size and the month is appended.
		months.add(i, monthSI);
	}

	public byte[] toPB() {
		TimelineMonthVectorWrapper.TimelineMonthVector.Builder builder = TimelineMonthVectorWrapper.TimelineMonthVector.newBuilder();
		builder.setUid(uid);
		for (TimelineMonthSI monthSI : months) {
			builder.addMonths(TimelineMonthVectorWrapper.TimelineMonthVector.TimelineMonthSI.newBuilder()
					.setStatDate(monthSI.statDate)
					.setCount(monthSI.count)
					.setMinStatId(monthSI.minStatId)
					.build());
		}
		return builder.build().toByteArray();
	}

	/**
	 * 一个月的统计
	 */
	public static class TimelineMonthSI {
		/** yyyyMM, e.g. 201003 */
		private int statDate;
		private int count;
		/** the month's smallest status id */
		private long minStatId;

		public void setStatDate(int statDate) {
			this.statDate = statDate;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setMinStatId(long minStatId) {
			this.minStatId = minStatId;
		}
	}
}
