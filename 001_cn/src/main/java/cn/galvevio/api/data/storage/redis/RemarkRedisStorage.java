/*
 * Stores string values as fields of Redis hashes spread across several servers. Each key is routed
 * through getHashNum to the first server whose contains accepts its bucket. A key is split into a
 * hash name from getFullSqlKey and a field from getBareKeySuffixWithoutSep, and get, set and
 * delete all use that pair. When readOnly is set, set reports false and delete reports true
 * without contacting Redis. setJedisPort must supply the servers before use and registers the
 * StatLog names the operations increment.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

/**
 * <pre>
 * RemarkRedisStorage.java
 * 评注的redis hash存储, key按hash路由到对应的server.
 * 可设置为只读.
 * </pre>
 */
public class RemarkRedisStorage<T> extends StorageAble<String> {
    public enum HASHALGS {
	NONE, CRC32, MD5, SHA1
    }

    private int consistNum = 1024;
    private List<JedisPort> servers;
    /**
     * Defaults to NONE, which routes by parsing the key part as a number.
     */
    private HASHALGS hashAlg = HASHALGS.NONE;
    /**
     * Per-thread checksum object, reset before each key is hashed.
     */
    private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
	@Override
	protected synchronized CRC32 initialValue() {
	    return new CRC32();
	}
    };
    private boolean readOnly = false;

    public boolean isAlive() {
	for (JedisPort server : servers) {
	    if (!server.isAlive()) {
		return false;
	    }
	}
	return true;
    }

    @Override
    public String get(String key) throws JedisException {
	StatLog.inc("remarkRedisStorage.get");
	try {
	    JedisPort server = getServer(key);
	    String hashkey = getFullSqlKey(key);
	    String field = getBareKeySuffixWithoutSep(key);
	    // Routing failures and Redis errors are logged below and yield null, which looks the same
	    // as a missing field.
	    return server.hget(hashkey, field);
	} catch (Exception e) {
	    ApiLogger.warn("get " + key + " error:" + e);
	}
	return null;
    }

    @Override
    public CasValue<String> getCas(String key) {
	return null;
    }

    @Override
    public Map<String, String> getMulti(String[] keys) throws JedisException {
	StatLog.inc("remarkRedisStorage.getmulti");
	try {
	    // 所有key都按第一个key的hash key和server读取
	    JedisPort server = getServer(keys[0]);
	    String hashkey = getFullSqlKey(keys[0]);
	    List<String> fields = new ArrayList<String>();
	    for (String key : keys) {
		fields.add(getBareKeySuffixWithoutSep(key));
	    }
	    // hmget answers positionally, so index i of ret matches index i of fields.
	    List<String> ret = server.hmget(hashkey, fields);
	    Map<String, String> result = new HashMap<String, String>();
	    for (int i = 0; i < fields.size(); i++) {
		// Results are keyed by the field suffix, not by the caller's full key; null values are
		// omitted.
		String key = fields.get(i);
		String value = ret.get(i);
		if (value != null) {
		    result.put(key, value);
		}
	    }
	    return result;
	} catch (Exception e) {
	    ApiLogger.warn("getMulti " + Arrays.toString(keys) + " error:" + e);
	}
	// Also reached when keys is empty, since keys[0] throws inside the try.
	return null;
    }

    public Map<String, String> getAll(String key) {
	StatLog.inc("remarkRedisStorage.hgetall");
	try {
	    JedisPort server = getServer(key);
	    // The key is hashed for routing, but hgetAll receives the key itself rather than its
	    // getFullSqlKey form.
	    return server.hgetAll(key);
	} catch (Exception e) {
	    ApiLogger.warn("getAll " + key + " error:" + e);
	}
	return null;
    }

    @Override
    public boolean set(String key, String value) throws JedisException {
	if (readOnly) {
	    return false;
	}
	// Blank values delete the field; this check comes after readOnly, so a blank write in
	// read-only mode returns false rather than delete's true.
	if (value == null || value.trim().length() <= 0) {
	    return this.delete(key);
	}
	StatLog.inc("remarkRedisStorage.set");
	JedisPort server = getServer(key);
	String hashkey = getFullSqlKey(key);
	String field = getBareKeySuffixWithoutSep(key);
	// Unlike get, routing and Redis errors here are not caught and reach the caller; any non-null
	// reply counts as success.
	Long rtn = server.hset(hashkey, field, value);
	return null != rtn;
    }

    @Override
    public boolean setCas(String key, CasValue<String> value) {
	return false;
    }

    @Override
    public boolean set(String key, String value, Date expdate) {
	// The expiry date is ignored and the write goes through the plain set.
	return this.set(key, value);
    }

    @Override
    public boolean setCas(String key, CasValue<String> value, Date expdate) {
	return false;
    }

    @Override
    public boolean delete(String key) throws JedisException {
	if (readOnly) {
	    // Read-only mode reports the delete as done without sending it.
	    return true;
	}
	StatLog.inc("remarkRedisStorage.del");
	JedisPort server = getServer(key);
	String hashkey = getFullSqlKey(key);
	String field = getBareKeySuffixWithoutSep(key);
	return server.hdel(hashkey, field);
    }

    /**
     * Returns the first matching server in list order; if none matches it throws
     * IllegalArgumentException.
     */
    private JedisPort getServer(String key) {
	int num = getHashNum(key);
	for (JedisPort server : servers) {
	    if (server.contains(num)) {
		return server;
	    }
	}
	throw new IllegalArgumentException("no server for key:" + key);
    }

    private int getHashNum(String key) {
	String str = getSqlKey(key);
	long mod = 0;
	switch (hashAlg) {
	case NONE:
	    // Example: with NONE and 1024 buckets, a key part of 2050 gives 2050 % 1024 = 2; the part
	    // must parse as a long.
	    mod = Long.parseLong(str) % consistNum;
	    break;
	case CRC32:
	    CRC32 crc32 = crc32Local.get();
	    crc32.reset();
	    crc32.update(str.getBytes());
	    mod = crc32.getValue() % consistNum;
	    break;
	// MD5 and SHA1 are accepted by setHashAlg but fail here when a key is routed.
	case MD5:
	    throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
	case SHA1:
	    throw new IllegalArgumentException("hash alg not supported: " + hashAlg);
	default:
	    throw new IllegalArgumentException("hash alg error: " + hashAlg);
	}
	return (int) mod;
    }

    public void setConsistNum(int num) {
	consistNum = num;
    }

    public int getConsistNum() {
	return consistNum;
    }

    public void setJedisPort(List<JedisPort> servers) {
	this.servers = servers;
	StatLog.registerVar("remarkRedisStorage.get");
	StatLog.registerVar("remarkRedisStorage.hgetall");
	StatLog.registerVar("remarkRedisStorage.getmulti");
	StatLog.registerVar("remarkRedisStorage.set");
	StatLog.registerVar("remarkRedisStorage.del");
    }


    /**
     * Null or empty input keeps the current algorithm; unknown names select NONE.
     */
    public void setHashAlg(String hashAlg) {
	if (hashAlg == null || hashAlg.length() <= 0) {
	    return;
	}
	if (hashAlg.equalsIgnoreCase("crc32")) {
	    this.hashAlg = HASHALGS.CRC32;
	}else if (hashAlg.equalsIgnoreCase("md5")) {
	    this.hashAlg = HASHALGS.MD5;
	} else if (hashAlg.equalsIgnoreCase("sha1")) {
	    this.hashAlg = HASHALGS.SHA1;
	}else {
	    this.hashAlg = HASHALGS.NONE;
	}
    }
    
    public void setReadOnly(boolean readOnly) {
	this.readOnly = readOnly;
    }

    //------------------for unit
    public static void main(String[] args) {
	// Built without servers or hash settings, so routing uses the default NONE and 1024 buckets.
	RemarkRedisStorage<String> rrs = new RemarkRedisStorage<String>();
	String key = "11.frmk.12";
	rrs.set(key, "test12");
	System.out.println(rrs.get(key));
    }
}
