/*
 * Fronts a primary list of Redis servers with optional groups of L1 cache servers for long-set
 * keys, choosing servers by the numeric prefix before the first dot in the key. Reads pick one L1
 * group in round-robin order, hash the key to one server in it and return a hit. On a miss they
 * read the primary server and copy the full set back into that L1 server. Writes and deletes go to
 * the primary server, set its expiry, then delete the key from the matching server in every L1
 * group, so later reads refill from the primary. Both lists are injected by setters; the primary
 * list must be set before any call.
 */
package cn.galvevio.api.commons.redis.jedis;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import com.google.common.primitives.Longs;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import redis.clients.jedis.exceptions.JedisException;

public class JedisL1Template {

	/**
	 * Primary servers; every read miss and every write resolves its target here via getServer.
	 */
	private List<JedisPort> servers;

	/**
	 * Optional L1 groups; each inner list is a complete set of cache servers, and one key maps to
	 * one server per group. Null or empty disables the L1 path entirely.
	 */
	private List<List<JedisPort>> l1Servers;


	/**
	 * A null from the L1 server counts as a miss. On fallback the whole primary set is written
	 * into the same L1 server picked above, with no expiry set here. A JedisException from the
	 * primary read or the push-back is logged; result stays null if the primary read failed, or
	 * holds the primary value if only the push-back failed.
	 */
	public Set<Long> lsgetall(String key) {
		Set<Long> result = null;
		List<JedisPort> oneL1 = null;
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) {
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lsgetall(key);
					if (result != null) {
						return result;
					}
				}
			}
		}
		// Reached on an L1 miss or when no L1 server applies; in the latter case l1Server stays
		// null, which skips the push-back.
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			try {
				result = haServer.lsgetall(key);
				if (result != null && l1Server != null) {
					l1Server.lsset(key, Longs.toArray(result));
				}
			} catch (JedisException e) {
				ApiLogger.warn("Redis lsgetall push back exception", e);
			}
		}
		return result;
	}
	/**
	 * Unlike lsgetall, L1 is refilled with the whole set through a second primary call, not with
	 * the membership answer, and gets a 20-second expiry. A JedisException from the primary
	 * lsmexists itself is not caught here.
	 */
	public Set<Long> lsmexists(String key, long... values) {
		Set<Long> result = null;
		List<JedisPort> oneL1 = null;
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) {
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lsmexists(key, values);
					if (result != null) {
						ApiLogger.info("L1 lsmexists key:" + key);
						return result;
					}
				}
			}
		}
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			result = haServer.lsmexists(key, values);
			if (result != null && l1Server != null) {
				try {
					Set<Long> temp = haServer.lsgetall(key);
					if (temp != null) {
						ApiLogger.info("L1 lsset key:" + key + " result:" + temp);
						l1Server.lsset(key, Longs.toArray(temp));
						l1Server.expire(key, 20);
					}
				} catch (JedisException e) {
					ApiLogger.warn("Redis lsmexists push back exception", e);
				}
			}
		}
		return result;
	}
	/**
	 * -1 is the not-found sentinel on both tiers: any other L1 value is returned directly, and -1
	 * from the primary is returned without refilling L1.
	 */
	public int lslen(String key) {
		int result = -1;
		List<JedisPort> oneL1 = null;
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) {
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lslen(key);
					if (result != -1) {
						return result;
					}
				}
			}
		}
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			result = haServer.lslen(key);
			if (result != -1 && l1Server != null) {
				try {
					Set<Long> temp = haServer.lsgetall(key);
					if (temp != null) {
						l1Server.lsset(key, Longs.toArray(temp));
					}
				} catch (JedisException e) {
					ApiLogger.warn("Redis lslen push back exception", e);
				}
			}
		}
		return result;
	}

	/**
	 * Adds values on the primary and sets the expiry only when the add reports true, then
	 * invalidates the key in every L1 group whatever the outcome, so a failed write still clears
	 * L1.
	 */
	public boolean lsput(String key, long[] values, int expireSeconds) {
		JedisPort haServer = getServer(key, servers);
		// Starts false, so if the write throws the method reports failure.
		Boolean success = false;
		try {
			success = haServer.lsput(key, values);
			if (success != null && success) {
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSPUT exception", e);
		}
		if (l1Servers != null && l1Servers.size() > 0) {
			// The loop variable shadows the servers field: here it is one L1 group, not the
			// primary list.
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return success != null && success;
	}

	/**
	 * Same write-then-invalidate order as lsput, but replaces the set; an exception is swallowed
	 * without logging and yields false.
	 */
	public boolean lsset(String key, long[] values, int expireSeconds) {
		JedisPort haServer = getServer(key, servers);
		Boolean success = false;
		try {
			success = haServer.lsset(key, values);
			if (success != null && success) {
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			success = false;
		}
		if (l1Servers != null && l1Servers.size() > 0) {
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return success != null && success;
	}

	/**
	 * Removes values on the primary, then invalidates L1 exactly like lsput.
	 */
	public boolean lsdel(String key, long[] values, int expireSeconds) {
		JedisPort haServer = getServer(key, servers);
		try {
			Boolean success = haServer.lsdel(key, values);
			if (success != null && success) {
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSDEL exception", e);
		}
		if (l1Servers != null && l1Servers.size() > 0) {
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return true;
	}

	/**
	 * Deletes the key on the primary and on the matching server of each L1 group; a primary
	 * exception is logged and the L1 deletes still run.
	 */
	public boolean hdelAll(String key) {
		JedisPort haServer = getServer(key, servers);
		try {
			haServer.hdelAll(key);
		} catch (JedisException e) {
			ApiLogger.info("Redis Command HDELALL exception", e);
		}
		if (l1Servers != null && l1Servers.size() > 0) {
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return true;
	}

	/**
	 * Writes to the one server of the given group the key hashes to; true only when the write
	 * reports true, after the expiry is set. False for an empty group, a false or null reply, or a
	 * JedisException.
	 */
	private boolean lsset(String key, long[] values, List<JedisPort> servers, int expireSeconds) {
		if (servers == null || servers.size() <= 0) {
			return false;
		}
		JedisPort server = getServer(key, servers);
		try {
			Boolean success = server.lsset(key, values);
			if (success != null && success) {
				server.expire(key, expireSeconds);
				return true;
			}
			return false;
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSSET For L1 exception", e);
			return false;
		}
	}

	/**
	 * Same contract as the group lsset above, adding values instead of replacing the set.
	 */
	private boolean lsput(String key, long[] values, List<JedisPort> servers, int expireSeconds) {
		if (servers == null || servers.size() <= 0) {
			return false;
		}
		JedisPort server = getServer(key, servers);
		try {
			Boolean success = server.lsput(key, values);
			if (success != null && success) {
				server.expire(key, expireSeconds);
				return true;
			}
			return false;
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSPUT For L1 exception", e);
			return false;
		}
	}

	/**
	 * Same contract again, removing values from the set.
	 */
	private boolean lsdel(String key, long[] values, List<JedisPort> servers, int expireSeconds) {
		if (servers == null || servers.size() <= 0) {
			return false;
		}
		JedisPort server = getServer(key, servers);
		try {
			Boolean success = server.lsdel(key, values);
			if (success != null && success) {
				server.expire(key, expireSeconds);
				return true;
			}
			return false;
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSDEL For L1 exception", e);
			return false;
		}
	}

	/**
	 * Invalidation step used by every public write: false for a null or empty group or on a
	 * JedisException, otherwise whatever the server's hdelAll reports.
	 */
	private boolean hdelAll(String key, List<JedisPort> servers) {
		if (servers == null || servers.size() <= 0) {
			return false;
		}
		JedisPort server = getServer(key, servers);
		try {
			boolean done = server.hdelAll(key);
			return done;
		} catch (JedisException e) {
			ApiLogger.info("Redis Command HDELALL For L1 exception", e);
			return false;
		}
	}

	/**
	 * Shared by all threads; atomic increments give each call its own counter value for picking a
	 * group.
	 */
	AtomicInteger point = new AtomicInteger(0);
	// round-robin over the L1 server groups
	private List<JedisPort> chooseOneL1() {
		int index=point.incrementAndGet();
		// Resetting past one billion keeps the counter from reaching Integer.MAX_VALUE and
		// wrapping negative.
		if(index>1000000000) point.set(0);
		int len =l1Servers.size();
		// Example: with 3 groups and counter value 7, 7 % 3 = 1 picks the second group.
		index=index%len;
		if(index >= len){
			return null;
		}
		return l1Servers.get(index);
	}

	/**
	 * Keys with no dot, or whose prefix converts to 0 or less, get null. Example: key 123.fans
	 * uses prefix 123 to choose one of service.size() servers.
	 */
	private JedisPort getServer(String key, List<JedisPort> service) {
		long prefix = getPrefixKey(key);
		if (prefix > 0) {
			return service.get(getServerNum(prefix, service.size()));
		}
		return null;
	}

	private long getPrefixKey(String key) {
		long prefix = 0;
		if (key == null || "".equals(key))
			return prefix;
		// Only the text before the first dot counts, so 123.a.b and 123.c land on the same server;
		// the 0L passed to convertLong is the fallback for that text.
		int index = key.indexOf(".");
		if (index > -1)
			prefix = Util.convertLong(key.substring(0, index), 0L);
		return prefix;
	}

	/**
	 * Deterministic for a given list size: the same uid always hits the same index, but changing
	 * the list size remaps keys.
	 */
	private int getServerNum(long uid, int consistNum) {
		return Util.crc32(Long.toString(uid).getBytes()) % consistNum;
	}
	public void setServers(List<JedisPort> servers) {
		this.servers = servers;
	}

	public void setL1Servers(List<List<JedisPort>> l1Servers) {
		this.l1Servers = l1Servers;
	}
}
