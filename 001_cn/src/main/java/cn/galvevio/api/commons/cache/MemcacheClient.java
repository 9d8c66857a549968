/*
 * Declares the cache operations: plain and expiring set/add, append, single and batch reads, CAS
 * reads and checked writes through CasValue, delete, counters, and server address setters.
 */
package cn.galvevio.api.commons.cache;

import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

/**
 * memcached客户端：BinaryClient、XMCClient、VikaCacheClient等实现，业务代码只依赖这个接口。
 * expdate为null表示不过期。
 */
public interface MemcacheClient {

	boolean set(String key, Object value);

	boolean set(String key, Object value, Date expdate);

	boolean add(String key, Object value);

	boolean add(String key, Object value, Date expdate);

	boolean append(String key, Object value);

	Object get(String key);

	Map<String, Object> getMulti(String[] keys);

	/**
	 * Returns the value with its CAS token; pass it to setCas or cas for a write that fails if the
	 * entry changed meanwhile.
	 */
	CasValue<Object> gets(String key);

	Map<String, Object> getsMulti(String[] keys);

	boolean setCas(String key, CasValue<Object> value);

	boolean setCas(String key, CasValue<Object> value, Date expdate);

	boolean cas(String key, CasValue<Object> value);

	boolean cas(String key, CasValue<Object> value, Date expdate);

	boolean delete(String key);

	long incr(String key);

	long incr(String key, long inc);

	long decr(String key);

	long decr(String key, int inc);

	/**
	 * In VikaCacheClient, this only takes effect before init.
	 */
	void setServerPort(String serverPort);

	void setServerPortList(String[] serverPort);
}
