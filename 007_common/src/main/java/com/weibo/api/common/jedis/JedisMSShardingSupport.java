/*
 * Picks one JedisMSServer for a uid by hashing the uid into consistNum buckets and taking that
 * bucket modulo the server count. Reads and writes resolve to the same server. setServers must be
 * called before any lookup, and setHashAlg chooses CRC32 or NONE.
 */
package com.weibo.api.common.jedis;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.common.hash.HashProvider;

import java.util.List;

/**
 * 进行Jedis分库
 * 
 * 指定每个库节点一致性Hash的数量，默认为{@code 1024}
 * 
 */
public class JedisMSShardingSupport {
	private int consistNum = 1024;
	private HashProvider.HashMethod hashAlg = HashProvider.HashMethod.NONE;
	private List<JedisMSServer> servers;

	public JedisMSServer getServer(String uid) {
		// For example, under NONE with consistNum 1024 and three servers, uid "2050" hashes to 2
		// and picks index 2. An empty list throws ArithmeticException from the remainder by zero.
		JedisMSServer server = servers.get(getShardingIndex(uid, servers));
		return server;
	}

	public JedisMSServer getReader(String uid) {
		return getServer(uid);
	}

	public JedisMSServer getWriter(String uid) {
		return getServer(uid);
	}

	private int getShardingIndex(String uid, List<JedisMSServer> servers) {
		// With NONE a non-numeric uid hashes to -1; a negative remainder is folded back into range.
		int index = getHashNum(uid) % servers.size();
		return index < 0 ? index + servers.size() : index;
	}

	private int getHashNum(String uid) {
		assert hashAlg != null;

		// The bucket is taken modulo consistNum first, so when there are more servers than
		// consistNum, the ones past that count are never chosen.
		return (int) this.hashAlg.hash(uid, consistNum);
	}

	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}

	public void setServers(List<JedisMSServer> servers) {
		this.servers = servers;
	}

	public void setHashAlg(String hashAlg) {
		// A null or empty name keeps the current algorithm, which starts as NONE.
		if (hashAlg == null || hashAlg.length() <= 0) {
			return;
		}

		if ("crc32".equalsIgnoreCase(hashAlg)) {
			this.hashAlg = HashProvider.HashMethod.CRC32;
		} else {
			// Any name other than crc32 falls back to NONE; only names other than none also log a
			// warning.
			if (!"none".equalsIgnoreCase(hashAlg)) {
				ApiLogger
						.warn(String
								.format("JedisHAShardingSupport not supported: %s hash alg, set hashAlg to default: HashMethod.NONE",
										hashAlg));
			}

			this.hashAlg = HashProvider.HashMethod.NONE;
		}
	}

}
