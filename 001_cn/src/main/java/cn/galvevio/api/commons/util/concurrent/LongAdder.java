/*
 * Gives the JDK LongAdder a name in this package, adding no behavior.
 */
package cn.galvevio.api.commons.util.concurrent;

/**
 * 高并发下的累加计数器，沿用JDK的java.util.concurrent.atomic.LongAdder（increment、add、sumThenReset等）。
 */
public class LongAdder extends java.util.concurrent.atomic.LongAdder {

	private static final long serialVersionUID = 1L;
}
