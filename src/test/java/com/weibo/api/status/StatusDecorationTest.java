/*
 * Loads the status, count and ext XML contexts once. The long-text appkey is set as a system
 * property before that, so the context reads it. Each test takes one service bean, writes through
 * it and reads back. Writes that show up later are awaited in short sleep loops with a fixed
 * number of tries. Ids and uids all come from id(), so runs don't share keys.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.data.model.FeedUserCustomExtMetaVector;

import com.weibo.api.data.status.model.AdStatusData;
import com.weibo.api.favorite.service.StatusFavoriteService;
import com.weibo.api.status.service.StatusAdDataService;
import com.weibo.api.status.service.StatusContentTagService;
import com.weibo.api.status.service.StatusPhotoTagService;
import com.weibo.api.status.service.impl.FeedUserCustomExtMetaVectorService;
import com.weibo.api.status.service.impl.StatusDarwinTagFilmWhiteListServiceImpl;
import com.weibo.api.status.service.impl.StatusDarwinTagSongWhiteListServiceImpl;
import com.weibo.api.status.util.StatusLongTextContentUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Post decorations and the user-custom ext-meta vector as statusExt.xml joins them: photo tags in Redis; darwin and
 * hot-weibo tags in memcached, merged into statuses; status.xml's favourite states of a user, marked on statuses, and a
 * user's ad statuses with their effect counts, in Redis; the darwin tag white lists read from the list stand-in
 * (DarwinServer); the long-text appkey white list from the settings; interactions and free-control flags per user.
 */
public class StatusDecorationTest {

	/**
	 * Put into the whitelist property at start; the long-text test expects this key accepted and
	 * any other refused.
	 */
	private static final String LONG_TEXT_APPKEY = "longtext-test-app";

	private static ClassPathXmlApplicationContext context;

	/** ids of 2019 */
	private static long id() {
		// Each call gives a new multiple of 1000 above the base: a remainder of 5 gives
		// 4320000000005000.
		return 4320000000000000L + System.nanoTime() % 1000000000L * 1000;
	}

	@BeforeClass
	public static void start() {
		// the settings give no appkey; a system property overrides a setting
		System.setProperty("longtext.appkey.whitelist", LONG_TEXT_APPKEY);
		// Built after the property is set, so the override is already visible when the settings
		// are read.
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml",
				"statusCount.xml", "statusExt.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
		// Clears the property so later test classes in the same JVM don't inherit it.
		System.clearProperty("longtext.appkey.whitelist");
	}

	@Test
	public void photoTags() throws Exception {
		StatusPhotoTagService tags = context.getBean(StatusPhotoTagService.class);
		long mid = id();
		tags.tags(mid, new String[] { "pic1", "pic2" });
		Map<String, Integer> tagged = Collections.emptyMap();
		// The map starts empty, so this polls every 50 ms, at most 50 times (about 2.5 s), until
		// pic2 reads as tagged.
		for (int i = 0; i < 50 && !Integer.valueOf(1).equals(tagged.get("pic2")); i++) {
			Thread.sleep(50);
			tagged = tags.isTaged(mid, new String[] { "pic1", "pic2", "pic3" });
		}
		assertEquals(Integer.valueOf(1), tagged.get("pic1"));
		assertEquals(Integer.valueOf(1), tagged.get("pic2"));
		assertEquals(Integer.valueOf(0), tagged.get("pic3"));
		tags.deleteTags(mid, new String[] { "pic1" });
		// Repeats the batch read while pic1 still reads as tagged, stopping once the delete shows.
		for (int i = 0; i < 50 && Integer.valueOf(1).equals(tagged.get("pic1")); i++) {
			Thread.sleep(50);
			tagged = tags.allIsTaged(Collections.singletonMap(mid, new String[] { "pic1", "pic2" }));
		}
		// pictures without a tag are left out of the batch answer
		assertEquals(Collections.singletonMap("pic2", 1), tagged);
		// an invalid id is neither tagged nor read
		assertTrue(tags.isTaged(2999999999999999L, new String[] { "pic1" }).isEmpty());
	}

	@Test
	public void darwinAndHotWeiboTags() {
		StatusContentTagService tags = context.getBean(StatusContentTagService.class);
		long id = id();
		// The object id here is the same key the film white list test looks up.
		assertTrue(tags.setDarwinTags(id, "{\"results\":[{\"object_type\":\"movie\",\"object_id\":\"1022:100120190101\","
				+ "\"display_name\":\"a film\",\"bd_object_type\":\"movie\",\"weight\":0.5,\"obj_pos\":3}]}"));
		assertTrue(tags.setHotWeiboTags(id, "{\"results\":[{\"tagId\":\"t1\",\"tagType\":\"topic\",\"tagName\":\"hot\","
				+ "\"tagWeight\":0.8,\"tagSchema\":\"sinaweibo://t1\"}]}"));
		String darwin = tags.getDarwinTags(id);
		// The stored string is the failure message. obj_pos was sent as 3 but must read back as
		// 3.0, so the string isn't returned verbatim.
		assertTrue(darwin, darwin.contains("\"bd_object_type\":\"movie\"") && darwin.contains("\"obj_pos\":3.0"));
		assertTrue(tags.getHotWeiboTags(id).contains("\"tagId\":\"t1\""));

		Status status = new Status();
		status.id = id;
		// Fills darwinTags and hotWeiboTags on each status, matched by status.id.
		tags.aggregateDarwinAndHotWeiboTags(Arrays.asList(status));
		assertEquals("movie", status.darwinTags.get(0).getBdObjectType());
		assertEquals("hot", status.hotWeiboTags.get(0).getTagName());
		// deleting the darwin tags keeps the hot-weibo ones
		assertTrue(tags.deleteDarwinTags(id));
		// After deletion the getter answers an empty result object, not null.
		assertEquals("{\"result\":[]}", tags.getDarwinTags(id));
		assertTrue(tags.getHotWeiboTags(id).contains("\"tagId\":\"t1\""));
	}

	@Test
	public void favouriteStatesOfAUser() throws Exception {
		StatusFavoriteService favorites = context.getBean(StatusFavoriteService.class);
		// The uid is the clock value reduced below 10^9, plus one. dropped is the next id after
		// kept.
		long uid = id() % 1000000000L + 1, kept = id(), dropped = kept + 1;
		assertTrue(favorites.saveFavorite(uid, kept));
		assertTrue(favorites.saveFavorite(uid, dropped));
		assertTrue(favorites.deleteFavorite(uid, dropped));
		Status first = new Status(), second = new Status();
		first.id = kept;
		second.id = dropped;
		// second starts favourited, so the check proves the lookup clears the flag rather than
		// leaving it.
		second.favorited = true;
		// The future answers TRUE after setting each status's flag from the stored states.
		assertEquals(Boolean.TRUE, favorites.getStatusFavoriteStateFuture(uid, Arrays.asList(first, second)).get());
		assertTrue(first.favorited);
		assertFalse(second.favorited);
		// States sit in Redis under uid_statusId.sfs: 1 for favourited, 0 for a deleted favourite.
		JedisPort redis = context.getBean("statusBalancerRedis", JedisPort.class);
		assertEquals("1", redis.get(uid + "_" + kept + ".sfs"));
		assertEquals("0", redis.get(uid + "_" + dropped + ".sfs"));
		// no statuses, nothing looked up
		assertNull(favorites.getStatusFavoriteStateFuture(uid, Collections.<Status> emptyList()).get());
	}

	@Test
	public void adStatusesOfAUser() {
		StatusAdDataService ads = context.getBean(StatusAdDataService.class);
		long uid = id() % 1000000000L + 1, first = id(), second = first + 1;
		// After the ad type, the fields are: total interactions, total exposures, then pc, ios and
		// android interaction and exposure counts.
		assertTrue(ads.addAdStatus(new AdStatusData(first, "card", 1, 10, 1, 4, 0, 6, 0, 0), uid));
		// a later add of the same status adds its counts and keeps the first ad type
		assertTrue(ads.addAdStatus(new AdStatusData(first, "video", 2, 5, 0, 1, 2, 4, 0, 0), uid));
		assertTrue(ads.addAdStatus(new AdStatusData(second, "card", 0, 3, 0, 0, 0, 0, 0, 3), uid));
		// no ad data: refused
		assertFalse(ads.addAdStatus(null, uid));
		// The repeat add of first merged into it, so the user has two ad statuses, not three.
		assertEquals(2, ads.getUserAdStatusCount(uid));
		// Only ids with stored ad data come back; second + 1 was never added.
		assertEquals(new HashSet<Long>(Arrays.asList(first, second)), ads.exists(uid, new long[] { first, second, second + 1 }));
		// Summed field by field: interactions 1+2=3, exposures 10+5=15, pc 1+0 and 4+1, ios 0+2
		// and 6+4, android 0 and 0.
		assertEquals("{\"uid\":" + uid + ",\"effect_counts\":[{\"id\":" + first + ",\"ad_type\":\"card\","
				+ "\"total_interaction_count\":3,\"total_exposure_count\":15,\"device_distribution\":{\"pc_interaction_count\":1,"
				+ "\"pc_exposure_count\":5,\"ios_interaction_count\":2,\"ios_exposure_count\":10,\"android_interaction_count\":0,"
				+ "\"android_exposure_count\":0}}]}", ads.getStatusesAdDataJson(uid, new long[] { first }));
		// The last field given for second is its android exposure count, 3.
		assertEquals(3, ads.getStatusesAdData(new long[] { second }).get(second).getAndroid_exposure_count());
	}

	@Test
	public void darwinTagWhiteListsReadFromTheListServices() throws Exception {
		StatusDarwinTagFilmWhiteListServiceImpl films = context.getBean(StatusDarwinTagFilmWhiteListServiceImpl.class);
		StatusDarwinTagSongWhiteListServiceImpl songs = context.getBean(StatusDarwinTagSongWhiteListServiceImpl.class);
		// the first read comes 10 s after the start
		for (int i = 0; i < 150 && (films.getWhiteList().isEmpty() || songs.getWhiteList().isEmpty()); i++) {
			Thread.sleep(100);
		}
		// Both white lists are keyed by object id, and each entry carries the links and prices
		// read from the list.
		StatusDarwinTagFilmWhiteListServiceImpl.FilmBean film = films.getWhiteList().get("1022:100120190101");
		assertEquals("http://t.cn/film1", film.getTicketShortUrl());
		assertEquals("38", film.getAllCityPrice().get("shanghai"));
		assertEquals("http://t.cn/song1", songs.getWhiteList().get("1022:200120190101").getSellShortUrl());
	}

	@Test
	public void longTextAppkeyWhiteList() {
		// With the global switch off, the answer depends on the appkey white list. The finally
		// block turns it back on even when an assertion fails.
		StatusLongTextContentUtil.enableAllLongText.setValue(false);
		try {
			assertTrue(StatusLongTextContentUtil.isLongTextEnable(new SinaUser(), LONG_TEXT_APPKEY));
			assertFalse(StatusLongTextContentUtil.isLongTextEnable(new SinaUser(), "another-app"));
		} finally {
			StatusLongTextContentUtil.enableAllLongText.setValue(true);
		}
	}

	@Test
	public void userCustomExtMetaVector() throws Exception {
		FeedUserCustomExtMetaVectorService vectors = context.getBean(FeedUserCustomExtMetaVectorService.class);
		long uid = id() % 1000000000L + 1, other = uid + 1;
		vectors.save(uid, "{\"interactions\":[{\"interaction\":3,\"uid\":" + other + "}]}");
		// getFuture starts the read and getResult waits for its answer.
		FeedUserCustomExtMetaVector vector = vectors.getResult(vectors.getFuture(uid));
		assertEquals(3, vector.getInteraction(other));
		// a miss answers null and caches an empty vector
		assertNull(vectors.getFeedUserExtMetaVectors(other));
		// Keeps the first vector while the other uid still answers null, and swaps in the cached
		// empty vector once it is readable.
		for (int i = 0; i < 50 && vector.getUid() == uid; i++) {
			Thread.sleep(50);
			FeedUserCustomExtMetaVector empty = vectors.getFeedUserExtMetaVectors(other);
			vector = empty == null ? vector : empty;
		}
		// An empty vector may carry a null list or an empty one; either passes.
		assertTrue(vector.getList() == null || vector.getList().isEmpty());

		assertTrue(vectors.saveFreeControl(true, uid));
		// uid was saved as free-controlled and other never was, so they come back under enable and
		// disable.
		assertEquals("{\"enable\":[" + uid + "],\"disable\":[" + other + "]}", vectors.isFreeControl(uid, other));
		// The same check through the future pair: true for the saved uid, false for the other.
		assertTrue(vectors.handleIsFreeControlFuture(vectors.getIsFreeControlFuture(uid)));
		assertFalse(vectors.handleIsFreeControlFuture(vectors.getIsFreeControlFuture(other)));
	}
}
