/*
 * Wraps a Jedis Transaction behind JedisTransaction, forwarding each call unchanged so commands
 * queue on the wrapped transaction.
 */
package cn.galvevio.api.commons.redis.jedis;

import redis.clients.jedis.Transaction;

public class JedisTransactionAdapterImpl implements JedisTransaction {
	/**
	 * This class only queues commands on it; it never executes or discards the transaction.
	 */
	Transaction transaction;

	public JedisTransactionAdapterImpl(Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public void del(String... keys) {
		this.transaction.del(keys);
	}

	@Override
	public void rpush(String key, String... strings) {
		this.transaction.rpush(key, strings);
	}

	@Override
	public void expire(String key, int seconds) {
		this.transaction.expire(key, seconds);
	}

	@Override
	public void sadd(String key, String member) {
		this.transaction.sadd(key, member);
	}

}
