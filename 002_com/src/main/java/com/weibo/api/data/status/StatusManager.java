/*
 * Holds a process-wide status debug switch; each of the two methods flips it atomically, and only
 * from the opposite state.
 */
package com.weibo.api.data.status;

import cn.galvevio.api.mcq.McqBaseManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class StatusManager extends McqBaseManager {
	
	public static AtomicBoolean statusDebug = new AtomicBoolean(false);
	
	public static void enableStatusDebug(){
		statusDebug.compareAndSet(false, true);
	}
	
	public static void disableStatusDebug(){
		statusDebug.compareAndSet(true, false);
	}
	
}
