/*
 * Counts accesses per uid in a static concurrent map, and turns each window into a ranking on one
 * scheduler thread that starts at class load and runs every 10 seconds. Each run keeps uids above
 * keyNum and clears the map so the next window starts empty. It then sorts busiest first, refills
 * hotUid with up to topNum leading uids, logs their counts and an average, and resets the per-run
 * totals. statistic may run on any thread; the ranking fields are written here only by the
 * scheduler task.
 */
package com.weibo.graph.util.Monitor;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BasePlatform Monitor Keep uid statistical of 10s<br>
 * if someone's access more than X times ,then get accurate monitor<br>
 * 
 */
public class Monitor {
	static AtomicInteger accessNum = new AtomicInteger(0);
	static int maxUserNum = 0;
	static int avgTime = 0;
	static int totalTime = 0;
	static int keyNum = 10;
	static int topNum = 30;// maxTop
	static ArrayList<UserCompare> userSortList = new ArrayList<UserCompare>(100);
	static ConcurrentHashMap<Long, AtomicInteger> hashMap = new ConcurrentHashMap<Long, AtomicInteger>(80000);
	static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	public static Set<Long>  hotUid=new HashSet<Long>();
	
	static {
		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {

				try {
					
					long begin = System.currentTimeMillis();
					Set<?> keys = hashMap.keySet();
					ApiLogger.info("collections size:"+keys.size()+"  accessNum:"+accessNum.intValue());
					Iterator<?> itr = keys.iterator();
					
					//Step1 HashMap<UID,useNum> change to List<UserCompare>
					while (itr.hasNext()) {
						Long key = (Long) itr.next();
						 AtomicInteger value =  hashMap.get(key);
						 // Only uids seen more than keyNum (10) times in the window are ranked.
						 if(value.intValue() > keyNum){//high visit users
						 userSortList.add(new UserCompare(key, value.intValue()));}
					}
					//Step2 clear cache
					hashMap.clear();
					//Step3 sort List<UserCompaire>
					Collections.sort(userSortList);
					//Step4 get sore statistical data
					hotUid.clear();
					// Example: on the first run topNum is 30 and 50 uids are ranked. 30 > 50 is
					// false and 50/3 is not over 100, so topNum = 20 + 30/3 = 30. With 303 or more
					// ranked uids it becomes 150.
					topNum = topNum > userSortList.size() ? userSortList.size():
						userSortList.size()/3 > 100 ?  150 : 20+(userSortList.size()-20)/3;
					for (int ii = 0; ii < userSortList.size(); ii++) {
					     hotUid.add(userSortList.get(ii).getUid());
						// maxUserNum keeps the highest leading count over all runs, not just this
						// one.
						if (ii == 0) {
							maxUserNum = maxUserNum < userSortList.get(ii).getUseNum() 
									? userSortList.get(ii).getUseNum() : maxUserNum;
						}
						ApiLogger.info("collections useNum:"+userSortList.get(ii).getUseNum() + 
								"| uid:"+userSortList.get(ii).getUid()+
								"| topNum:"+ii);
						totalTime += userSortList.get(ii).getUseNum();
						// The average is taken only when the list reaches topNum entries; shorter
						// lists end the loop without it.
						if (ii == topNum - 1) {
							avgTime = totalTime / topNum;
							ApiLogger.info("collections avgTime:"+avgTime +
									" | totalTime:"+totalTime +
									" | keyNum:"+keyNum);
							break;
						}
					}
					ApiLogger.info("collections topNum:"+topNum+
							"| userSortList:"+userSortList.size());
					totalTime = 0;
					userSortList.clear();
					long end = System.currentTimeMillis();
					ApiLogger.info("collections  cost:" + (end - begin) + 
								"| maxUserNum:"+maxUserNum);
				} catch (Exception ex) {
					ApiLogger.info("Monitor error:"+ex);
				}finally{
					totalTime = 0;
					userSortList.clear();
					accessNum.set(0);
				}
			}
		}, 0, 10, TimeUnit.SECONDS);
	}

	/**
	 * Counts one access for the given uid.
	 */
	public static void statistic(long uid) {
		try {
			accessNum.incrementAndGet();
			AtomicInteger num = hashMap.get(uid);
			if (null == num) {
				num = new AtomicInteger(1);
				// Whichever thread loses the putIfAbsent race increments the winner's counter, so
				// no access is lost.
				AtomicInteger existNum = hashMap.putIfAbsent(uid, num);
				if(existNum !=null){
					existNum.incrementAndGet();
				}
			} else {
				num.incrementAndGet();
			}
		} catch (Exception ex) {
			ApiLogger.info("statistic ex:"+ex);
		}
	}
}
