/*
 * Describes one cache server pool parsed from config: a namespace, master and slave server
 * strings, optional lists of L1 server strings, and the distribution and hash settings. Plain
 * setters fill it in. equals then decides whether a newly parsed pool differs from the cached one
 * by comparing every field except namespace, so two pools under different namespaces with the same
 * servers count as equal.
 */
package com.weibo.api.motan.client.memcache;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CacheServerPoolConf {

	private String namespace;
	private String master;
	private String slave;
	private List<String> masterL1s;
	private List<String> slaveL1s;
	private String distribution;
	private String hash;

	/**
	 * For each string field, two nulls count as equal because StringUtils.equals treats them so.
	 * The instanceof check lets a subclass instance equal this one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CacheServerPoolConf)) {
			return false;
		}
		CacheServerPoolConf pool = (CacheServerPoolConf) obj;
		if (!StringUtils.equals(this.master, pool.master)) {
			return false;
		}
		if (!StringUtils.equals(this.slave, pool.slave)) {
			return false;
		}
		if (!compare(this.masterL1s, pool.masterL1s)) {
			return false;
		}
		if (!compare(this.slaveL1s, pool.slaveL1s)) {
			return false;
		}
		if (!StringUtils.equals(this.distribution, pool.distribution)) {
			return false;
		}
		if (!StringUtils.equals(this.hash, pool.hash)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares element by element and is order-sensitive, so [a, b] and [b, a] differ. A null list
	 * differs from an empty one, while two nulls are equal through the identity check.
	 */
	private boolean compare(List<String> src, List<String> dest) {
		if (src == dest) {
			return true;
		}
		if ((src == null && dest != null) || (src != null && dest == null)) {
			return false;
		}
		if (src.size() != dest.size()) {
			return false;
		}
		for (int i = 0; i < src.size(); i++) {
			if (!StringUtils.equals(src.get(i), dest.get(i))) {
				return false;
			}
		}
		return true;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getSlave() {
		return slave;
	}

	public void setSlave(String slave) {
		this.slave = slave;
	}

	public List<String> getMasterL1s() {
		return masterL1s;
	}

	public void setMasterL1s(List<String> masterL1s) {
		this.masterL1s = masterL1s;
	}

	public List<String> getSlaveL1s() {
		return slaveL1s;
	}

	public void setSlaveL1s(List<String> slaveL1s) {
		this.slaveL1s = slaveL1s;
	}

	public String getDistribution() {
		return distribution;
	}

	public void setDistribution(String distribution) {
		this.distribution = distribution;
	}

	public String getHash() {
		return hash;
	}

	/**
	 * Distribution of one server string of this pool (master, slave or an L1 entry): the config
	 * sets it per pool, so every server of the pool has the pool's.
	 */
	public String getPoolDistribution(String server) {
		return distribution;
	}

	/** Hash of one server string of this pool: the pool's, as for {@link #getPoolDistribution}. */
	public String getPoolHash(String server) {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public String toString() {
		// Lists print through List.toString, for example [a:1, b:2], and null fields print as
		// null.
		StringBuilder builder = new StringBuilder();
		builder.append("namespace: ").append(this.namespace)
				.append(" master: ").append(this.master).append(" slave: ")
				.append(this.slave).append(" masterl1: ")
				.append(this.masterL1s).append(" slavel1s: ")
				.append(this.slaveL1s).append(" distribution: ")
				.append(this.distribution).append(" hash: ")
				.append(this.hash);
		return builder.toString();
	}
}
