/*
 * Checks a set of shared utilities, one test each, through their public calls only: futures with
 * timeouts and defaults, bit-packed storage, hashing and Redis sharding, error codes, hit
 * counters, statistics log records, id and bit conversions, JSON wrapping and short-URL
 * formatting. Most tests run in memory; the sharding test writes to a local Redis and destroys its
 * servers in a finally block. The statistics test clears StatLogger's current record before,
 * between and after its calls, because that record is shared between calls.
 */
package com.weibo.api.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.redis.balancer.RedisConfig;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.weibo.api.MblogException;
import com.weibo.api.common.bit.BitField;
import com.weibo.api.common.bit.BitStorage;
import com.weibo.api.common.exception.AccountExcepFactor;
import com.weibo.api.common.exception.AccountExcepFactorV3;
import com.weibo.api.common.hash.HashProvider;
import com.weibo.api.common.jedis.JedisMSShardingSupport;
import com.weibo.api.common.shorturl.model.SinaUrlInfo;
import com.weibo.api.common.shorturl.service.SinaUrlInfoFormatter;
import com.weibo.api.common.thread.ThreadPoolHelper;
import com.weibo.api.common.thread.TraceFuture;
import com.weibo.api.common.util.CommonHitCounter;
import com.weibo.api.common.util.StatLoghelper;
import com.weibo.api.common.util.UserGraphUtils;
import com.weibo.api.common.util.json.JsonConvert;
import com.weibo.api.util.statlog.LogRecord;
import com.weibo.api.util.statlog.StatLogger;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 007's utilities (and 008's SinaUrlInfoFormatter), which nothing in the tree calls, through their
 * public calls as the README shows them.
 */
public class CommonUtilitiesTest {

	@Test
	public void joinCollectsFinishedTasksAndLeavesTheDefaultToLateOnes() {
		// The fast task returns at once. The slow one was given "late" as its default, which join
		// leaves in place because the two-second sleep outlasts the 500 ms wait.
		TraceFuture<String> fast = ThreadPoolHelper.submit("fast", 100, () -> "done");
		TraceFuture<String> slow = ThreadPoolHelper.submit("slow", 100, "late", () -> {
			Thread.sleep(2000);
			return "too late";
		});
		ThreadPoolHelper.join(500, fast, slow);
		assertEquals("done", fast.getResult());
		assertEquals("late", slow.getResult());
		// The call site recorded at submit is expected to start with the test class name, an
		// underscore and the submitting method's name.
		assertTrue(fast.getCallSite().startsWith(getClass().getName() + "_joinCollects"));
		// Interrupts the sleeping task so it does not keep running after the test.
		slow.cancel(true);
	}

	/** a storage of three fields in 25 bits */
	public static class Flags extends BitStorage {
		/**
		 * Bits 0-3 hold level (max 15), bit 4 holds verified and bits 5-24 hold count (max
		 * 1,048,575), 25 bits in all. 654321 fits in count.
		 */
		@BitField(offset = 0, length = 4)
		private int level;
		@BitField(offset = 4, length = 1)
		private boolean verified;
		@BitField(offset = 5, length = 20)
		private long count;

		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public boolean isVerified() { return verified; }
		public void setVerified(boolean verified) { this.verified = verified; }
		public long getCount() { return count; }
		public void setCount(long count) { this.count = count; }
	}

	@Test
	public void bitFieldsZipAndUnzipAndAnOverflowIsDropped() {
		Flags f = new Flags();
		f.setLevel(9);
		f.setVerified(true);
		f.setCount(654321);
		Flags back = new Flags();
		// zip packs the fields into bytes, and unzip on a fresh object restores them and returns
		// true.
		back.setValueBytes(f.zip());
		assertTrue(back.unzip());
		assertEquals(9, back.getLevel());
		assertTrue(back.isVerified());
		assertEquals(654321, back.getCount());
		// maxIntValueOf gives 2^4 - 1 = 15 for the 4-bit field and -1 for a name with no annotated
		// field.
		assertEquals(15, f.maxIntValueOf("level"));
		assertEquals(-1, f.maxIntValueOf("nothing"));

		// 16 needs a fifth bit. The test expects level to read back as 0 and count to stay intact,
		// rather than the extra bit spilling into the next field.
		f.setLevel(16);
		back.setValueBytes(f.zip());
		back.unzip();
		assertEquals(0, back.getLevel());
		assertEquals(654321, back.getCount());
	}

	@Test
	public void shardingHashesTheUidOntoAServerOfRedis() throws Exception {
		// NONE uses a numeric key as its own hash: 1500 % 1024 = 476. A non-numeric key yields
		// INVALID_HASH_VALUE.
		assertEquals(1500 % 1024, HashProvider.HashMethod.NONE.hash("1500", 1024));
		assertEquals(HashProvider.INVALID_HASH_VALUE, HashProvider.HashMethod.NONE.hash("abc", 1024));
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update("abc".getBytes("UTF-8"));
		// CRC32 must equal java.util.zip.CRC32 of the UTF-8 bytes, modulo the bucket count.
		assertEquals(crc.getValue() % 1024, HashProvider.HashMethod.CRC32.hash("abc", 1024));
		// The three-argument form returns one position per requested hash, each in [0, 1000).
		long[] positions = HashProvider.HashMethod.Murmur2_64A.hash("abc", 1000, 3);
		assertEquals(3, positions.length);
		for (long p : positions) {
			assertTrue(p >= 0 && p < 1000);
		}

		JedisMSServer a = server(), b = server();
		try {
			JedisMSShardingSupport sharding = new JedisMSShardingSupport();
			sharding.setServers(Arrays.asList(a, b));
			// The algorithm is chosen by name and can be changed on a live instance, as the switch
			// to crc32 below does.
			sharding.setHashAlg("none");
			// 1500 % 1024 = 476 -> server 0; 1025 % 1024 = 1 -> server 1
			assertSame(a, sharding.getServer("1500"));
			assertSame(b, sharding.getWriter("1025"));
			sharding.setHashAlg("crc32");
			// Under crc32 the chosen server is not fixed here, so the test only checks that
			// getReader for the same uid reads what getWriter wrote. Both servers use the same
			// Redis.
			String uid = "common.user." + System.nanoTime();
			String key = uid + ".ext";
			assertTrue(sharding.getWriter(uid).set(key, "v"));
			assertEquals("v", sharding.getReader(uid).get(key));
			// Removes the test key.
			sharding.getWriter(uid).del(key);
		} finally {
			// Called in finally so a failed assertion still tears both servers down.
			a.destroy();
			b.destroy();
		}
	}

	/**
	 * Builds a server with only a master config on the local Redis; init() runs before it is
	 * returned.
	 */
	private static JedisMSServer server() {
		RedisConfig config = new RedisConfig();
		config.setServer("127.0.0.1:6379");
		JedisMSServer server = new JedisMSServer();
		server.setMasterConfig(config);
		server.init();
		return server;
	}

	@Test
	public void accountErrorsCarryTheirModuleCodes() {
		// The exception keeps the factor it was built from.
		MblogException e = new MblogException(AccountExcepFactor.E_PHONE_HAS_USED);
		assertSame(AccountExcepFactor.E_PHONE_HAS_USED, e.getFactor());
		// The expected code is computed as 20000 + 11 * 100 + 2 = 21102. The V3 factor also
		// carries a separate v1 code, 40029, alongside 20000 + 4 * 100 + 2 = 20402.
		assertEquals(20000 + 11 * 100 + 2, AccountExcepFactor.E_PHONE_HAS_USED.getErrorCode());
		assertEquals(40029, AccountExcepFactorV3.E_WRONG_VERIFIER.getErrorCodeV1());
		assertEquals(20000 + 4 * 100 + 2, AccountExcepFactorV3.E_WRONG_VERIFIER.getErrorCode());
	}

	@Test
	public void hitCounterReportsAPeriodAndStartsTheNext() {
		CommonHitCounter counter = new CommonHitCounter("common");
		// Judged by the report, mark takes visits then hits: 10 + 5 = 15 visits and 7 + 1 = 8
		// hits.
		counter.mark(10, 7);
		counter.mark(5, 1);
		String report = counter.statisticsCount(System.currentTimeMillis(), Long.MAX_VALUE);
		assertTrue(report, report.startsWith("[CommonCounter-common]\thitCount:8\tvisitCount:15"));
		// A second report straight after shows zeros, so statisticsCount also resets the counts
		// for the next period.
		assertTrue(counter.statisticsCount(System.currentTimeMillis(), Long.MAX_VALUE).contains("hitCount:0\tvisitCount:0"));
	}

	@Test
	public void attentionLogFillsTheCurrentRecord() {
		StatLogger.clearCurrRecord();
		try {
			Map<String, Object> ext = new HashMap<String, Object>();
			ext.put("origin", "web");
			ext.put("object_types", "");
			// The test expects the empty object_types value to be left out and proxy_source to
			// appear as an empty string, though ext has none. The uid list is expected joined with
			// semicolons.
			LogRecord r = StatLoghelper.createAttentionLog(StatLoghelper.OpType.ACTIVE_ATTENTION, 5L,
					Arrays.asList(1L, 2L), null, ext);
			assertSame(StatLogger.getCurrRecord(), r);
			// ACTIVE_ATTENTION is recorded as op type 12.
			assertEquals(12, r.getOpType());
			assertEquals(Long.valueOf(5), r.getUid());
			assertEquals("1;2", r.getExtAttr().getAttr("uids"));
			assertEquals("web", r.getExtAttr().getAttr("origin"));
			assertEquals("", r.getExtAttr().getAttr("proxy_source"));
			assertNull(r.getExtAttr().getAttr("object_types"));

			StatLogger.clearCurrRecord();
			LogRecord none = StatLoghelper.createAttentionLog(StatLoghelper.OpType.PASSIVE_ATTENTION, 5L,
					Collections.emptyList(), null, ext);
			// An empty uid list leaves no uids attribute at all.
			assertNull(none.getExtAttr().getAttr("uids"));
		} finally {
			StatLogger.clearCurrRecord();
		}
	}

	@Test
	public void graphUtilsParseAndPackIds() {
		// Parsing keeps the input order and does not sort.
		assertArrayEquals(new long[] { 3, 1, 2 }, UserGraphUtils.parseStringToLongArr("3,1,2"));
		assertEquals(Arrays.asList(3L, 1L, 2L), UserGraphUtils.parseStringToLongList("3,1,2"));
		byte[] bytes = new byte[8];
		// long2bytes writes 8 bytes at the given offset, and bytes2long reads the same value back.
		UserGraphUtils.long2bytes(5370000000000001L, bytes, 0);
		assertEquals(5370000000000001L, UserGraphUtils.bytes2long(bytes, 0));
		BitSet bits = new BitSet();
		bits.set(0);
		// Bit 13 lies in the second byte, so the round trip covers more than one byte.
		bits.set(13);
		assertEquals(bits, UserGraphUtils.bytes2BitSet(UserGraphUtils.bitSet2Bytes(bits)));
		// md5Digest is expected to return the digest as 32 lowercase hex characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UserGraphUtils.md5Digest("abc".getBytes()));
	}

	@Test
	public void jsonConvertWrapsAnAnswerAndRefusesEmptyOrBadOnes() throws Exception {
		JsonConvert convert = new JsonConvert();
		JsonWrapper json = convert.convert("http://127.0.0.1/x", "a=1", "{\"id\":7,\"name\":\"n\"}");
		assertEquals("n", json.getString("name"));
		assertEquals(7, json.getLong("id"));
		// Both an empty body and malformed JSON must throw MblogException. fail throws an
		// AssertionError, which this catch does not take, so a missing exception fails the test.
		for (String bad : new String[] { "", "{not json" }) {
			try {
				convert.convert("http://127.0.0.1/x", "a=1", bad);
				fail(bad);
			} catch (MblogException expected) {
			}
		}
	}

	@Test
	public void shortUrlInfoIsFormattedAsJson() {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("ShortUrl", "http://t.example/abc");
		v.put("LongUrl", "http://example.com/news/1");
		v.put("Type", 7);
		v.put("Safe", true);
		v.put("Ext", "{\"title\":\"T\"}");
		v.put("CreateTime", 1500000000123L);
		v.put("TranscodeState", 0);
		// With Safe true the formatter takes the title from the Ext JSON and keeps the long URL.
		// It lists the raw Ext string as the one annotation and turns CreateTime into seconds:
		// 1500000000123 / 1000 = 1500000000.
		JSONObject safe = JSONObject.fromObject(SinaUrlInfoFormatter.formateSinaUrlToJson(urlInfo(v)));
		assertEquals("T", safe.getString("title"));
		assertEquals("http://example.com/news/1", safe.getString("url_long"));
		assertEquals("{\"title\":\"T\"}", safe.getJSONArray("annotations").getString(0));
		assertEquals(1500000000L, safe.getLong("last_modified"));

		v.put("Safe", false);
		// With Safe false the long URL is blanked, result is false and annotations are empty.
		JSONObject unsafe = JSONObject.fromObject(SinaUrlInfoFormatter.formateSinaUrlToJson(urlInfo(v)));
		assertEquals("", unsafe.getString("url_long"));
		assertFalse(unsafe.getBoolean("result"));
		assertEquals(0, unsafe.getJSONArray("annotations").size());
	}

	/** a SinaUrlInfo as the short URL service hands one in: the getters read the map */
	private static SinaUrlInfo urlInfo(final Map<String, Object> values) {
		return (SinaUrlInfo) Proxy.newProxyInstance(SinaUrlInfo.class.getClassLoader(), new Class<?>[] { SinaUrlInfo.class },
				(proxy, method, args) -> {
					// Getter names map to keys by dropping a leading get or is, so getShortUrl
					// reads "ShortUrl" and isSafe reads "Safe".
					String name = method.getName().replaceFirst("^(get|is)", "");
					Object value = values.get(name);
					// A null returned for a primitive getter would fail when the proxy unboxes it,
					// so false or 0 is returned instead.
					if (value == null && method.getReturnType().isPrimitive()) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : 0;
					}
					return value;
				});
	}
}
