/*
 * Keeps, for each fromUid, a Redis hash from target user ids to gid byte blobs. The hash key is
 * the fromUid string as given, and the shard comes from crc32 of the parsed long's decimal form
 * modulo consistNum. So "007" and "7" reach the same server but use different keys. fromUid must
 * parse as a long. Redis failures are logged and come back as false or null.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.exceptions.JedisException;

public class GroupSourceRedisCache {

	private int consistNum;
	
	private List<JedisPort> servers;

	/**
	 * Returns true whatever hmset replies, and false only on JedisException. A
	 * NumberFormatException from parsing is not caught and reaches the caller.
	 */
	public boolean setGroupSources(String fromUid,Map<byte[], byte[]> toUidMap) {

		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			server.hmset(fromUid, toUidMap);
			
			return true;

		} catch (JedisException e) {

			ApiLogger.warn("addGroupSource fromUid=" + fromUid + ", error:" + e);

		}

		return false;
	}
	
	public boolean setGroupSource(String fromUid,String toUid,byte[] gids) {
		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			server.hset(fromUid, toUid, gids);

			return true;

		} catch (JedisException e) {

			ApiLogger.warn("addGroupSource fromUid=" + fromUid + ", error:" + e);

		}

		return false;
	}
	
	/**
	 * Returns hdel's own result, or false on JedisException.
	 */
	public boolean delGroupSource(String fromUid,String toUid) {
		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			return server.hdel(fromUid, toUid);

		} catch (JedisException e) {

			ApiLogger.warn("delGroupSource fromUid=" + fromUid + ", toUid="
					+ toUid + ", error:" + e);
		}
		return false;
	}
	
	public byte[] getGroupSource(String fromUid,String toUid) {
		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			return server.hget(Util.toBytes(fromUid), Util.toBytes(toUid));

		} catch (JedisException e) {

			ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid="
					+ toUid + ", error:" + e);

			return null;

		}
	}
	
	/**
	 * HMGET replies in the order of toUids, with null for each missing field.
	 */
	public List<byte[]> getGroupSource(String fromUid, byte[]... toUids) {
		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			return server.hmget(Util.toBytes(fromUid), toUids);

		} catch (JedisException e) {

			ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid="
					+ toUids + ", error:" + e);

			return null;

		}
	}
	
	/**
	 * The catch of Exception also covers a NumberFormatException, so a bad fromUid gives null
	 * here, unlike the other methods.
	 */
	public Map<byte[], byte[]> getGroupSource(String fromUid) {
		try {
			JedisPort server = getServer(Long.parseLong(fromUid));

			return server.hgetAll(Util.toBytes(fromUid));

		} catch (JedisException e) {

			ApiLogger.warn("getGroupSource fromUid=" + fromUid + " error:" + e);

			return null;

		} catch (Exception ex) {

			ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", error:" + ex);

			return null;
		}
	}
	
	public int getConsistNum() {
		return consistNum;
	}

	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}

	public void setServers(List<JedisPort> servers) {
		this.servers = servers;
	}

	private JedisPort getServer(long uid) {
		return this.servers.get(getServerNum(uid));
	}

	private int getServerNum(long uid) {
		return Util.crc32(Long.valueOf(uid).toString().getBytes())
				% consistNum;
	}

	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		this.consistNum = servers.size();
	}

	public boolean isAlive() {
		for (JedisPort port : servers) {
			if (!port.isAlive()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Prints the 8 big-endian bytes of a sample long as signed decimals run together. The first
	 * pass uses offset 56, the most significant byte.
	 */
	public static void main(String[] args) {
		long id = 1234567890L;
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((id >> offset) & 0xff);
		}
		for (int i = 0; i < byteNum.length; i++) {
			System.out.print(byteNum[i]);
		}
	}
}
