/*
 * Finds top status indexes by id and filters out expired ones, comparing each index's expire value
 * against a given cutoff.
 */
package com.weibo.api.data.status.util;

import com.weibo.api.data.status.model.TopStatusIndex;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TopStatusIndexUtil {

	public static boolean contains(List<TopStatusIndex> list, long id) {
		return indexOf(list, id) >= 0;
	}
	
	/**
	 * Linear scan that returns the position of the first index with a matching id, or -1 for a
	 * null or empty list.
	 */
	public static int indexOf(List<TopStatusIndex> list, long id) {
		if (CollectionUtils.isEmpty(list)) {
			return -1;
		}
		for (int idx = 0; idx < list.size(); idx++) {
			if (list.get(idx).id == id) {
				return idx;
			}
		}
		return -1;
	}
	
	/**
	 * A null or empty list is returned as is. Otherwise a new list holds the entries that are not
	 * expired, and the input list is left unchanged.
	 */
	public static List<TopStatusIndex> filterExpire(List<TopStatusIndex> list, long expireTime) {
		if (CollectionUtils.isEmpty(list)) {
			return list;
		}
		
		List<TopStatusIndex> result = new ArrayList<TopStatusIndex>();
		for (TopStatusIndex index : list) {
			if (!isExpire(index, expireTime)) {
				result.add(index);
			}
		}
		return result;
	}
	
	/**
	 * The comparison is strict, so an index whose expire equals expireTime is still valid.
	 * Example: expire 100 with cutoff 100 is kept.
	 */
	public static boolean isExpire(TopStatusIndex index, long expireTime) {
		return index.expire < expireTime;
	}
	
}
