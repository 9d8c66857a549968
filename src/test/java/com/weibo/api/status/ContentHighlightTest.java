/*
 * Loads the resource and status Spring files once and tests two services whose data lives in
 * Redis. Each test writes entries through its service, reloads the in-memory dictionary with
 * refreshDicFromRedis and only then asserts lookups. Because the lookups read the reloaded copy,
 * the refresh has to come between the writes and the checks. The finally blocks remove every entry
 * a test added, even when an assertion fails.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.data.model.UveResultItem;
import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import com.weibo.api.status.service.impl.FeedStructureWhiteListService;
import com.weibo.api.status.service.impl.StatusContentHighlightService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Content highlight as status.xml joins it: a word put into the Redis dictionary through the service
 * is matched in the statuses that hold it, once the dictionary is read again; the feed structure white
 * lists kept the same way (key 0.fswl).
 */
public class ContentHighlightTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Fills only the id, the text and an author with an id; all other Status fields stay at their
	 * defaults.
	 */
	private static Status status(long id, String text) {
		Status status = new Status();
		status.id = id;
		status.text = text;
		status.author = new SinaUser();
		status.author.id = 1999000014L;
		return status;
	}

	@Test
	public void highlightsDictionaryWords() {
		StatusContentHighlightService service = context.getBean(StatusContentHighlightService.class);
		// The suffix is below 100000 and makes the word differ between runs, e.g. "高亮" + 4271
		// gives "高亮4271".
		String word = "高亮" + System.nanoTime() % 100000;
		HighlightWord highlightWord = new HighlightWord();
		highlightWord.setWord(word);
		// The start is set one minute before now, in epoch seconds, so it has already passed when
		// highlight runs.
		highlightWord.setStart((int) (System.currentTimeMillis() / 1000) - 60);
		try {
			assertTrue(service.addHighlightWord(highlightWord));
			// Without this reload, highlight would match against the dictionary as it was before
			// the add.
			service.refreshDicFromRedis();

			UveResultItem item = service.highlight(2999000014L,
					Arrays.asList(status(1L, "今天" + word + "上线了"), status(2L, "没有那个词")));
			// The map is keyed by status id: status 1 contains the word, while status 2 must have
			// no entry at all.
			Map<Long, List<String>> words = item.getHighlightWordsToIncrease();
			assertEquals(Collections.singletonList(word), words.get(1L));
			assertFalse(words.containsKey(2L));
			// a viewer who is not logged in (no uid) gets the same highlights
			assertEquals(Collections.singletonList(word), service.highlight(null,
					Arrays.asList(status(1L, "今天" + word + "上线了"))).getHighlightWordsToIncrease().get(1L));
		} finally {
			service.removeHighlightWord(word, null, true);
		}
	}

	@Test
	public void structureWhiteListsOfFeedsAndUsers() {
		FeedStructureWhiteListService service = context.getBean(FeedStructureWhiteListService.class);
		// The feed id is 4320000000000000 plus (nanoTime mod 10^9) times 1000, plus 27; a
		// remainder of 5 gives 4320000000005027. The uid stays fixed.
		long mid = 4320000000000000L + System.nanoTime() % 1000000000L * 1000 + 27, uid = 1827000101L;
		try {
			assertTrue(service.addWhiteList(FeedStructureWhiteListService.WhitelistType.FEED.getType(), new long[] { mid }));
			assertTrue(service.addWhiteList(FeedStructureWhiteListService.WhitelistType.USER.getType(), new long[] { uid }));
			// a type that is neither feed (0) nor user (1) is left out of both lists
			assertTrue(service.addWhiteList(7, new long[] { mid + 1 }));
			// The stored value has to exist under "0.fswl" before the refresh reads it back.
			assertNotNull(context.getBean("statusRedis", JedisPort.class).get("0.fswl".getBytes()));
			service.refreshDicFromRedis();

			assertTrue(service.isWhiteFeed(mid));
			assertTrue(service.isWhiteUser(uid));
			// mid + 1 was added only under type 7, so it must not count as a white feed.
			assertFalse(service.isWhiteFeed(mid + 1));
		} finally {
			// Each removal mirrors one add, type 7 included.
			service.removeWhiteList(FeedStructureWhiteListService.WhitelistType.FEED.getType(), new long[] { mid });
			service.removeWhiteList(FeedStructureWhiteListService.WhitelistType.USER.getType(), new long[] { uid });
			service.removeWhiteList(7, new long[] { mid + 1 });
		}
	}
}
