/*
 * Writes each message with rpush to the Redis list named writeKey on one of the rqWriters. Calls
 * without a listId rotate the starting queue through an atomic counter. Each failed queue is
 * logged and counted before the next is tried, and when all fail the write throws
 * IllegalStateException.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.redis.queue.RedisQueue;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import redis.clients.util.SafeEncoder;

/**
 * 以redis为队列的writer：队列writeKey是redis的list，消息追加在队尾（rpush），读的一方从队头取（lpop）。
 * 每条消息写入rqWriters中的一台，从下一台开始轮换，写失败的换下一台，都失败时抛出IllegalStateException。
 */
public class RqBaseWriter implements BaseWriter {

	protected String writeKey;
	protected List<RedisQueue> rqWriters;
	/**
	 * The counter is incremented before use, so the first rotating write starts at queue 1; with 2
	 * queues, writes start at 1, then 0, then 1.
	 */
	private final AtomicLong currentIndex = new AtomicLong(0);

	@Override
	public String getWriteKey() {
		return writeKey;
	}

	@Override
	public void writeMsg(String msg) {
		write(msg, currentIndex.incrementAndGet());
	}

	/**
	 * listId选择首先尝试的redis（取模）。
	 */
	@Override
	public void writeMsg(long listId, String msg) {
		write(msg, listId);
	}

	@Override
	public void writeMsg(byte[] msg) {
		write(msg, currentIndex.incrementAndGet());
	}

	@Override
	public void writeMsg(long listId, byte[] msg) {
		write(msg, listId);
	}

	@Override
	@Deprecated
	public void writeMsg2(String msg) {
		writeMsg(msg);
	}

	private void write(Object msg, long hashKey) {
		List<RedisQueue> writers = rqWriters;
		// A missing or empty list fails at once, before any queue is tried or any stat is counted.
		if (writers == null || writers.isEmpty()) {
			throw new IllegalStateException("Write rq false, no redis queue, key=" + writeKey + ", msg=" + msg);
		}
		for (int i = 0; i < writers.size(); i++) {
			// floorMod keeps the index within 0..size-1 even when hashKey + i is negative or has
			// wrapped past Long.MAX_VALUE.
			RedisQueue writer = writers.get((int) Math.floorMod(hashKey + i, (long) writers.size()));
			try {
				// A byte[] message needs the key as bytes for the binary rpush overload, and
				// SafeEncoder encodes the key as UTF-8. Any other message is cast to String, which
				// holds because only the writeMsg overloads call write.
				Long len = msg instanceof byte[] ? writer.rpush(SafeEncoder.encode(writeKey), (byte[]) msg)
						: writer.rpush(writeKey, (String) msg);
				// rpush returns the new length of the list. A null reply counts as a failure and
				// falls through to the next queue.
				if (len != null) {
					StatLog.inc("write_rq_" + writer.getServer() + "_" + writeKey);
					if (ApiLogger.isDebugEnabled()) {
						ApiLogger.debug("rq=" + writer.getServer() + ", key=" + writeKey + ", msg=" + msg);
					}
					return;
				}
			} catch (RuntimeException e) {
				ApiLogger.warn("save msg to one rq false [try next], key=" + writeKey + ", rq=" + writer.getServer()
						+ ", msg=" + msg, e);
			}
			// Reached both after a null reply and after a caught exception, so each failed attempt
			// is counted exactly once.
			StatLog.inc("err_write_rq_" + writer.getServer() + "_" + writeKey);
		}
		ApiLogger.error("Write rq false, key=" + writeKey + ", msg=" + msg);
		throw new IllegalStateException("Write rq false, key=" + writeKey + ", msg=" + msg);
	}

	public void setWriteKey(String writeKey) {
		this.writeKey = writeKey;
	}

	public void setRqWriters(List<RedisQueue> rqWriters) {
		this.rqWriters = rqWriters;
	}

	@Override
	public String toString() {
		return "RqBaseWriter[" + writeKey + "]";
	}
}
