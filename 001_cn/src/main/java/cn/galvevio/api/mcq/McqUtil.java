/*
 * Shared by queue reader threads, which block in waitForInit on a one-shot latch until Spring
 * delivers ContextRefreshedEvent to this bean; after that, every call returns at once. safeSleep
 * and waitForInit both restore the interrupt flag instead of throwing, so readers learn of an
 * interruption only through that flag.
 */
package cn.galvevio.api.mcq;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 队列读线程的公用工具：线程编号、休眠和等待系统初始化完成。
 * <p>
 * 系统初始化完成指Spring上下文刷新完成：本类作为bean声明在上下文里（module/applicationContextMqProc.xml），
 * 收到ContextRefreshedEvent时放行所有在waitForInit里等待的读线程。
 */
public class McqUtil implements ApplicationListener<ContextRefreshedEvent> {

	/** 读线程编号，进程内递增，用在线程名里 */
	public static final AtomicInteger processorId = new AtomicInteger(0);

	/**
	 * The count is one, so the first refresh event opens the latch for good, and a CountDownLatch
	 * cannot be closed again.
	 */
	private static final CountDownLatch systemInit = new CountDownLatch(1);

	/**
	 * 休眠millis毫秒；被中断时提前返回并保留线程的中断标志，读循环据此退出。
	 */
	public static void safeSleep(int millis) {
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 等到系统初始化完成才返回，等待期间每分钟记一次日志；线程被中断时返回（保留中断标志）。
	 */
	public static void waitForInit(String name) {
		while (true) {
			try {
				// await returns true once the latch is released and false when the 60 seconds run
				// out; on false the loop logs and waits again, with no limit on the total wait.
				if (systemInit.await(60, TimeUnit.SECONDS)) {
					return;
				}
				ApiLogger.info(name + " is waiting for the system to finish init");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// A refresh event can arrive more than once. The count check limits the log line to the
		// first release, since later countDown calls would change nothing.
		if (systemInit.getCount() > 0) {
			systemInit.countDown();
			ApiLogger.info("McqUtil: system init finished, queue readers start reading");
		}
	}
}
