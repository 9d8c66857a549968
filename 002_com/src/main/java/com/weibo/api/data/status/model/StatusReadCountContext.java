/*
 * Collects status ids in two arrays, split by whether their read count was increased; each add
 * call appends to what is already stored.
 */
package com.weibo.api.data.status.model;

import org.apache.commons.lang.ArrayUtils;

public class StatusReadCountContext {

	private long[] countIncreasedMids;
	
	private long[] countNotIncreasedMids;

	public long[] getCountIncreasedMids() {
		return countIncreasedMids;
	}

	public void addCountIncreasedMids(long[] countIncreasedMids) {
		// ArrayUtils.addAll treats a null array as empty, so the first call works before this
		// field is set.
		this.countIncreasedMids = ArrayUtils.addAll(this.countIncreasedMids, countIncreasedMids);
	}

	public long[] getCountNotIncreasedMids() {
		return countNotIncreasedMids;
	}

	public void addCountNotIncreasedMids(long[] countNotIncreasedMids) {
		this.countNotIncreasedMids = ArrayUtils.addAll(this.countNotIncreasedMids, countNotIncreasedMids);
	}
}
