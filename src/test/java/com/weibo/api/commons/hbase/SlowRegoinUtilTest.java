package com.weibo.api.commons.hbase;

import static org.junit.Assert.assertEquals;

import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

/**
 * The slow-region detection of SlowRegoinUtil, driven through its static calls.
 */
public class SlowRegoinUtilTest {

	@Test
	public void aSlowRangeFoundInTwoParsesIsListedOnce() {
		// the class lock keeps the background parse thread out between the records and the parse
		synchronized (SlowRegoinUtil.class) {
			SlowRegoinUtil.clearSlowRegoins();
			for (int parse = 0; parse < 2; parse++) {
				long now = System.currentTimeMillis();
				for (String key : new String[] { "a", "b", "c" }) {
					SlowRegoinUtil.addElapseTimeStat("t1", false, Bytes.toBytes(key), now, 600);
				}
				SlowRegoinUtil.addElapseTimeStat("t1", false, Bytes.toBytes("z"), now, 1);
				SlowRegoinUtil.parseSlowRegions();
			}
			assertEquals(1, SlowRegoinUtil.slowRegionManager.getUnhealthRegions().size());
			SlowRegoinUtil.clearSlowRegoins();
		}
	}
}
