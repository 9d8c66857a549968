package com.weibo.api.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.LongTextContentPBUtil;
import cn.galvevio.api.data.model.LongTextContent;
import cn.galvevio.api.data.service.ContentSliceStorageRPCService;
import cn.galvevio.api.data.service.ContentSliceStorageService;
import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.data.status.service.StatusLongTextContentService;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Long texts as status.xml joins them: slices by mid in MariaDB behind memcached, and the full text in
 * the file store stand-in behind memcached.
 */
public class LongTextStorageTest {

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
	 * Each run saves a different text, so a value left by an earlier run cannot pass. At three
	 * UTF-8 bytes a character, 3000 characters make about 9000 bytes.
	 */
	private static String longText(int length) {
		char[] text = new char[length];
		Arrays.fill(text, '长');
		return new String(text) + System.nanoTime();
	}

	@Test
	public void slicesByMid() throws Exception {
		ContentSliceStorageService slices = context.getBean("contentSliceStorageService", ContentSliceStorageService.class);
		// a 2019 id: ids issued from today's clock are above the 4500000000000000 the code takes as valid
		long mid = UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse("2019-05-01")) + 14;
		// Clears content left under this mid by an earlier run.
		slices.deleteContent(mid);
		String text = longText(3000);
		assertTrue(slices.saveContent(mid, text));
		assertEquals(text, slices.getContent(mid).getLongtext());

		// 9000 bytes of text in slices of 4096: the second slice is the encoded text from byte 4096 on
		byte[] pb = LongTextContentPBUtil.toPB(new LongTextContent(mid, text));
		assertArrayEquals(Arrays.copyOfRange(pb, 4096, 8192), slices.getOneSliceContent(mid, 2));
		// About 9000 bytes fill three slices of 4096, so slice 9 does not exist.
		assertNull(slices.getOneSliceContent(mid, 9));
	}

	@Test
	public void slicesReadFromTheDbOnceTheCacheEntryIsGone() throws Exception {
		ContentSliceStorageService slices = context.getBean("contentSliceStorageService", ContentSliceStorageService.class);
		@SuppressWarnings("unchecked")
		StorageAble<byte[]> cache = context.getBean("contentSliceCache", StorageAble.class);
		long base = UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse("2019-05-03"));
		// Three ids of one day: one saved everywhere, one saved only to the database, one never
		// saved.
		long saved = base + 14, dbOnly = base + 15, never = base + 16;
		// Database and cache are both cleared, so nothing from an earlier run answers.
		for (long mid : new long[] { saved, dbOnly, never }) {
			slices.deleteContent(mid);
			slices.deleteContentFromCache(mid);
		}
		String text = longText(1200);
		assertTrue(slices.saveContent(saved, text));
		String key = StorageAble.getCacheKey(saved, StorageAble.Type.content_slice_pb);

		// not set back: read from the slices, the cache stays empty
		slices.deleteContentFromCache(saved);
		assertEquals(text, slices.getContentNotSetBack(saved).getLongtext());
		assertNull(cache.get(key));
		// read from the slices and cached again, in the form saveContent caches
		assertEquals(text, slices.getContent(saved).getLongtext());
		assertArrayEquals(LongTextContentPBUtil.toPB(new LongTextContent(saved, text)), cache.get(key));

		slices.deleteContentFromCache(saved);
		Map<Long, LongTextContent> multi = slices.getMultiContent(new long[] { saved, never });
		// A mid without content is left out of the map.
		assertEquals(1, multi.size());
		assertEquals(text, multi.get(saved).getLongtext());

		// only in the db, in three slices
		String dbText = longText(3000);
		// 3000 characters need three slices, so the text is put back together across slices.
		assertTrue(slices.saveContentOnlyDB(dbOnly, dbText));
		assertEquals(dbText, slices.getContent(dbOnly).getLongtext());
		assertNull(slices.getContent(never));
	}

	@Test
	public void fullTextInFileStore() {
		StatusLongTextContentService longTexts = context.getBean("statusLongTextContentService", StatusLongTextContentService.class);
		String text = longText(500);
		String fid = longTexts.addStatusLongTextContent(text, null);
		assertNotNull(fid);
		assertEquals(text, longTexts.getStatusLongTextContent(fid, null));
		// not in the cache: read from the file store, and cached again
		MemcacheClient cache = context.getBean("statusMemcacheClient", MemcacheClient.class);
		String key = StorageAble.getCacheKey(fid, StorageAble.Type.content_longtext_status);
		cache.delete(key);
		assertEquals(text, longTexts.getStatusLongTextContent(fid, null));
		assertEquals(text, cache.get(key));
	}

	@Test
	public void slicesOverTheRpcBySwitch() throws Exception {
		ContentSliceStorageRPCService slices = context.getBean("contentSliceStorageRPCService", ContentSliceStorageRPCService.class);
		long mid = UuidHelper.getIdByDate(new SimpleDateFormat("yyyy-MM-dd").parse("2019-05-02")) + 14;
		String text = longText(100);
		slices.deleteContent(mid);
		assertTrue(slices.saveContent(mid, text));
		Switcher rpc = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher("feature.status.contentslice.rpc");
		// The switch is shared by the whole context. The finally below turns it off again so the
		// other tests read locally.
		rpc.setValue(true);
		try {
			assertEquals(text, slices.getContent(mid).getLongtext());
			// the RPC route: without the exported service the call fails, while the local one still answers
			context.getBean("contentSliceRPCExporter", Exporter.class).unexport();
			try {
				slices.getContent(mid);
				fail("no exported service, yet the RPC route answered");
			} catch (Exception expected) {
			}
		} finally {
			rpc.setValue(false);
		}
		// With the switch off, the local read answers even though the exporter is gone.
		assertEquals(text, slices.getContent(mid).getLongtext());
	}
}
