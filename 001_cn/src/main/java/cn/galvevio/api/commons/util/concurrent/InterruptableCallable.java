/*
 * If its thread is already interrupted, the task throws InterruptedException instead of starting;
 * otherwise call runs the subclass's reallyCall.
 */
package cn.galvevio.api.commons.util.concurrent;

import java.util.concurrent.Callable;

/**
 * 可被中断的任务：子类在reallyCall中实现业务。
 * 
 * <pre>
 * 调用方等待超时后取消任务（Future.cancel(true)）会中断执行线程；
 * 任务开始前若线程已被中断则不再执行，直接抛出InterruptedException。
 * </pre>
 */
public abstract class InterruptableCallable<V> implements Callable<V> {

	@Override
	public V call() throws Exception {
		// This check also clears the interrupt flag.
		if (Thread.interrupted()) {
			throw new InterruptedException("task interrupted before start");
		}
		return reallyCall();
	}

	public abstract V reallyCall() throws Exception;
}
