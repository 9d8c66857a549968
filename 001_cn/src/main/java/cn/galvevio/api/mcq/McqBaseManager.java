/*
 * One process-wide switch, shared by all queue readers through a static AtomicBoolean that starts
 * as true.
 */
package cn.galvevio.api.mcq;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 队列读取的全局开关：IS_ALL_READ为false时各读线程暂停读消息（线程不退出），置回true后继续。
 */
public class McqBaseManager {

	public static final AtomicBoolean IS_ALL_READ = new AtomicBoolean(true);

}
