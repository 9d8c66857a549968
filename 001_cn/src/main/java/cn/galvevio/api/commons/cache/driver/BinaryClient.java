/*
 * Implements MemcacheClient over the spymemcached MemcachedClient, which setServerPort must create
 * before any method that reaches the server. Writes turn the asynchronous Future into a boolean by
 * waiting on it, and any exception becomes false. A Date expiry is passed as whole epoch seconds,
 * with null mapping to 0. CAS writes without a cas id fall back to a plain set.
 */
package cn.galvevio.api.commons.cache.driver;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.norvanor.memcached.CasValue;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.CASResponse;
import net.spy.memcached.CASValue;
import net.spy.memcached.ConnectionFactory;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class BinaryClient implements MemcacheClient {
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * This field is null until setServerPort succeeds.
	 */
	MemcachedClient client;

	@Override
	public boolean set(String key, Object value) {
		Future<Boolean> f = client.set(key, 0, value);
		try {
			// The wait lasts at most 5 seconds. On timeout or failure, the pending operation is
			// cancelled without interrupting it and false is returned.
			return f.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			f.cancel(false);
			return false;
		}
	}
	
	@Override
	public boolean setCas(String key, CasValue<Object> value) {
		Object v2 = value.getValue();
		// Without a cas id, the value is written unconditionally.
		if (!value.hasCasUnique())
			return set(key, v2);
		long casId = value.getCasUnique();
		CASResponse r = client.cas(key, casId, v2);
		// Only OK counts as success. A value changed since gets, or a missing key, gives false.
		return r == CASResponse.OK;
	}
	@Override
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		Object v2 = value.getValue();
		if (!value.hasCasUnique())
			return set(key, v2, expdate);
		long casId = value.getCasUnique();
		// The expiry passed is the Date as epoch seconds;
		// null means no expiry.
		CASResponse r = client.cas(key, casId, expdate == null ? 0 : (int) (expdate.getTime() / 1000), v2, client.getTranscoder());
		return r == CASResponse.OK;
	}
	@Override
	public boolean cas(String key, CasValue<Object> value) {		
		return setCas(key, value);
	}

	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		return setCas(key, value, expdate);
	}

	@Override
	public boolean delete(String key) {
		// Waits for the async delete and reports whether the key existed and was removed.
		try {
			return client.delete(key).get();
		} catch (Exception e) {
			log.warn("delete exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public Object get(String key) {
		return client.get(key);
	}

	@Override
	public void setServerPort(String serverPort) {
		// Any value of the binary property, even an empty one, selects the binary protocol; only
		// its absence gives the default one.
		String binary = System.getProperty("binary");

		try {
			if (binary != null) {
				ConnectionFactory cf = new BinaryConnectionFactory();
				client = new MemcachedClient(cf, AddrUtil.getAddresses(serverPort));
			} else
				client = new MemcachedClient(AddrUtil.getAddresses(serverPort));
		} catch (IOException e) {
			// On failure the client field keeps its previous value.
			e.printStackTrace();
		}
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		// Integer division truncates, so an expiry of 90,500 ms becomes 90 seconds.
		Future<Boolean> r = client.set(key, expdate == null ? 0 : (int) (expdate.getTime() / 1000), value);
		try {
			// Unlike the two-argument set, this waits with no time limit.
			return r.get();
		} catch (Exception e) {
			log.warn("set exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean add(String key, Object value) {
		// The add succeeds only when the key is absent; an existing key gives false.
		Future<Boolean> r = client.add(key, 0, value);
		try {
			return r.get();
		} catch (Exception e) {
			log.warn("add exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		Future<Boolean> r = client.add(key, expdate == null ? 0 : (int) (expdate.getTime() / 1000), value);
		try {
			return r.get();
		} catch (Exception e) {
			log.warn("add exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
		return client.getBulk(keys);
	}

	@Override
	public boolean append(String key, Object value) {
		// The append is queued and not awaited, so the returned false says nothing about its
		// outcome.
		client.append(0, key, value);
		return false;
	}	
	
	@Override
	public CasValue<Object> gets(String key) {
		CasValue<Object> rs = null;
		CASValue<Object> cv = client.gets(key);
		// A missing key leaves rs null.
		if (cv!=null){
			rs = new CasValue<Object>(cv.getValue(),cv.getCas());
		}
		return rs;
	}

	@Override
	public long decr(String key) {
		return 0;
	}

	@Override
	public long decr(String key, int inc) {
		return 0;
	}

	@Override
	public long incr(String key) {
		return 0;
	}

	@Override
	public long incr(String key, long inc) {
		return 0;
	}

	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		Map<String, Object> rs =null;
		return rs;
	}	
}
