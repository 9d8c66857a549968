package cn.galvevio.api.util;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;

import java.sql.Date;

/**
 * Marks keys in the cache to find repeats within expiryPeriod seconds, which defaults to 600.
 */
public class RepeatDetector {
	private long expiryPeriod = 600; 
	private VikaCacheClient cacheStorage;
	
	/**
	 * 设置过期时间.
	 * 
	 * @param expiryPeriod 失效秒数
	 */
	public void setExpiryPeriod(long expiryPeriod) {
		this.expiryPeriod = expiryPeriod;
	}

	public void setCacheStorage(VikaCacheClient cacheStorage) {
		this.cacheStorage = cacheStorage;
	}

	/**
	 * 检查是否重复, 检查的key会被标记.
	 * 如果存在key,表示上次设置后,这次应该是重复的.否则不是.
	 * 
	 * @param key 检查key
	 * @return 是否重复的
	 */
	public boolean isRepeat(String key) {
		long time = System.currentTimeMillis();
		// The time plus the thread id makes the value unique to this call, so a later read can
		// tell whether this call wrote it.
		String value = String.valueOf(time + "."
			+ Thread.currentThread().getId());
		
		// Passes the period as a Date of expiryPeriod seconds after the epoch, for example 600
		// gives 600000 ms.
		Date expiryDate = new Date(expiryPeriod * 1000L);
		boolean repeat = !cacheStorage.add(key, value, expiryDate);;
		if (repeat) {
			// add failed: re-read the key and treat it as a false repeat when it is missing or holds our own value
			String value2 = (String) cacheStorage.get(key);
			if (value2 == null || value2.equals(value)) {
				repeat = false;
				ApiLogger.warn("repeat detector: false repeat for key: " + key);
			}
		}
		return repeat;
	}
	
	/**
	 * 删除检查重复标志
	 * 
	 * @param key 检查key
	 * @return 是否删除成功.
	 */
	public boolean delRepeatSign(String key) {
		return cacheStorage.delete(key);
	}

	public static void main(String[] args) {
		
	}

}
