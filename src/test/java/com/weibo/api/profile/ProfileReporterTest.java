/*
 * Records the log's current length, builds a context that includes profile.xml, and makes one
 * counter write and read through the counter service. It then reads only the bytes appended to the
 * profile log since then and checks that the service method and a Redis call were logged. Finally
 * it runs the Reporter over the whole log into a temporary file and looks for a row for that
 * method.
 */
package com.weibo.api.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.service.CounterService;

import com.weibo.api.profile.report.Reporter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The profile aspects of profile.xml over the data services and Redis of the context, and the Reporter console
 * over the log they wrote (logs/profile.log, log4j.properties).
 */
public class ProfileReporterTest {

	@Test
	public void aspectsLogServiceAndStorageCallsAndTheReporterCountsThem() throws Exception {
		File log = new File("logs/profile.log");
		// The starting offset keeps lines from earlier runs out of the checks.
		long from = log.length();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml",
				"applicationContext.xml", "profile.xml");
		try {
			CounterService counters = ctx.getBean("counterService", CounterService.class);
			counters.setAttitudeToMeCounter(1820000011L, 3);
			assertEquals(3, counters.getAttitudeToMeCounter(1820000011L).intValue());
		} finally {
			ctx.close();
		}
		RandomAccessFile in = new RandomAccessFile(log, "r");
		in.seek(from);
		// The buffer covers exactly the bytes from the recorded offset to the current end.
		byte[] written = new byte[(int) (in.length() - from)];
		in.readFully(written);
		in.close();
		String lines = new String(written, "UTF-8");
		String method = CounterService.class.getPackage().getName() + ".impl.CounterServiceImpl.getAttitudeToMeCounter";
		assertTrue(lines, lines.contains(" method true ") && lines.contains(method));
		assertTrue(lines, lines.contains(" redis-6379 true "));

		File report = File.createTempFile("profile-report", ".txt");
		// The arguments are the bucket bounds in milliseconds, the log to read and the report to
		// write.
		Reporter.main(new String[] { "1,100", log.getPath(), report.getPath() });
		boolean found = false;
		for (String row : Files.readAllLines(report.toPath())) {
			// method, count, min, max, avg (ms), then count|share of [0,1ms), [1,100ms), [100ms,...)
			String[] cols = row.split(" ");
			// With the bounds 1 and 100 there are three buckets, so a row has the five leading
			// columns plus three, eight in all. The row must also name the method and count it at
			// least once.
			found |= cols[0].equals(method) && Long.parseLong(cols[1]) >= 1 && cols.length == 8;
		}
		assertTrue(found);
		report.delete();
	}
}
