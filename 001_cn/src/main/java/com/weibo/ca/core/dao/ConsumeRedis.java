/*
 * Reads per-period consumption figures for an appkey as a JSON array.
 */
package com.weibo.ca.core.dao;

import java.util.List;

import net.sf.json.JSONArray;

public interface ConsumeRedis {
	JSONArray getConsumeInfo(long appkey,List<String> periodList);
}
