/*
 * Collects latency samples into fixed millisecond buckets and reports them as text. Each submit
 * call counts the sample in exactly one bucket and adds it to the running totals. getSummary
 * formats the counts, the average, the maximum and the percentages, then replaces every counter
 * with a fresh one, so each report covers only the samples submitted since the previous report.
 */
package com.weibo.weibus.utils;

import java.util.concurrent.atomic.AtomicLong;

public class LatencySummary {
	private static AtomicLong latency_5_count = new AtomicLong();
	private static AtomicLong latency_10_count = new AtomicLong();
	private static AtomicLong latency_20_count = new AtomicLong();
	private static AtomicLong latency_50_count = new AtomicLong();
	private static AtomicLong latency_100_count = new AtomicLong();
	private static AtomicLong latency_200_count = new AtomicLong();
	private static AtomicLong latency_500_count = new AtomicLong();
	private static AtomicLong latency_above_count = new AtomicLong();
	private static AtomicLong latency_total_count = new AtomicLong();
	private static AtomicLong latency_total = new AtomicLong();
	/**
	 * Holds the largest sample since the last getSummary call, which resets it to 0.
	 */
	private static long maxLatency = 0L;
	
	
	public static void submit(long latency) {
		latency_total_count.incrementAndGet();
		latency_total.addAndGet(latency);
		if (latency > maxLatency) {
			maxLatency = latency; 
		}
		// Buckets are upper-inclusive and chosen by the first bound that matches, so 5 lands in
		// the <=5 bucket, 8 in <=10 and 501 in the above-500 bucket; the bucket counts add up to
		// the total count.
		if (latency <= 5) {
			latency_5_count.incrementAndGet();
		} else if (latency <= 10) {
			latency_10_count.incrementAndGet();
		} else if (latency <= 20) {
			latency_20_count.incrementAndGet();
		} else if (latency <= 50) {
			latency_50_count.incrementAndGet();
		} else if (latency <= 100) {
			latency_100_count.incrementAndGet();
		} else if (latency <= 200) {
			latency_200_count.incrementAndGet();
		} else if (latency <= 500) {
			latency_500_count.incrementAndGet();
		} else {
			latency_above_count.incrementAndGet();
		}
	}
	
	public static String getSummary() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("read queue total count: ").append(latency_total_count.get()).append("\r\n");
		// With no samples since the last reset the total count is 0, so this floating-point
		// division prints NaN, as does every percentage below.
		sb.append("average latency: ").append((double)latency_total.get() / latency_total_count.get()).append("\r\n");
		sb.append("max latency: ").append(maxLatency).append("\r\n");
		// Each percentage is bucket/total*100; the samples 1,1,8,7,1 in main give 3/5*100 = 60.0
		// for <=5 and 40.0 for <=10.
		sb.append("<= 5ms : ").append(latency_5_count.get()).append(" / ").append((double)latency_5_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 10ms : ").append(latency_10_count.get()).append(" / ").append((double)latency_10_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 20ms : ").append(latency_20_count.get()).append(" / ").append((double)latency_20_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 50ms : ").append(latency_50_count.get()).append(" / ").append((double)latency_50_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 100ms : ").append(latency_100_count.get()).append(" / ").append((double)latency_100_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 200ms : ").append(latency_200_count.get()).append(" / ").append((double)latency_200_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("<= 500ms : ").append(latency_500_count.get()).append(" / ").append((double)latency_500_count.get()/latency_total_count.get() * 100).append("% \r\n");
		sb.append("> 500ms : ").append(latency_above_count.get()).append(" / ").append((double)latency_above_count.get()/latency_total_count.get() * 100).append("% \r\n");
		
		// Counters are replaced with new objects rather than zeroed in place, so the next report
		// starts from empty.
		latency_5_count = new AtomicLong();
		latency_10_count = new AtomicLong();
		latency_20_count = new AtomicLong();
		latency_50_count = new AtomicLong();
		latency_100_count = new AtomicLong();
		latency_200_count = new AtomicLong();
		latency_500_count = new AtomicLong();
		latency_above_count = new AtomicLong();
		latency_total_count = new AtomicLong();
		latency_total = new AtomicLong();
		maxLatency = 0;
		
		return sb.toString();
	}
	
	/**
	 * Submits five samples and prints one summary showing total 5, average 3.6 (18/5) and max 8.
	 */
	public static void main(String[] args) {
		LatencySummary.submit(1);
		LatencySummary.submit(1);
		LatencySummary.submit(8);
		LatencySummary.submit(7);
		LatencySummary.submit(1);
		
		System.out.println(LatencySummary.getSummary());
	}
}
