/*
 * Loads one Spring context from the resource and status XML files for the whole class, and runs
 * MentionDao against the stores they wire up. Exclusions are saved by status, root and user id,
 * then read back per status id. Each test draws fresh ids from the clock so earlier runs' rows
 * don't show.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.dao.MentionDao;
import cn.galvevio.api.data.model.ExcludedMention;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Mentions as status.xml joins them: a user excluded from a reply's mentions is kept under the root
 * status; the same exclusion again is let pass.
 */
public class MentionDaoTest {

	/**
	 * Opened once before the first test and closed after the last, so both tests share it.
	 */
	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void exclusionsGoUnderTheRoot() {
		MentionDao dao = context.getBean(MentionDao.class);
		// ids of 2019
		long root = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		// The root is a multiple of 1000 above the base, so offsets 1 and 2 can never reach
		// another run's root.
		long reply = root + 1, plain = root + 2;
		dao.saveExcludedMention(new ExcludedMention(reply, root, 1999000014L));
		// The identical exclusion saved twice must still leave one uid under the root, as the
		// single-element list below checks.
		dao.saveExcludedMention(new ExcludedMention(reply, root, 1999000014L));
		// With root 0 the uid is kept under the plain status id itself, as the last assertion
		// expects.
		dao.saveExcludedMention(new ExcludedMention(plain, 0, 1999000015L));

		assertEquals(Arrays.asList(1999000014L), dao.getUidByStatusId(root));
		// The reply holds nothing of its own, since its exclusion went under the root.
		assertEquals(Collections.emptyList(), dao.getUidByStatusId(reply));
		assertEquals(Arrays.asList(1999000015L), dao.getUidByStatusId(plain));
	}

	@Test
	public void aSavedExclusionIsReportedSaved() {
		MentionDao dao = context.getBean(MentionDao.class);
		long id = 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
		assertTrue(dao.saveExcludedMention(new ExcludedMention(id, 0, 1999000016L)));
	}
}
