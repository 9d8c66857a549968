package cn.galvevio.api.data.maint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

/**
 * The counter maintenance console's main over the program's Spring XML (ServiceContainer.init), against MariaDB and
 * Redis: a repair of one status's comment counter puts the database's count into Redis.
 */
public class CounterMaintConsoleTest {

	@Test
	public void repairPutsTheCommentCountOfTheDatabaseIntoRedis() throws Exception {
		// a status of 2012-06-20 (counterService also writes the count into the counter tables of 2012 to 2014)
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2012, Calendar.JUNE, 20);
		// Adding the run's milliseconds mod 100,000,000 gives each run its own status.
		long statusId = UuidHelper.getIdByDate(day.getTime()) + System.currentTimeMillis() % 100000000L;
		// the database's count: 3 comments this month, in the status's comment SI table (commentShardDao.getStatusCmtSI)
		ClassPathXmlApplicationContext daos = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml",
				"dataDao.xml");
		try {
			JdbcTemplate jt = (JdbcTemplate) daos.getBean("jdbcTemplateMblogHot");
			// The database is cmt_ followed by the id's hash over 8, and the table is
			// status_cmt_si_ followed by its hash over 256. stat_date is the current month, and
			// min_cmt_id is one past the id.
			jt.update("insert into cmt_" + ApiUtil.getHash4split(statusId, 8) + ".status_cmt_si_"
					+ ApiUtil.getAttentionHash(statusId, 256) + " (status_id, stat_date, min_cmt_id, count) values (?, ?, ?, 3)",
					statusId, DaoUtil.toStatMonth(new Date()), statusId + 1);
		} finally {
			daos.close();
		}

		// main sets up ServiceContainer, which the checks below read.
		CounterMaintConsole.main(new String[] { "repair", "statusComment", "apidb", "apiredis", "0",
				String.valueOf(statusId), "1" });

		assertTrue("the console's services are set", ServiceContainer.counterBackupService != null
				&& ServiceContainer.friendRedisService != null);
		Integer count = null;
		// The repair may finish after main returns. This polls up to 100 times, 200 ms apart, for
		// 20 s in all.
		for (int i = 0; i < 100 && count == null; i++) {
			Thread.sleep(200);
			count = ServiceContainer.counterService.getCommentCountersFromRedis(new long[] { statusId }).get(statusId);
		}
		assertEquals(Integer.valueOf(3), count);
	}
}
