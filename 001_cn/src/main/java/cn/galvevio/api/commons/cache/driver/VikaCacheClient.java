/*
 * Puts an xmemcached client behind MemcacheClient. Every operation first calls client(), which
 * builds the connection on first use through the synchronized init, and returns null after
 * destroy, after a failed lazy init or while the switcher is closed. Each operation maps that null
 * to its own empty result and passes library exceptions to onError. client, destroyed and switcher
 * are volatile: only init and destroy write them, under the lock, while operations read them
 * without it. Setters change only fields that init reads, so they must be called before the first
 * operation.
 */
package cn.galvevio.api.commons.cache.driver;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.GetsResponse;
import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedSessionLocator;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.impl.ArrayMemcachedSessionLocator;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.transcoders.SerializingTranscoder;

/**
 * 基于xmemcached（文本协议）的memcache客户端，也用来读写memcacheq。
 * <p>
 * 用法：new之后调用各setter，再调用init()建立连接（没有init时第一次读写会自动init），用完调用destroy()。
 * init之后再调用setter不生效。
 * <ul>
 * <li>serverPort：一个或多个"host:port"，以逗号、分号或空白分隔；</li>
 * <li>consistentHashEnable：多台服务器时用ketama一致性hash分布key，否则按hashingAlg取模
 * （0：String.hashCode，1、2：crc32（默认），3：同一致性hash）；</li>
 * <li>failover：一台服务器不可用时，它的key改由其余服务器承担；为false时这些key的请求直接失败，等它恢复；</li>
 * <li>compressEnable/compressThreshold：超过阈值（字节）的值压缩后保存；</li>
 * <li>primitiveAsString：String以外的简单类型（数字、布尔等）按字符串保存，读出为String，incr/decr需要这种格式；</li>
 * <li>sanitizeKeys：key按URL编码后发送（默认打开），可以含空格等memcache不接受的字符；</li>
 * <li>socketTimeOut：单个请求的超时；maxBusyTime：getMulti/getsMulti这类批量请求的超时（不小于socketTimeOut）；
 * socketConnectTimeOut：建立连接的超时；单位毫秒；</li>
 * <li>minSpareConnections/maxSpareConnections：每台服务器保持的NIO连接数为minSpareConnections
 * （至少1个，不超过maxSpareConnections，默认1）；</li>
 * <li>enableSwitcher：注册开关"feature.memcache." + serverPort（默认打开），关闭时不访问服务器：读返回null，写返回false；</li>
 * <li>doubleCheckWhenCreateSocket：init时确认每台服务器都已连上，没连上的记错误日志（断开的连接会在后台自动重连）。</li>
 * </ul>
 * 过期时间expdate按memcache的约定换算成秒：不超过30天时为相对时长，否则为绝对时间；null表示不过期。
 * 出错（超时、服务器不可用等）时记日志，读返回null（getMulti返回空Map），写返回false，incr/decr返回-1，不抛异常。
 */
public class VikaCacheClient implements MemcacheClient {

	/**
	 * The full switcher name also includes the raw serverPort string, so clients with the same
	 * address text share one switcher name.
	 */
	private static final String SWITCHER_PREFIX = "feature.memcache.";

	/** 取模分布使用的hash：String.hashCode */
	private static final int HASH_NATIVE = 0;
	/** 一致性hash */
	private static final int HASH_CONSISTENT = 3;

	private String serverPort;
	private boolean compressEnable = true;
	private int compressThreshold = 512;
	private boolean consistentHashEnable = false;
	/**
	 * Default 2 goes through sessionLocator to CRC32 modulo distribution.
	 */
	private int hashingAlg = 2;
	private boolean failover = true;
	private int maxBusyTime = 15000;
	private int minSpareConnections = 1;
	private int maxSpareConnections = 10;
	private boolean primitiveAsString = false;
	private boolean sanitizeKeys = true;
	private int socketConnectTimeOut = 5000;
	private int socketTimeOut = 5000;
	private boolean enableSwitcher = true;
	private boolean doubleCheckWhenCreateSocket = false;

	/**
	 * Operations copy this into a local before use, so a concurrent destroy cannot turn it null
	 * between the check and the call.
	 */
	private volatile MemcachedClient client;
	/**
	 * Once true it stays true: init then throws, client() returns null, and onError stops logging.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Stays null when enableSwitcher is false, and isSwitcherOpen then treats it as open.
	 */
	private volatile Switcher switcher;

	/**
	 * 按当前设置建立连接；已经init过时不再重复。serverPort为空时抛IllegalArgumentException，
	 * 连接不上的服务器不影响init，后台会自动重连。
	 */
	public synchronized void init() {
		// Makes repeated and concurrent lazy inits cheap: only the first caller builds a client.
		if (client != null) {
			return;
		}
		if (destroyed) {
			throw new IllegalStateException("VikaCacheClient already destroyed, serverPort=" + serverPort);
		}
		// Malformed entries throw IllegalArgumentException here, before any connection is
		// attempted.
		List<InetSocketAddress> addresses = parseAddresses(serverPort);
		if (addresses.isEmpty()) {
			throw new IllegalArgumentException("VikaCacheClient init error: serverPort is empty");
		}
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder(addresses);
		builder.setName("VikaCacheClient-" + serverPort);
		builder.setConnectionPoolSize(connectionPoolSize());
		builder.setConnectTimeout(socketConnectTimeOut);
		builder.setOpTimeout(socketTimeOut);
		// The library's failure mode is the inverse of failover: with it on, a down server's keys
		// fail instead of moving to other servers.
		builder.setFailureMode(!failover);
		builder.setSanitizeKeys(sanitizeKeys);
		builder.setSessionLocator(sessionLocator());
		SerializingTranscoder transcoder = new SerializingTranscoder();
		// When compression is off, a threshold of Integer.MAX_VALUE means no value is ever large
		// enough to compress.
		transcoder.setCompressionThreshold(compressEnable ? compressThreshold : Integer.MAX_VALUE);
		transcoder.setPrimitiveAsString(primitiveAsString);
		builder.setTranscoder(transcoder);
		MemcachedClient c;
		try {
			c = builder.build();
		} catch (IOException e) {
			throw new IllegalStateException("VikaCacheClient init error, serverPort=" + serverPort, e);
		}
		// the library merges gets of one key that are pending together and hands each the same
		// answer: wrong for a queue (memcacheq), where each get takes another message
		c.setOptimizeGet(false);
		// Registered open by default, before client is published, so readers never see a client
		// without its switcher.
		if (enableSwitcher) {
			switcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
					.registerSwitcher(SWITCHER_PREFIX + serverPort, true);
		}
		if (doubleCheckWhenCreateSocket) {
			Collection<InetSocketAddress> available = c.getAvailableServers();
			for (InetSocketAddress address : addresses) {
				if (!available.contains(address)) {
					ApiLogger.error("VikaCacheClient init: server not connected yet, server=" + address + ", serverPort="
							+ serverPort);
				}
			}
		}
		// Published last: a reader that sees this volatile write also sees the switcher set above.
		client = c;
		ApiLogger.info("VikaCacheClient init serverPort=" + serverPort + ", consistentHash=" + consistentHashEnable
				+ ", failover=" + failover + ", compress=" + compressEnable + "/" + compressThreshold
				+ ", primitiveAsString=" + primitiveAsString + ", connections=" + connectionPoolSize()
				+ ", timeout=" + socketTimeOut + "/" + maxBusyTime + "/" + socketConnectTimeOut);
	}

	/**
	 * 关闭连接，之后的读写都不再访问服务器。
	 */
	public synchronized void destroy() {
		// Set before client is cleared, so a client() call that then finds null returns instead of
		// re-initializing.
		destroyed = true;
		MemcachedClient c = client;
		client = null;
		if (c != null) {
			try {
				// A shutdown failure is only logged; the client stays cleared and destroyed.
				c.shutdown();
			} catch (IOException e) {
				ApiLogger.warn("VikaCacheClient destroy error, serverPort=" + serverPort, e);
			}
			ApiLogger.info("VikaCacheClient destroy serverPort=" + serverPort);
		}
	}

	/**
	 * 已init、没有destroy、开关打开并且至少连上一台服务器
	 */
	public boolean isAvailable() {
		MemcachedClient c = client;
		// Also false when no server is currently connected, even though reconnects may still
		// happen later.
		return c != null && !destroyed && !c.isShutdown() && isSwitcherOpen() && !c.getAvailableServers().isEmpty();
	}

	@Override
	public Object get(String key) {
		MemcachedClient c = client();
		if (c == null) {
			return null;
		}
		try {
			return c.get(key);
		} catch (Exception e) {
			onError("get", key, e);
			return null;
		}
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
		Map<String, Object> result = new HashMap<String, Object>();
		MemcachedClient c = client();
		// Returns an empty map without a server call for null or empty keys. Keys that are missing
		// or failed are absent from the result.
		if (c == null || keys == null || keys.length == 0) {
			return result;
		}
		try {
			// Batch reads use the longer busy timeout instead of the per-request one.
			Map<String, Object> values = c.get(Arrays.asList(keys), busyTimeout());
			if (values != null) {
				result.putAll(values);
			}
		} catch (Exception e) {
			// keys[0] is safe here because an empty array returned earlier.
			onError("getMulti", keys.length + " keys, first=" + keys[0], e);
		}
		return result;
	}

	@Override
	public CasValue<Object> gets(String key) {
		MemcachedClient c = client();
		if (c == null) {
			return null;
		}
		try {
			GetsResponse<Object> r = c.gets(key);
			// A miss returns null instead of a CasValue.
			return r == null ? null : new CasValue<Object>(r.getValue(), r.getCas());
		} catch (Exception e) {
			onError("gets", key, e);
			return null;
		}
	}

	/**
	 * 返回的Map中每个值是CasValue（值和它的casUnique），只含命中的key。
	 */
	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		Map<String, Object> result = new HashMap<String, Object>();
		MemcachedClient c = client();
		if (c == null || keys == null || keys.length == 0) {
			return result;
		}
		try {
			Map<String, GetsResponse<Object>> values = c.gets(Arrays.asList(keys), busyTimeout());
			if (values != null) {
				for (Map.Entry<String, GetsResponse<Object>> entry : values.entrySet()) {
					GetsResponse<Object> r = entry.getValue();
					if (r != null) {
						result.put(entry.getKey(), new CasValue<Object>(r.getValue(), r.getCas()));
					}
				}
			}
		} catch (Exception e) {
			onError("getsMulti", keys.length + " keys, first=" + keys[0], e);
		}
		return result;
	}

	@Override
	public boolean set(String key, Object value) {
		return set(key, value, null);
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		MemcachedClient c = client();
		if (c == null) {
			return false;
		}
		try {
			// The expiry is converted by toExp; a null date gives 0, which means no expiry.
			return c.set(key, toExp(expdate), value);
		} catch (Exception e) {
			onError("set", key, e);
			return false;
		}
	}

	@Override
	public boolean add(String key, Object value) {
		return add(key, value, null);
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		MemcachedClient c = client();
		if (c == null) {
			return false;
		}
		try {
			// Under memcache add semantics, this returns false if the key already exists.
			return c.add(key, toExp(expdate), value);
		} catch (Exception e) {
			onError("add", key, e);
			return false;
		}
	}

	/**
	 * 追加到已有值之后（按原始字节拼接，适用于字符串和byte[]）；key不存在时返回false。
	 */
	@Override
	public boolean append(String key, Object value) {
		MemcachedClient c = client();
		if (c == null) {
			return false;
		}
		try {
			// No expiry is passed; the existing entry keeps its own.
			return c.append(key, value);
		} catch (Exception e) {
			onError("append", key, e);
			return false;
		}
	}

	@Override
	public boolean setCas(String key, CasValue<Object> value) {
		return setCas(key, value, null);
	}

	/**
	 * value带casUnique时按cas写入（缓存中的值已被别人改过时返回false），没有casUnique时按set写入。
	 */
	@Override
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		// A null value writes nothing and returns false.
		if (value == null) {
			return false;
		}
		// Without a CAS token this is an unchecked overwrite through set.
		if (!value.hasCasUnique()) {
			return set(key, value.getValue(), expdate);
		}
		MemcachedClient c = client();
		if (c == null) {
			return false;
		}
		try {
			return c.cas(key, toExp(expdate), value.getValue(), value.getCasUnique());
		} catch (Exception e) {
			onError("cas", key, e);
			return false;
		}
	}

	@Override
	public boolean cas(String key, CasValue<Object> value) {
		// Both cas overloads are aliases for setCas.
		return setCas(key, value, null);
	}

	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		return setCas(key, value, expdate);
	}

	@Override
	public boolean delete(String key) {
		MemcachedClient c = client();
		if (c == null) {
			return false;
		}
		try {
			return c.delete(key);
		} catch (Exception e) {
			onError("delete", key, e);
			return false;
		}
	}

	@Override
	public long incr(String key) {
		return incr(key, 1L);
	}

	/**
	 * 值须为十进制数字字符串（primitiveAsString保存的数字或字符串）；返回加后的值，key不存在或出错时返回-1。
	 */
	@Override
	public long incr(String key, long inc) {
		return incrOrDecr(key, inc, true);
	}

	@Override
	public long decr(String key) {
		// Delegates to the int overload, which widens to long in incrOrDecr.
		return decr(key, 1);
	}

	/**
	 * 减到0为止；返回减后的值，key不存在或出错时返回-1。
	 */
	@Override
	public long decr(String key, int inc) {
		return incrOrDecr(key, inc, false);
	}

	private long incrOrDecr(String key, long delta, boolean incr) {
		MemcachedClient c = client();
		if (c == null) {
			return -1;
		}
		try {
			// xmemcached对不存在的key会先写入0再加减，这里先确认key存在，保持memcache"不存在不新建"的语义
			// （get与incr之间key被删除时仍会新建）
			if (c.get(key) == null) {
				return -1;
			}
			// The library call runs only for a key that existed at the get above.
			return incr ? c.incr(key, delta) : c.decr(key, delta);
		} catch (Exception e) {
			onError(incr ? "incr" : "decr", key, e);
			return -1;
		}
	}

	public String getServerPort() {
		return serverPort;
	}

	@Override
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		StringBuilder sb = new StringBuilder();
		// Joins entries with commas, which parseAddresses splits again. Example: ["a:1", "b:2"]
		// gives "a:1,b:2".
		for (String s : serverPort) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		this.serverPort = sb.toString();
	}

	public void setCompressEnable(boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public void setCompressThreshold(int compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public void setConsistentHashEnable(boolean consistentHashEnable) {
		this.consistentHashEnable = consistentHashEnable;
	}

	/**
	 * 取模分布的hash：0为String.hashCode，1、2为crc32，3为一致性hash
	 */
	public void setHashingAlg(int hashingAlg) {
		// sessionLocator maps 0 to String.hashCode and 3 to ketama. Any other value, not only 1
		// and 2, gets CRC32.
		this.hashingAlg = hashingAlg;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public void setMaxBusyTime(int maxBusyTime) {
		this.maxBusyTime = maxBusyTime;
	}

	public void setMinSpareConnections(int minSpareConnections) {
		this.minSpareConnections = minSpareConnections;
	}

	public void setMaxSpareConnections(int maxSpareConnections) {
		this.maxSpareConnections = maxSpareConnections;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public void setSanitizeKeys(boolean sanitizeKeys) {
		this.sanitizeKeys = sanitizeKeys;
	}

	public void setSocketConnectTimeOut(int socketConnectTimeOut) {
		this.socketConnectTimeOut = socketConnectTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public void setEnableSwitcher(boolean enableSwitcher) {
		this.enableSwitcher = enableSwitcher;
	}

	public void setDoubleCheckWhenCreateSocket(boolean doubleCheckWhenCreateSocket) {
		this.doubleCheckWhenCreateSocket = doubleCheckWhenCreateSocket;
	}

	@Override
	public String toString() {
		return "VikaCacheClient[" + serverPort + "]";
	}

	/**
	 * 可用的连接：没有init时先init；destroy之后或开关关闭时返回null
	 */
	private MemcachedClient client() {
		// Reads the volatile field once, so the null check and the return use the same instance.
		MemcachedClient c = client;
		if (c == null) {
			if (destroyed) {
				return null;
			}
			try {
				// init is synchronized, so only one thread builds the client; the rest find it set
				// and return.
				init();
			} catch (RuntimeException e) {
				// A failed lazy init is logged and treated like an unavailable server. The next
				// call tries init again.
				ApiLogger.error("VikaCacheClient lazy init error, serverPort=" + serverPort, e);
				return null;
			}
			c = client;
		}
		// A closed switcher hides the client without destroying it; reopening it restores access.
		return isSwitcherOpen() ? c : null;
	}

	private boolean isSwitcherOpen() {
		Switcher s = switcher;
		return s == null || s.isOpen();
	}

	private void onError(String op, String key, Exception e) {
		// Restores the interrupt flag that catching InterruptedException cleared, so the caller's
		// thread still sees it.
		if (e instanceof InterruptedException) {
			Thread.currentThread().interrupt();
		}
		if (destroyed) {
			// destroy时正在进行的请求
			return;
		}
		// Timeouts log only the message, with no stack trace; other errors log the full exception.
		if (e instanceof TimeoutException) {
			ApiLogger.warn("VikaCacheClient " + op + " timeout, serverPort=" + serverPort + ", key=" + key + ", "
					+ e.getMessage());
		} else {
			ApiLogger.warn("VikaCacheClient " + op + " error, serverPort=" + serverPort + ", key=" + key, e);
		}
	}

	private long busyTimeout() {
		// Example: socketTimeOut 5000 with maxBusyTime 3000 gives 5000, so a batch call never gets
		// less time than a single call.
		return Math.max(socketTimeOut, maxBusyTime);
	}

	private int connectionPoolSize() {
		// Example: min 0 gives 1, and min 20 with max 10 gives 10. A max of 0 or less sets no cap,
		// so min 20 stays 20.
		int size = Math.max(1, minSpareConnections);
		if (maxSpareConnections > 0 && size > maxSpareConnections) {
			size = maxSpareConnections;
		}
		return size;
	}

	private MemcachedSessionLocator sessionLocator() {
		// Either flag selects ketama; hashingAlg is ignored whenever consistentHashEnable is true.
		if (consistentHashEnable || hashingAlg == HASH_CONSISTENT) {
			return new KetamaMemcachedSessionLocator();
		}
		return new ArrayMemcachedSessionLocator(hashingAlg == HASH_NATIVE ? HashAlgorithm.NATIVE_HASH
				: HashAlgorithm.CRC32_HASH);
	}

	/**
	 * 过期时间换算成memcache的秒数：相对时长不超过30天，更大的值是绝对时间（unix秒）
	 */
	private static int toExp(Date expdate) {
		// A null, zero or negative date gives 0, which means no expiry.
		if (expdate == null || expdate.getTime() <= 0) {
			return 0;
		}
		long seconds = expdate.getTime() / 1000;
		// A date within the first second after the epoch would round to 0 (no expiry), so it is
		// bumped to 1. Example: Date(999) gives 1.
		if (seconds == 0) {
			return 1;
		}
		// Clamps dates beyond the int range of seconds to Integer.MAX_VALUE.
		return seconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) seconds;
	}

	private static List<InetSocketAddress> parseAddresses(String serverPort) {
		List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
		if (serverPort == null) {
			return list;
		}
		// Splits on runs of commas, semicolons and whitespace. The trim avoids a leading empty
		// token from leading spaces.
		for (String s : serverPort.trim().split("[,;\\s]+")) {
			// A leading comma or semicolon still gives an empty first token, which is skipped.
			if (s.length() == 0) {
				continue;
			}
			// Uses the last colon, so only the final segment is the port. Example: "h:11211" gives
			// host "h" and port 11211.
			int i = s.lastIndexOf(':');
			// A missing host (":11211") or port ("h:") is rejected. A non-numeric port throws
			// NumberFormatException from parseInt below.
			if (i <= 0 || i == s.length() - 1) {
				throw new IllegalArgumentException("VikaCacheClient invalid serverPort: " + serverPort);
			}
			list.add(new InetSocketAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1))));
		}
		return list;
	}
}
