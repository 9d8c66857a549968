/*
 * Immutable, non-negative millisecond timestamp with factories for the current time, offsets from
 * it and conversion from seconds. Every factory goes through the private constructor, which
 * rejects negative values.
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.Time;
import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.util.concurrent.TimeUnit;

public class MillisecondsTime implements Time {
	private final Long timestamp;
	
	public static MillisecondsTime current() {
		return new MillisecondsTime(System.currentTimeMillis());
	}
	
	public static MillisecondsTime antedate(long interval) {
		GenericUtil.checkArgument(interval >= 0L, "interval must >= 0L");
		return lapse(current(), -interval, TimeUnit.MILLISECONDS);
	}
	
	public static MillisecondsTime postdate(long interval) {
		GenericUtil.checkArgument(interval >= 0L, "interval must >= 0L");
		return lapse(current(), interval, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Converts duration with TimeUnit.toMillis and adds it to base; a sum below zero fails the
	 * constructor's check, for example antedate going back past zero.
	 */
	public static MillisecondsTime lapse(MillisecondsTime base, long duration, TimeUnit timeUnit) {
		long interval = timeUnit.toMillis(duration);
		return new MillisecondsTime(base.timestamp() + interval);
	}
	
	public static MillisecondsTime time(long timestamp) {
		GenericUtil.checkArgument(timestamp >= 0L, "timestamp must >= 0L");
		return new MillisecondsTime(timestamp);
	}
	
	/**
	 * Inputs below 10000000000 are taken as seconds and scaled, so 1500 becomes 1500000 ms; larger
	 * inputs are kept as milliseconds.
	 */
	public static MillisecondsTime convertAndTimeSeconds(long seconds) {
		return seconds < 10000000000L ? new MillisecondsTime(seconds * 1000) :
			new MillisecondsTime(seconds);
	}
	
	private MillisecondsTime(long timestamp) {
		GenericUtil.checkArgument(timestamp >= 0L, "timestamp must >= 0L");
		this.timestamp = timestamp;
	}

	@Override
	public Long timestamp() {
		return timestamp;
	}

	/**
	 * Integer division truncates, so 1999 ms gives 1 second.
	 */
	@Override
	public Integer seconds() {
		return (int) (timestamp / 1000);
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("time", timestamp).toString();
	}

	/**
	 * Equality and hash follow the timestamp value, not identity.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj || obj instanceof MillisecondsTime &&
				timestamp.equals(((MillisecondsTime)obj).timestamp);
	}

	@Override
	public int hashCode() {
		return timestamp.hashCode();
	}

}
