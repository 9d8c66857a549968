/*
 * One-way startup flag shared by every thread in the process; once set it stays true, since no
 * method here clears it.
 */
package cn.galvevio.dm.processor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 私信队列处理的系统状态：初始化完成后才开始读队列。
 */
public class McqProcessor {

	private static final AtomicBoolean SYSTEM_INIT_SUCCESS = new AtomicBoolean(false);

	public static void setSystemInitSuccess() {
		SYSTEM_INIT_SUCCESS.set(true);
	}

	public static boolean isSystemInitSuccess() {
		return SYSTEM_INIT_SUCCESS.get();
	}
}
