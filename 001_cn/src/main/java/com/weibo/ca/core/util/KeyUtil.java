/*
 * Builds the string keys for per-appkey counters, flags and sets kept in Redis. Most keys are
 * period + "_" + appkey + "_" + suffix, where period is the yyyyMMdd Sunday string from
 * PeriodUtil. getResKey and getTotalConsume leave the period out, so one key serves every period.
 * Four methods return fixed, ordered lists of these keys for batch reads or deletes.
 */
package com.weibo.ca.core.util;

import java.util.ArrayList;
import java.util.List;

public class KeyUtil {

	/**
	 * For example, period "20140720" and appkey 123 give "20140720_123_content".
	 */
	public static String getContentKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "content";
	}

	public static String getContentTotalKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "ctotal";
	}

	/**
	 * There is no period part, so this resource counter carries over between weeks. LocalCache
	 * decrements this same key.
	 */
	public static String getResKey(long appkey) {
		return appkey + "_res";
	}
	
	public static String getResTotalKey(String period ,long appkey) {
		return period + "_" + appkey + "_" + "restotal";
	}
	
	public static String getResLeftKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "resleft";
	}
	
	public static String getFollowTimeskey(String period, long appkey) {
		return period + "_" + appkey + "_" + "follow_times";
	}
	
	public static String getStatusTimeskey(String period, long appkey) {
		return period + "_" + appkey + "_" + "status_times";
	}
	
	public static String getRetweetTimesKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "rt_times";
	}
	
	public static String getCommentTimesKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "comment_times";
	}
	
	public static String getAttributeTimeskey(String period, long appkey) {
		// The stored suffix is "attitude_times", whatever the method name says. Readers and
		// writers must both go through this method to agree on the key.
		return period + "_" + appkey + "_" + "attitude_times";
	}
	
	public static String getFeedInterfaceInvokeTimes(String period, long appkey) {
		return period + "_" + appkey + "_" + "feedInterfaceInvokeTimes";
	}
	
	public static String getFollowInterfaceInvokeTimes(String period, long appkey) {
		return period + "_" + appkey + "_" + "followInterfaceInvokeTimes";
	}
	
	public static String getCommentInterfaceInvokeTimes(String period, long appkey) {
		return period + "_" + appkey + "_" + "commentInterfaceInvokeTimes";
	}
	
	public static String getUserInterfaceInvokeTimes(String period, long appkey) {
		return period + "_" + appkey + "_" + "userInterfaceInvokeTimes";
	}
	
	public static String getInterfaceInvokeTimes(String period, long appkey) {
		return period + "_" + appkey + "_" + "interfaceInvokeTimes";
	}
	
	/**
	 * Like the resource key, this has no period, so it gives one total per appkey across all
	 * weeks.
	 */
	public static String getTotalConsume(long appkey) {
		return appkey + "_" + "totalconsume";
	}

	/**
	 * This fixed name has no period or appkey, so one key is shared by the whole store. The same
	 * holds for the next method.
	 */
	public static String getResAppkeySetKey() {
		return "resappkeyset";
	}

	public static String getConsumeRechargeAppkeySetKey() {
		return "consumeRechargeAppkeySet";
	}

	public static String getAppkeyConsumeSnapshotTagKey(String recordPeriod,
			long appkey) {
		return recordPeriod + "_" + appkey + "_" + "appkeyConsumeSnapshotTag";
	}

	/**
	 * This key has a period but no appkey, so it marks the whole period rather than one appkey.
	 * getResSnapshotTagKey works the same way.
	 */
	public static String getConsumeSnapshotTagKey(String recordPeriod) {
		return recordPeriod + "_" + "consumeSnapshotTag";
	}

	public static String getAppkeyResSnapshotTagKey(String period, long appkey) {
		return period + "_" + appkey + "_" + "appkeyResSnapshotTag";
	}

	public static String getResSnapshotTagKey(String period) {
		return period + "_" + "resSnapshotTag";
	}

	public static String getClearExpiredRedisKeyFlag(String period) {
		return period + "_" + "clearExpiredRedisKeyFlag";
	}
	
	/**
	 * The order is ctotal, content, then the period-free res key. A caller that reads batch
	 * replies by position depends on this order.
	 */
	public static List<String> getKeys(String period, long appkey) {
	    List<String> keys = new ArrayList<>();
        keys.add(getContentTotalKey(period, appkey));
        keys.add(getContentKey(period, appkey));
        keys.add(getResKey(appkey));
        return keys;
	}
	
	/**
	 * The period is read from the clock, not passed in. Most keys use the current period, but
	 * index 5 is the content key of the next period. The res and totalconsume keys have no period.
	 * That makes 12 keys.
	 */
	public static List<String> getWInfoKey(long appkey) {
	    String currentPeriod = PeriodUtil.getCurrentPeriod();
	    String nextPeriod = PeriodUtil.getNextPeriod();
	    List<String> keys = new ArrayList<>();
	    keys.add(getContentTotalKey(currentPeriod, appkey));
	    keys.add(getContentKey(currentPeriod, appkey));
	    keys.add(getResKey(appkey));
	    keys.add(getResTotalKey(currentPeriod, appkey));
	    keys.add(getResLeftKey(currentPeriod, appkey));
	    keys.add(getContentKey(nextPeriod, appkey));
	    keys.add(getFollowTimeskey(currentPeriod, appkey));
        keys.add(getStatusTimeskey(currentPeriod, appkey));
        keys.add(getRetweetTimesKey(currentPeriod, appkey));
        keys.add(getCommentTimesKey(currentPeriod, appkey));
        keys.add(getAttributeTimeskey(currentPeriod, appkey));
        keys.add(getTotalConsume(appkey));
	    return keys;
	}
	
	public static String getWInfoClearedFlag(String period, long appkey) {
	    return period + "_" + appkey + "_" + "WClearedFlag";
	}
    
	/**
	 * Every period-scoped key uses the given period, so callers can ask about past weeks. This
	 * gives 15 keys: the content, resource and activity counters plus all five interface-invoke
	 * counters. The list has no next-period or totalconsume key.
	 */
	public static List<String> getWDetailInfoKey(long appkey, String period) {
        List<String> keys = new ArrayList<>();
        keys.add(getContentTotalKey(period, appkey));
        keys.add(getContentKey(period, appkey));
        keys.add(getResKey(appkey));
        keys.add(getResTotalKey(period, appkey));
        keys.add(getResLeftKey(period, appkey));
        keys.add(getFollowTimeskey(period, appkey));
        keys.add(getStatusTimeskey(period, appkey));
        keys.add(getRetweetTimesKey(period, appkey));
        keys.add(getCommentTimesKey(period, appkey));
        keys.add(getAttributeTimeskey(period, appkey));
        keys.add(getInterfaceInvokeTimes(period, appkey));
        keys.add(getFeedInterfaceInvokeTimes(period, appkey));
        keys.add(getFollowInterfaceInvokeTimes(period, appkey));
        keys.add(getCommentInterfaceInvokeTimes(period, appkey));
        keys.add(getUserInterfaceInvokeTimes(period, appkey));
        return keys;
    }
	
	/**
	 * This gives 13 keys, all scoped to the period. It leaves out the period-free res key, the
	 * resleft key and the snapshot tags, so deleting this list keeps the appkey's running resource
	 * balance and its remaining-resource figure.
	 */
	public static List<String> getNeedClearedKeys(long appkey, String period) {
        List<String> needClearedKeys = new ArrayList<String>();
        needClearedKeys.add(getFollowTimeskey(period, appkey));
        needClearedKeys.add(getStatusTimeskey(period, appkey));
        needClearedKeys.add(getRetweetTimesKey(period, appkey));
        needClearedKeys.add(getCommentTimesKey(period, appkey));
        needClearedKeys.add(getAttributeTimeskey(period, appkey));
        needClearedKeys.add(getFeedInterfaceInvokeTimes(period, appkey));
        needClearedKeys.add(getFollowInterfaceInvokeTimes(period, appkey));
        needClearedKeys.add(getCommentInterfaceInvokeTimes(period, appkey));
        needClearedKeys.add(getUserInterfaceInvokeTimes(period, appkey));
        needClearedKeys.add(getInterfaceInvokeTimes(period, appkey));
        needClearedKeys.add(getContentTotalKey(period, appkey));
        needClearedKeys.add(getResTotalKey(period, appkey));
        needClearedKeys.add(getContentKey(period, appkey));
        return needClearedKeys;
	}

}
