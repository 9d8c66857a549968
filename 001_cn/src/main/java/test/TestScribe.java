/*
 * Measures log4j call latency under concurrency. Each thread logs a string of sendInfoSize 'a'
 * characters sendcount times through the comm logger, timing every call and pausing five seconds
 * between calls. main sets the shared statics from its arguments before starting the threads, then
 * joins each one and merges its counters into overall totals, minimum and maximum.
 */
package test;

import org.apache.log4j.Logger;

public class TestScribe extends Thread {
	private static Logger log = Logger.getLogger("comm");
	static  int sendcount = 5000;
	
	static int sendInfoSize = 50;
	
	/**
	 * Per-thread latency statistics in milliseconds, written only by this thread and read by main
	 * after join.
	 */
	long sentTime = 0;
	long sentCount = 0;
	long max = 0;
	long min = 0;
	public TestScribe() {
		super();
	}

	public TestScribe(String name) {
		super(name);
	}

	@Override
	public void run() {
		System.out.println("[" + this.getName() + "]---------- start! ");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sendInfoSize; i++) {
			sb.append("a");
		}

		String a = sb.toString();
		for (int i = 0; i < sendcount; i++) {
			Thread.yield();
			long start = System.currentTimeMillis();
			log.info(a);
			long end = (System.currentTimeMillis() - start);
			sentCount++;
			sentTime += end;
			// Zero means unset here, so a 0 ms reading is replaced by the next one.
			if (min == 0 || end < min) {
				min = end;
			}
			if (max == 0 || end > max) {
				max = end;
			}
			try{
				Thread.sleep(5000);
			}catch(Exception es){}
		}
		System.out.println("[" + this.getName() + "]----------has send complete! ");
	}

	public static void main(String[] args) throws Exception {
		log.info("TODO Auto-generated method stubl");
		Thread.sleep(1000);
		long start = System.currentTimeMillis();
		int threads = 1;
		int sendCount0 = 1000;
		if (args.length > 0) {
			threads = Integer.parseInt(args[0]);
		}
		if (args.length > 1) {
			sendCount0 = Integer.parseInt(args[1]);
		}
		if (threads == 0) {
			threads = 1;
		}
		// Without a second argument sendcount becomes 1000; a non-positive one keeps 5000.
		if (sendCount0 > 0) {
			sendcount = sendCount0;
		}

		TestScribe[] d = new TestScribe[threads];
		for (int i = 0; i < d.length; i++) {
			d[i] = new TestScribe("Thread--" + i);
			d[i].start();
		}
		long sentTime = 0;
		long sentCount = 0;
		long max = 0;
		long min = 0;
		for (int i = 0; i < d.length; i++) {
			d[i].join();
			sentTime += d[i].sentTime;
			sentCount += d[i].sentCount;
			// Merges each thread's extremes, again treating zero as unset.
			if (min == 0 || d[i].min < min) {
				min = d[i].min;
			}
			if (max == 0 || d[i].max > max) {
				max = d[i].max;
			}
		}
		long end = System.currentTimeMillis() - start;
		System.out.println("total time---------: " + end);
		System.out.println("total spendTime-----: " + sentTime);
		System.out.println("total send count----: " + sentCount);
		if (sentCount != 0) {
			System.out.println("AVG   spendTime-----: " + (float) sentTime / sentCount);
		}
		System.out.println("max   spendTime-----: " + max);
		System.out.println("min   spendTime-----: " + min);
		Thread.sleep(10000);
	}
}
