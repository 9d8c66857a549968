/*
 * Counts authentication outcomes in two ways: two running totals of successes and failures, and a
 * table of counters keyed by appkey and then by request status. Validation code calls inc for each
 * outcome. The two stats methods turn the current table into text. After init runs, a scheduled
 * task replaces the table with an empty one every reloadPeriod seconds and logs the old one, so
 * the table only covers the current period. This class never resets the two totals.
 */
package com.weibo.api.tauth2.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.tauth2.domain.en.TAuth2RequstStatus;
import com.weibo.api.tauth2.utils.TAuth2Utils;

import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

public class TAuth2StatisticService {

	/**
	 * Appkey for outcomes that have no appkey yet, such as a request whose token string is
	 * missing.
	 */
	public static final String DEFAULT_APPKEY = "0";

	/**
	 * Seconds between log-and-reset runs: 5 * 60 = 300.
	 */
	private int reloadPeriod = 5 * 60;
	/**
	 * inc checks size() > 1000, so a new appkey is still added while the table holds exactly 1000
	 * entries, and the table can reach 1001.
	 */
	private static final int MAX_STAT_APPKEY_SIZE = 1000;

	/**
	 * This reference is replaced as a whole by the task in init, so code that walks it first
	 * copies it into a local variable.
	 */
	private static ConcurrentMap<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>> appkeyStatistic = new ConcurrentHashMap<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>>();
	public static AtomicLong TOTOAL_SUCCESS = new AtomicLong(0);
	public static AtomicLong TOTOAL_FAIL = new AtomicLong(0);

	/**
	 * A blank appkey or a null status is ignored and changes no counter. Any status other than
	 * SUCCESS counts toward TOTOAL_FAIL. Exceptions are swallowed, so counting never breaks the
	 * caller.
	 */
	public static void inc(String appkey, TAuth2RequstStatus status) {
		try {

			if (StringUtils.isBlank(appkey) || status == null) {
				return;
			}

			// 增加总的值
			if (TAuth2RequstStatus.SUCCESS == status) {
				TOTOAL_SUCCESS.incrementAndGet();
			} else {
				TOTOAL_FAIL.incrementAndGet();
			}

			// 表的数量大于限定值，不统计
			ConcurrentHashMap<TAuth2RequstStatus, AtomicLong> stats = appkeyStatistic.get(appkey);
			// When the table is full, only new appkeys are dropped; appkeys already in it keep
			// counting, and the totals above have already been incremented.
			if (stats == null && appkeyStatistic.size() > MAX_STAT_APPKEY_SIZE) {
				return;
			}

			if (stats == null) {
				// putIfAbsent followed by get means two threads adding the same appkey end up
				// sharing one inner map.
				appkeyStatistic.putIfAbsent(appkey, new ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>());
				stats = appkeyStatistic.get(appkey);
			}

			AtomicLong counter = stats.get(status);
			if (counter == null) {
				// Same pattern as for the appkey, so concurrent first increments of one status
				// share one counter.
				stats.putIfAbsent(status, new AtomicLong(0));
				counter = stats.get(status);
			}

			counter.incrementAndGet();
		} catch (Exception e) {
		}
	}

	/**
	 * The first line holds the running totals, for example "total_success: 3 total_fail: 1". Then
	 * comes one line per appkey and status from the current table.
	 */
	public static String stats() {
		// Copied so the loop stays on one table even if the task in init swaps it during the walk.
		ConcurrentMap<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>> newMap = appkeyStatistic;
		StringBuilder builder = new StringBuilder();
		builder.append("total_success: ").append(TOTOAL_SUCCESS.get()).append(" total_fail: ").append(TOTOAL_FAIL.get()).append("\n");
		for (Entry<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>> statsEntry : newMap.entrySet()) {
			ConcurrentHashMap<TAuth2RequstStatus, AtomicLong> statsValue = statsEntry.getValue();
			String appkey = statsEntry.getKey();
			for (Entry<TAuth2RequstStatus, AtomicLong> entry : statsValue.entrySet()) {
				builder.append("appkey: " + appkey + " request_status: " + entry.getKey().getDes() + " count: " + entry.getValue().get()).append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * An appkey with no counters gets one fixed zero line with no trailing newline.
	 */
	public static String stats(String appkey) {

		ConcurrentHashMap<TAuth2RequstStatus, AtomicLong> stats = appkeyStatistic.get(appkey);
		if (stats == null) {
			return "appkey: " + appkey + " total: 0 count: 0";
		}

		StringBuilder builder = new StringBuilder();
		for (Entry<TAuth2RequstStatus, AtomicLong> entry : stats.entrySet()) {
			builder.append("appkey: " + appkey + " request_status: " + entry.getKey().getDes() + " count: " + entry.getValue().get()).append("\n");
		}

		return builder.toString();
	}

	/**
	 * Schedules the first log-and-reset run reloadPeriod seconds after this call, then one every
	 * reloadPeriod seconds.
	 */
	public void init() {
		ApiLogger.info("TAuth2StatisticService Start...");

		TAuth2Utils.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {

					ConcurrentMap<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>> newMap = appkeyStatistic;
					// The swap happens before logging, so increments made after it land in the new
					// table instead of the one being logged.
					appkeyStatistic = new ConcurrentHashMap<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>>();

					// The totals are logged but never reset here, so they grow across periods.
					ApiLogger.info("total_success: " + TOTOAL_SUCCESS.get() + " total_fail: " + TOTOAL_FAIL.get());

					for (Entry<String, ConcurrentHashMap<TAuth2RequstStatus, AtomicLong>> statsEntry : newMap.entrySet()) {
						ConcurrentHashMap<TAuth2RequstStatus, AtomicLong> statsValue = statsEntry.getValue();
						String appkey = statsEntry.getKey();
						for (Entry<TAuth2RequstStatus, AtomicLong> entry : statsValue.entrySet()) {
							ApiLogger.info("TAuth2 Appkey Status: " + "Appkey: " + appkey + " request_status: " + entry.getKey().getDes() + " count: "
									+ entry.getValue().get());
						}

					}
				} catch (Exception e) {

				}
			}
		}, reloadPeriod, reloadPeriod, TimeUnit.SECONDS);

		ApiLogger.info("TAuth2StatisticService finish...");
	}

}
