/*
 * Checks rules that need no server. FollowersConverter and BlocksConverter turn a list into bytes
 * and back, returning null for stale data. The uid strategies decide for each user id whether it
 * is permitted or rejected; they can be changed at runtime with JSON commands and combined in
 * parallel or in series. GraphStrategyRegistry holds them under dotted names. The table-sequence
 * test ties a rejecting strategy to the table a follower DAO picks, so the two must keep agreeing
 * on how uids are split.
 */
package com.weibo.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.helper.FriendshipDaoStrategyImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.google.gson.JsonParser;
import com.google.common.collect.ImmutableMap;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.service.unit.BlocksConverter;
import com.weibo.graph.service.unit.FollowersConverter;
import com.weibo.graph.strategy.GraphStrategyListener;
import com.weibo.graph.strategy.GraphStrategyRegistry;
import com.weibo.graph.strategy.ManipulationResponse;
import com.weibo.graph.strategy.ParallelUidPermitStrategies;
import com.weibo.graph.strategy.SeriesUidPermitStrategies;
import com.weibo.graph.strategy.Strategy;
import com.weibo.graph.strategy.StrategySet;
import com.weibo.graph.strategy.UidPermitByLastDigitStrategy;
import com.weibo.graph.strategy.UidPermitByPercentageStrategy;
import com.weibo.graph.strategy.UidPermitByRosterStrategy;
import com.weibo.graph.strategy.UidRejectByTableSequenceStrategy;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The rules the graph jobs rest on: the versioned byte formats of the cache converters, and the uid
 * strategies with their registry.
 */
public class GraphRulesTest {

	/**
	 * One source user shared by the converter tests; nothing is stored, so no cleanup is needed
	 * between them.
	 */
	private static final IdUser SOURCE = new IdUser(1919000101L);

	@Test
	public void followersBytesAreTimestampVersionSourceCountIdsAndExpireAfterThirtyDays() {
		FollowersConverter converter = new FollowersConverter();
		Followers followers = Followers.forSource(SOURCE);
		followers.add(Follower.followerItem(SOURCE, new IdUser(11L)));
		followers.add(Follower.followerItem(SOURCE, new IdUser(12L)));
		byte[] bytes = converter.to(followers);

		// 4-byte write time, version 2.0.0, source, count, then 400 id slots
		assertEquals(4 + 3 + 8 + 4 + 400 * 8, bytes.length);
		ByteBuffer data = ByteBuffer.wrap(bytes);
		// The first four bytes are the write time in seconds; five seconds of slack keeps the
		// check stable on a slow machine.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - data.getInt()) < 5);
		assertArrayEquals(new byte[] { 2, 0, 0 }, Arrays.copyOfRange(bytes, 4, 7));
		// Skips the three version bytes, then reads source, count and the ids in insertion order;
		// the unused id slots of the 400 follow them.
		data.position(7);
		assertEquals(SOURCE.userId().longValue(), data.getLong());
		assertEquals(2, data.getInt());
		assertEquals(11L, data.getLong());
		assertEquals(12L, data.getLong());
		assertEquals(followers, converter.from(bytes));

		// Overwrites the write time in place with a moment 31 days back, past the thirty-day
		// limit, so the converter treats the bytes as expired and returns null.
		ByteBuffer.wrap(bytes).putInt((int) (System.currentTimeMillis() / 1000 - TimeUnit.DAYS.toSeconds(31)));
		assertNull(converter.from(bytes));

		byte[] otherVersion = converter.to(followers);
		// Changes the first version byte from 2 to 1; from is expected to throw ClassCastException
		// rather than decode these bytes.
		otherVersion[4] = 1;
		try {
			converter.from(otherVersion);
			fail("a cached version other than 2.0.0 must not be read");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void blocksBytesCarryEachTimeAndExpireAfterFifteenDays() {
		BlocksConverter converter = new BlocksConverter();
		Blocks blocks = Blocks.forSource(SOURCE);
		blocks.add(Block.blockFor(SOURCE, new IdUser(21L), MillisecondsTime.time(1500000000123L)));
		byte[] bytes = converter.to(blocks);

		// version 1.0.0, 8-byte write time, source, count, then target and time of each block
		assertEquals(3 + 8 + 8 + 4 + 16, bytes.length);
		// Unlike the followers format, the version comes first here and the write time follows at
		// offset 3 as a long.
		assertArrayEquals(new byte[] { 1, 0, 0 }, Arrays.copyOfRange(bytes, 0, 3));
		Blocks read = converter.from(bytes);
		assertEquals(21L, read.get(0).target().userId().longValue());
		assertEquals(1500000000123L, read.get(0).time().timestamp().longValue());

		// Replaces the write time at offset 3 with one 16 days old, past the fifteen-day limit, so
		// the read returns null.
		ByteBuffer.wrap(bytes).putLong(3, System.currentTimeMillis() / 1000 - TimeUnit.DAYS.toSeconds(16));
		assertNull(converter.from(bytes));
	}

	@Test
	public void lastDigitStrategyIsManipulatedByJson() throws Exception {
		// Permits uids whose last digit is 1: 1919000101 ends in 1, 1919000102 does not.
		UidPermitByLastDigitStrategy strategy = new UidPermitByLastDigitStrategy(new int[] { 1 });
		assertTrue(strategy.permit(1919000101L));
		assertFalse(strategy.permit(1919000102L));
		// An Integer 1 is refused even though its last digit is 1, and so is the negative long -1.
		assertFalse(strategy.permit(Integer.valueOf(1)));
		assertFalse(strategy.permit(-1L));

		ManipulationResponse response = new ManipulationResponse();
		// A reset command replaces the permitted digits with the given list, and the response text
		// reports the new set; the first argument is passed as null.
		strategy.onManipulationReceived(null, new JsonParser().parse("{\"act\":\"reset\",\"digits\":[2,3]}"), response);
		assertEquals("reset digits to [2, 3]", response.getResponse());
		assertFalse(strategy.permit(1919000101L));
		assertTrue(strategy.permit(1919000103L));
		// del removes the listed digits, so after the reset to [2, 3] only 2 is left.
		strategy.onManipulationReceived(null, new JsonParser().parse("{\"act\":\"del\",\"digits\":[3]}"), response);
		assertArrayEquals(new int[] { 2 }, strategy.notifyCurrentlyPermittedDigits());
		try {
			// 10 is refused with IndexOutOfBoundsException instead of being ignored.
			strategy.expandPermittedDigits(new int[] { 10 });
			fail("10 is not a digit");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void percentageRosterAndTheirCombinations() {
		// At 10 percent, 1919000110 falls inside and 1919000111 falls outside.
		UidPermitByPercentageStrategy tenPercent = new UidPermitByPercentageStrategy(10);
		assertTrue(tenPercent.permit(1919000110L));
		assertFalse(tenPercent.permit(1919000111L));
		UidPermitByRosterStrategy roster = new UidPermitByRosterStrategy(Arrays.asList(1919000111L));
		assertTrue(roster.permit(1919000111L));

		// Parallel permits 1919000111 because the roster does; series refuses it because the
		// percentage strategy does not; parallel refuses 1919000112, which neither member permits.
		assertTrue(new ParallelUidPermitStrategies(tenPercent, roster).permit(1919000111L));
		assertFalse(new SeriesUidPermitStrategies(tenPercent, roster).permit(1919000111L));
		assertFalse(new ParallelUidPermitStrategies(tenPercent, roster).permit(1919000112L));
	}

	@Test
	public void tableSequenceIsTheOneBasedTableOfTheFollowerDaos() {
		// A follower DAO split over four tables; only its table naming is exercised here.
		FriendshipDaoStrategyImpl dao = new FriendshipDaoStrategyImpl("graph", "followers", "{TABLENAME}",
				new DaoStrategyConfig.Builder().split(true).tableCount(4).build(),
				Collections.singletonList(new JdbcTemplate()));
		// Rejects the uids whose table, counted from 1 among 4, is number 2.
		UidRejectByTableSequenceStrategy rejectTableTwo = new UidRejectByTableSequenceStrategy(Arrays.asList(2), 4);
		for (long uid = 1919000120L; uid < 1919000140L; uid++) {
			// Table sequence 2 matches the table with suffix 01, so the strategy counts tables
			// from one while the DAO's suffix counts from zero.
			boolean inTableTwo = dao.replaceSQLBasedOnSplit("{TABLENAME}", dao.cope(uid)).equals("graph.followers_01");
			assertEquals("uid " + uid, inTableTwo, rejectTableTwo.reject(uid));
		}
	}

	@Test
	public void registryFlattensSetsAndRefusesDuplicatesAndManipulatorsWithoutHelp() {
		GraphStrategyRegistry registry = new GraphStrategyRegistry();
		registry.addListener(new GraphStrategyListener());
		final UidPermitByLastDigitStrategy digits = new UidPermitByLastDigitStrategy(new int[] { 0 });
		// The set named followers is flattened: its read strategy is stored as .followers.read,
		// both as a strategy and as a manipulator.
		registry.add("followers", new StrategySet() {
			@Override
			public Map<String, Strategy> strategies() {
				return ImmutableMap.<String, Strategy>of("read", digits);
			}
		});
		assertEquals(digits, registry.get(".followers.read"));
		assertEquals(digits, registry.getManipulators().get(".followers.read"));
		try {
			// Adding a second strategy under a full name that is already taken throws
			// IllegalArgumentException.
			registry.add(".followers.read", new UidPermitByRosterStrategy(Collections.<Long>emptyList()));
			fail("a second strategy of one name");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A manipulator whose helpInfo is null is refused with NullPointerException when it is
			// added.
			registry.add("noHelp", new UidPermitByLastDigitStrategy(new int[] { 0 }) {
				@Override
				public String helpInfo() {
					return null;
				}
			});
			fail("a manipulator must give its help");
		} catch (NullPointerException expected) {
		}
	}
}
