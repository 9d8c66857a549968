/*
 * Calls the recharge, consume, query and task services of one Spring context against Redis and the
 * ca database, and checks balances directly in Redis under the keys KeyUtil builds. Each money
 * test takes a fresh appkey from the clock, and its finally block deletes the period keys from
 * getNeedClearedKeys and the resource balance key. Only the Redis keys are deleted; the recharge
 * rows in the database stay behind, but queries find them only under that appkey. Amounts given in
 * whole units show up in Redis in tenths (5.0 becomes "50"), and consume amounts are given in
 * tenths.
 */
package com.weibo.ca.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.ca.core.bean.ConsumeType;
import com.weibo.ca.core.bean.RechargeType;
import com.weibo.ca.core.bean.Task;
import com.weibo.ca.core.exception.CAException;
import com.weibo.ca.core.exception.CAExceptionFactor;
import com.weibo.ca.core.service.ConsumeService;
import com.weibo.ca.core.service.QueryService;
import com.weibo.ca.core.service.RechargeService;
import com.weibo.ca.core.service.TaskService;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.PeriodUtil;

import java.util.Collections;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The CA credit accounting as platform.xml joins it, over the real Redis (Lua scripts) and
 * MariaDB (database ca): recharge, consume, penalty, query, and the task lock.
 */
public class CreditAccountingTest {

	/**
	 * Shared context, built once in start and closed in stop.
	 */
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void rechargeConsumePenaltyAndQuery() throws Exception {
		RechargeService recharge = ctx.getBean("rechargeService", RechargeService.class);
		ConsumeService consume = ctx.getBean("consumeService", ConsumeService.class);
		QueryService query = ctx.getBean("queryService", QueryService.class);
		JedisMSServer redis = ctx.getBean("caRedis", JedisMSServer.class);
		// The current period goes into the trade ids, the Redis keys and the query range, so all
		// three refer to the same month.
		String period = PeriodUtil.getCurrentPeriod();
		// Gives appkeys from 2100000000 to 2199999999, a range apart from the 22… and 23… ranges
		// of the other tests.
		long appkey = 2100000000L + System.nanoTime() % 100000000L;
		try {
			// 5.0 bought: the resource balance holds 50 tenths, the record is in recharge_YYYYMM
			assertTrue(recharge.recharge("1-" + period + "-" + appkey, RechargeType.BUY, 5.0, null));
			// The same tradeid a second time: the balance stays at 50, and the query below finds
			// one record.
			assertTrue(recharge.recharge("1-" + period + "-" + appkey, RechargeType.BUY, 5.0, null));
			assertEquals("50", redis.get(KeyUtil.getResKey(appkey)));

			// no content this period: the 20 come from the resource balance; 40 more are too many
			assertTrue(consume.consume(appkey, 20, ConsumeType.API_CALL));
			assertEquals("30", redis.get(KeyUtil.getResKey(appkey)));
			assertFalse(consume.consume(appkey, 40, ConsumeType.API_CALL));

			// the refused consume takes nothing: the 30 tenths stay
			JSONObject info = query.getWInfo(Collections.singletonList(appkey)).getJSONObject(0);
			// The balance reported by getWInfo is in units: 30 tenths read as 3.0.
			assertEquals(3.0, info.getDouble("balance"), 0.001);

			JSONArray records = query.queryRechargeByAppkey(appkey, period, period);
			assertEquals(1, records.size());
			assertEquals(50, records.getJSONObject(0).getLong("value"));
			assertEquals(RechargeType.BUY.getDesc(), records.getJSONObject(0).getString("type"));

			// a penalty takes what is left and is recorded as a negative value
			assertTrue(recharge.recharge("1-" + period + "-" + appkey, RechargeType.BUY, 5.0, null));
			assertTrue(recharge.penalty("2-" + period + "-" + appkey, RechargeType.REPORT, 1.5));
			assertEquals(2, query.queryRechargeByAppkey(appkey, period, period).size());
		} finally {
			// Always runs, so a failed assertion still leaves no Redis state under this appkey.
			redis.del(KeyUtil.getNeedClearedKeys(appkey, period).toArray(new String[0]));
			redis.del(KeyUtil.getResKey(appkey));
		}
	}

	@Test
	public void aRechargeWhoseCreditFailedIsCreditedWhenRetried() throws Exception {
		RechargeService recharge = ctx.getBean("rechargeService", RechargeService.class);
		QueryService query = ctx.getBean("queryService", QueryService.class);
		JedisMSServer redis = ctx.getBean("caRedis", JedisMSServer.class);
		String period = PeriodUtil.getCurrentPeriod();
		long appkey = 2300000000L + System.nanoTime() % 100000000L;
		String tradeid = "1-" + period + "-" + appkey;
		try {
			// a balance that is not a number: the credit script fails after the record is written
			redis.set(KeyUtil.getResKey(appkey), "x");
			try {
				recharge.recharge(tradeid, RechargeType.BUY, 5.0, null);
				fail("the credit did not fail");
			} catch (CAException e) {
				assertEquals(CAExceptionFactor.CA_FAILURE_REDIS_OP, e.getFactor());
			}
			// Removes the bad value so the retry can credit an empty balance.
			redis.del(KeyUtil.getResKey(appkey));

			// the same tradeid again credits the balance, and once
			assertTrue(recharge.recharge(tradeid, RechargeType.BUY, 5.0, null));
			assertTrue(recharge.recharge(tradeid, RechargeType.BUY, 5.0, null));
			assertEquals("50", redis.get(KeyUtil.getResKey(appkey)));
			assertEquals(1, query.queryRechargeByAppkey(appkey, period, period).size());
		} finally {
			redis.del(KeyUtil.getNeedClearedKeys(appkey, period).toArray(new String[0]));
			redis.del(KeyUtil.getResKey(appkey));
		}
	}

	@Test
	public void taskIsClaimedOncePerTimeGap() {
		TaskService tasks = ctx.getBean("taskService", TaskService.class);
		// Moves the task's lastModifyTime far into the past, so the first getTask can claim it and
		// an immediate second one must be refused.
		ctx.getBean("caJdbcTemplate", JdbcTemplate.class).update(
				"update task set lastModifyTime='2000-01-01 00:00:00' where taskname=?", Task.ContentRechargeTask.getTaskName());
		assertTrue(tasks.getTask(Task.ContentRechargeTask));
		assertFalse(tasks.getTask(Task.ContentRechargeTask));
	}

	@Test
	public void contentIsSpentBeforeTheResource() throws Exception {
		RechargeService recharge = ctx.getBean("rechargeService", RechargeService.class);
		ConsumeService consume = ctx.getBean("consumeService", ConsumeService.class);
		JedisMSServer redis = ctx.getBean("caRedis", JedisMSServer.class);
		String period = PeriodUtil.getCurrentPeriod();
		long appkey = 2200000000L + System.nanoTime() % 100000000L;
		try {
			// 3.0 of content with two ids, then 1.0 as a present. Consuming 25 takes it all from
			// content: 30 → 5, while the resource stays at 10. The content total stays 30, and the
			// status count is 2, one per id passed.
			assertTrue(recharge.recharge("1-" + period + "-" + appkey, RechargeType.CONTENT, 3.0, new long[] { 1, 2 }));
			assertTrue(recharge.recharge("3-" + period + "-" + appkey, RechargeType.PRESENT, 1.0, null));
			assertTrue(consume.consume(appkey, 25, ConsumeType.API_CALL));
			assertEquals("5", redis.get(KeyUtil.getContentKey(period, appkey)));
			assertEquals("10", redis.get(KeyUtil.getResKey(appkey)));
			assertEquals("30", redis.get(KeyUtil.getContentTotalKey(period, appkey)));
			assertEquals("2", redis.get(KeyUtil.getStatusTimeskey(period, appkey)));

			// 8 are more than the 5 of content left: the resource pays them all, the content stays
			assertTrue(consume.consume(appkey, 8, ConsumeType.API_CALL));
			assertEquals("5", redis.get(KeyUtil.getContentKey(period, appkey)));
			assertEquals("2", redis.get(KeyUtil.getResKey(appkey)));
		} finally {
			redis.del(KeyUtil.getNeedClearedKeys(appkey, period).toArray(new String[0]));
			redis.del(KeyUtil.getResKey(appkey));
		}
	}

	@Test
	public void aQueryOverMoreThanFourMonthsIsRefused() {
		try {
			// The period range covers five month tables; the query must throw CAException with
			// CA_PERIOD_ERROR instead of returning rows.
			ctx.getBean("queryService", QueryService.class).queryRechargeByAppkey(1L, "20260105", "20260601");
			org.junit.Assert.fail("five month tables must be refused");
		} catch (CAException e) {
			assertEquals(CAExceptionFactor.CA_PERIOD_ERROR, e.getFactor());
		}
	}
}
