/*
 * Chooses, for a user id, one Redis node from each of two configured node lists, and returns that
 * pair for both reads and writes. getHashNum turns the id into a number below consistNum, either
 * by parsing it as a long or by taking CRC32 over its bytes. getShardingIndex then reduces that
 * number modulo each list's size. Both node lists must be set before getReader or getWriter is
 * called, while the hash algorithm and consistNum are read again on every call.
 */
package cn.galvevio.api.user.storage.redis.sharding;

import cn.galvevio.api.commons.redis.jedis.JedisPort;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class UserActiveTagShardingSupport {

	private enum HASHALGS {
		NONE, CRC32, MD5, SHA1
	};

	/**
	 * CRC32 keeps running state between update calls, so each thread gets its own instance rather
	 * than sharing one across concurrent getHashNum calls.
	 */
	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
		@Override
		protected synchronized CRC32 initialValue() {
			return new CRC32();
		}
	};

	/**
	 * First modulus applied to the hash; with a node list larger than consistNum, indexes at or
	 * above consistNum are never chosen.
	 */
	private int consistNum = 1024;

	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}

	/**
	 * Names match case-insensitively; null or empty leaves the current algorithm unchanged, and
	 * any unknown name selects NONE.
	 */
	public void setHashAlg(String hashAlg) {
		if (hashAlg != null && hashAlg.length() > 0) {
			if (hashAlg.equalsIgnoreCase("crc32"))
				this.hashAlg = HASHALGS.CRC32;
			else if (hashAlg.equalsIgnoreCase("md5"))
				this.hashAlg = HASHALGS.MD5;
			else if (hashAlg.equalsIgnoreCase("sha1"))
				this.hashAlg = HASHALGS.SHA1;
			else
				this.hashAlg = HASHALGS.NONE;
		}
	}

	private HASHALGS hashAlg = HASHALGS.NONE;

	/**
	 * Both lists must be non-empty, because an empty list makes the modulo divide by zero and
	 * throw ArithmeticException.
	 */
	private List<JedisPort> firstNodes;

	private List<JedisPort> secondNodes;

	/**
	 * 返回uid在第一组和第二组节点中各自分片到的节点
	 */
	public List<JedisPort> getReader(String uid) {
		List<JedisPort> nodes = new ArrayList<JedisPort>();
		// Worked example with NONE and consistNum 1024: uid "5000" gives 5000 % 1024 = 904, and
		// with three first nodes 904 % 3 = 1, so the second entry is used.
		int firstIndex = getShardingIndex(uid, firstNodes);
		nodes.add(this.firstNodes.get(firstIndex));
		int secondIndex = getShardingIndex(uid, secondNodes);
		nodes.add(this.secondNodes.get(secondIndex));
		return nodes;
	}

	/**
	 * 与getReader相同
	 */
	public List<JedisPort> getWriter(String uid) {
		return getReader(uid);
	}

	public List<JedisPort> getFirstNodes() {
		return firstNodes;
	}

	public void setFirstNodes(List<JedisPort> firstNodes) {
		this.firstNodes = firstNodes;
	}

	public List<JedisPort> getSecondNodes() {
		return secondNodes;
	}

	public void setSecondNodes(List<JedisPort> secondNodes) {
		this.secondNodes = secondNodes;
	}

	/**
	 * 得到ShardingIndex
	 * 
	 * @param uid
	 * @param nodes
	 * @return
	 */
	private int getShardingIndex(String uid, List<JedisPort> nodes) {
		// 实现Sharding
		return this.getHashNum(uid) % nodes.size();
	}

	/**
	 * 按配置的hash算法计算key的hash，并对consistNum取模
	 * 
	 * @param key
	 * @return
	 */
	private int getHashNum(String key) {
		String keyStr = key;
		long md5Num;
		switch (this.hashAlg) {
		case NONE:
			// NONE requires the uid to be a decimal long; otherwise Long.parseLong throws
			// NumberFormatException.
			md5Num = Long.parseLong(keyStr) % consistNum;
			break;
		case CRC32:
			CRC32 crc32 = crc32Local.get();
			// The per-thread instance is reused, so it must be reset to drop the checksum of the
			// previous key.
			crc32.reset();
			// getBytes without a charset uses the platform default, so the index for non-ASCII ids
			// depends on that default.
			crc32.update(keyStr.getBytes());
			// getValue is an unsigned 32-bit value held in a long, so the remainder is
			// non-negative and below a positive consistNum, and the int cast at the end loses
			// nothing.
			md5Num = crc32.getValue() % consistNum;
			break;
		// MD5 and SHA1 can be selected through setHashAlg, but then every lookup throws here.
		case MD5:
			throw new IllegalArgumentException("hash alg not supported: "
					+ this.hashAlg);
		case SHA1:
			throw new IllegalArgumentException("hash alg not supported: "
					+ this.hashAlg);
		default:
			throw new IllegalArgumentException("hash alg error: "
					+ this.hashAlg);
		}
		return (int) md5Num;
	}
}
