/*
 * Ranks uid accesses for one use type. Each instance has its own count map, sort list and single
 * scheduler thread; the constructor starts the thread, which runs every 20 seconds after a 5
 * second delay. Each run ranks uids counted more than keyNum (3) times, clears the map, logs
 * counts up to topNum with their average, and then shrinks topNum toward the list size. maxUserNum
 * is static, so the task of every instance writes one shared peak.
 */
package com.weibo.graph.util.Monitor;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BasePlatform Monitor Keep uid statistical of 20s per use type<br>
 * if someone's access more than X times ,then get accurate monitor<br>
 * 
 */
public class UnitMonitor {
	static int maxUserNum = 0;
	static int Hilimit = 20;
	static int keyNum = 3;// access count threshold
	/**
	 * avgTime, totalTime and topNum belong to each instance and are touched only by that
	 * instance's task.
	 */
	private int avgTime = 0;
	private int totalTime = 0;
	private int topNum = 10;// maxTop

	private String useType;

	private ArrayList<UserCompare> userSortList = new ArrayList<UserCompare>(100);
	private ConcurrentHashMap<Long, AtomicInteger> hashMap = new ConcurrentHashMap<Long, AtomicInteger>(20000);
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	public UnitMonitor(String type) {
		useType = type;
		// Counting windows start at construction.
		startMonitor();
	}

	private void startMonitor() {
		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {

				try {
					
					long begin = System.currentTimeMillis();
					Set<?> keys = hashMap.keySet();
					ApiLogger.info("useType:" + useType + " num:" + keys.size());
					Iterator<?> itr = keys.iterator();

					// Step1 HashMap<UID,useNum> change to List<UserCompare>
					while (itr.hasNext()) {
						Long key = (Long) itr.next();
						AtomicInteger value = hashMap.get(key);
						if (value.intValue() > keyNum) {// high visit users
							userSortList.add(new UserCompare(key, value.intValue()));
						}
					}
					// Step2 clear cache
					hashMap.clear();
					// Step3 sort List<UserCompaire>
					Collections.sort(userSortList);
					// Step4 get sore statistical data
					for (int ii = 0; ii < userSortList.size(); ii++) {

						if (ii == 0) {
							maxUserNum = maxUserNum < userSortList.get(ii).getUseNum() ? userSortList.get(ii)
									.getUseNum() : maxUserNum;
						}
						ApiLogger.info("collections useNum:" + userSortList.get(ii).getUseNum() + "| uid:"
								+ userSortList.get(ii).getUid() + "| topNum:" + topNum);
						totalTime = totalTime + userSortList.get(ii).getUseNum();
						if (ii == topNum - 1) {
							avgTime = totalTime / topNum;
							ApiLogger.info("collections avgTime:" + avgTime + " | totalTime:" + totalTime
									+ " | keyNum:" + keyNum + " |type:" + useType);
							break;
						}
					}
					// topNum only shrinks: it is capped at the list size, then raised back to at
					// least 5. Example: 10 with 4 ranked uids becomes 4, then 5. With 30 ranked
					// uids it stays 10. Once it is 5 it never exceeds 5 again.
					topNum = topNum > userSortList.size() ? userSortList.size() : topNum;

					if (topNum <= 5) {
						topNum = 5;
					}
					ApiLogger.info("collections topNum:" + topNum + "| userSortList:" + userSortList.size());
					totalTime = 0;
					userSortList.clear();
					long end = System.currentTimeMillis();
					ApiLogger.info("collections  cost:" + (end - begin) + "| maxUserNum:" + maxUserNum);
				} catch (Exception ex) {
					ApiLogger.info("ex:" + ex);
				} finally {
					totalTime = 0;
					userSortList.clear();
				}
			}
		}, 5, 20, TimeUnit.SECONDS);
	}

	/**
	 * Counts one access for the given uid.
	 */
	public void statistic(long uid) {
		// Creates a counter at zero on a first sighting, increments it, then stores it back under
		// the uid.
		AtomicInteger num = hashMap.get(uid) == null ? new AtomicInteger(0) : hashMap.get(uid);
		num.incrementAndGet();
		hashMap.put(uid, num);
	}
}
