/*
 * Makes daemon threads with numbered names.
 */
package com.weibo.api.harmonia.switcher.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建守护线程的线程工厂，开关管理的后台线程不阻止JVM退出
 */
public class DaemonThreadFactory implements ThreadFactory {

    /**
     * Static, so each factory instance takes the next pool number. The first factory names threads
     * harmonia-switcher-1-1, harmonia-switcher-1-2, and a second factory starts at
     * harmonia-switcher-2-1.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix = "harmonia-switcher-" + POOL_NUMBER.getAndIncrement() + "-";

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }

}
