/*
 * Loads the resource and application contexts once and exercises two graph-backed services:
 * blacklists that are added, listed and removed per user, and tourist attentions that are added,
 * removed and cleared. Each test clears its user's data first so reruns start empty. Results are
 * compared as sets, so the order of the returned lists is not relied on, except where a single uid
 * is left.
 */
package cn.galvevio.api.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.model.Blacklist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The blacklist and tourist services of dataService.xml over graph.xml's services, MariaDB and memcached.
 * Uids of this test: 18160002xx.
 */
public class GraphBackedServicesTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void blacklistAddsListsAndRemoves() {
		BlacklistService blacklists = ctx.getBean("blacklistService", BlacklistService.class);
		long user = 1816000200L;
		// Removing both targets before the add means the add starts from an empty blacklist.
		blacklists.delBlacklistBlock(user, new long[] { 1816000201L, 1816000202L });
		assertTrue(blacklists.addBlacklistBlock(user, new long[] { 1816000201L, 1816000202L }, 0, 0));
		// blocked() reduces the returned entries to their target uids as a set, so the check
		// ignores order.
		assertEquals(new HashSet<Long>(Arrays.asList(1816000201L, 1816000202L)), blocked(blacklists, user));
		assertTrue(blacklists.delBlacklistBlock(user, 1816000201L));
		assertEquals(new HashSet<Long>(Arrays.asList(1816000202L)), blocked(blacklists, user));
		// uids below 1000 never reach the block service
		assertFalse(blacklists.addBlacklistBlock(999L, new long[] { 1816000201L }, 0, 0));
	}

	@Test
	public void touristAttentionsAreKeptAndCleared() {
		TouristGraphService tourists = ctx.getBean("touristGraphService", TouristGraphService.class);
		long tourist = 1816000210L;
		// Clearing first keeps the later set equality exact, even after an earlier run stopped
		// halfway.
		tourists.clearTouristAttentions(tourist);
		assertTrue(tourists.addTouristAttentions(tourist, Arrays.asList(1816000211L, 1816000212L), System.currentTimeMillis()));
		assertEquals(new HashSet<Long>(Arrays.asList(1816000211L, 1816000212L)),
				new HashSet<Long>(tourists.getTouristAttentions(tourist)));
		assertTrue(tourists.removeTouristAttentions(tourist, Arrays.asList(1816000211L)));
		// With one attention left, the list is compared directly because order no longer matters.
		assertEquals(Arrays.asList(1816000212L), tourists.getTouristAttentions(tourist));
		assertTrue(tourists.clearTouristAttentions(tourist));
		assertTrue(tourists.getTouristAttentions(tourist).isEmpty());
	}

	/**
	 * Collects the touid of each blacklist entry of the user into a set for order-free comparison.
	 */
	private static Set<Long> blocked(BlacklistService blacklists, long user) {
		List<Long> uids = new ArrayList<Long>();
		for (Blacklist b : blacklists.getBlacklist(user).getBlacklists()) {
			uids.add(b.getTouid());
		}
		return new HashSet<Long>(uids);
	}
}
