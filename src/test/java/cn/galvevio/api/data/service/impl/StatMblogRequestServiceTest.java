package cn.galvevio.api.data.service.impl;

import static org.junit.Assert.assertEquals;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.data.service.KeyStatService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The console StatMblogRequestService, its main in its own JVM (it ends in System.exit), over a log directory
 * made here; the counts land in the mblog database's key stats. Source (app) of this test: 1816100300.
 */
public class StatMblogRequestServiceTest {

	private static final String SOURCE = "1816100300";

	@Test
	public void countsRequestsPerUidAndAppIntoKeyStats() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("mblogLogStat.xml");
		try {
			JdbcTemplate mblog = ctx.getBean("jdbcTemplateMblog", JdbcTemplate.class);
			for (String table : new String[] { "stat_origin0", "stat_day", "source_user", "stat_source" }) {
				mblog.update("delete from " + table + " where source=?", SOURCE);
			}
			mblog.update("delete from keystat where dokey=?", SOURCE);

			// fields: host, time slot, level, "ip,source,uid"; the work dir's ../tmp (made by the run) keeps the read position
			File dir = Files.createTempDirectory("mblogstat").toFile();
			File logs = new File(dir, "logs");
			File work = new File(dir, "work");
			logs.mkdirs();
			work.mkdirs();
			String day = StatMblogRequestService.formatDate(StatMblogRequestService.getYesterday());
			StringBuilder log = new StringBuilder();
			for (String uid : new String[] { "1816100301", "1816100301", "1816100302", "1816100301" }) {
				log.append("h1 ").append(day).append(" INFO 127.0.0.1,").append(SOURCE).append(',').append(uid).append('\n');
			}
			log.append("a short line\n");
			Files.write(new File(logs, "mblog_00001").toPath(), log.toString().getBytes(StandardCharsets.UTF_8));

			// run twice: the second one goes on from the position the first kept, and counts nothing again
			for (int run = 0; run < 2; run++) {
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
						System.getProperty("java.class.path"), StatMblogRequestService.class.getName(), logs.getAbsolutePath())
						.directory(work).redirectErrorStream(true).redirectOutput(new File(dir, "out" + run + ".txt")).start();
				p.waitFor(120, TimeUnit.SECONDS);
				assertEquals(0, p.exitValue());
			}

			KeyStatService stats = ctx.getBean("keyStatService", KeyStatService.class);
			StatSource dayStat = stats.getDayStat(SOURCE, day, day);
			assertEquals(4, dayStat.getDaytimes());
			assertEquals(2, dayStat.getDayuser());
			assertEquals(2, stats.getNewUser(SOURCE, day, day));
			assertEquals(4, mblog.queryForInt("select dotimes from stat_day where source=? and intime=?", SOURCE, day));
			// the app's day as a key stat (saveAppStat)
			List<KeyStat> keyStats = stats.queryStat(Collections.singletonMap("app_key", SOURCE),
					UserExtInfoServiceImpl.APP_STAT_TYPE, 0, 10);
			assertEquals(1, keyStats.size());
			assertEquals(4, keyStats.get(0).getCount());
		} finally {
			ctx.close();
		}
	}
}
