/*
 * Routes each uid access to the UnitMonitor for its use type and creates one monitor per type on
 * first use.
 */
package com.weibo.graph.util.Monitor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * bp Monitor
 * 
 *
 */
public class UseBaseMonitor {

	/**
	 * useType UnitMonitor map
	 */
	static ConcurrentHashMap<String, UnitMonitor> useBaseMap = new ConcurrentHashMap<String, UnitMonitor>(20);
	public static void statistic(long uid,String useType){
		UnitMonitor monitor = useBaseMap.get(useType);
		if(null == monitor){
			// The second check under the lock stops two threads from each building a monitor, with
			// its own scheduler thread, for the same type.
			synchronized(useBaseMap){
				monitor = useBaseMap.get(useType);
				if(null == monitor){
					monitor = new UnitMonitor(useType);
					useBaseMap.put(useType, monitor);
				}
			}
		}
		monitor.statistic(uid);
	    useBaseMap.put(useType, monitor);
	}
}
