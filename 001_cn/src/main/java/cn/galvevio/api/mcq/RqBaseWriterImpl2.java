/*
 * Adds a check of whether a key exists in any of the inherited rqWriters queues.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.redis.queue.RedisQueue;

public class RqBaseWriterImpl2 extends RqBaseWriter{

	/**
	 * Returns true at the first queue holding the key's bytes; with no queues it returns false.
	 */
	public boolean exsit(String key) {
		for(RedisQueue w : rqWriters) {
			if(w.exist(key.getBytes())) {
				return true;
			}
		}
		return false;
	}
	
}
