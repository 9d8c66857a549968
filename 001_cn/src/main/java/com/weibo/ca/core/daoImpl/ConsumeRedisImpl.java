/*
 * Builds one JSON summary per period from an appkey's Redis counters, read with a single mget per
 * period. Results keep periodList order; an empty list gives an empty array.
 */
package com.weibo.ca.core.daoImpl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;

import com.weibo.ca.core.dao.ConsumeRedis;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.RedisUtil;
import com.weibo.ca.core.util.Util;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ConsumeRedisImpl implements ConsumeRedis {

	@Override
	public JSONArray getConsumeInfo(long appkey, List<String> periodList) {
		JedisMSServer jedisMSServer = RedisUtil.getJedis(appkey);
		JSONArray jsonArray = new JSONArray();
		
		for(String period : periodList){
			List<String> keyList = KeyUtil.getKeys(period,appkey);
			List<String> contentList = jedisMSServer.mget(keyList);
			List<Long> list = Util.strList2Long(contentList);
			// Positions 0, 1 and 2 of the keys from KeyUtil.getKeys are total, left and res,
			// stored in tenths, so 125 becomes 12.5. Left and res drop to 0 when not positive;
			// total is not clamped.
			double contentTotal = list.get(0)/10d;
			double contentLeft = list.get(1)>0?list.get(1)/10d:0;
			double res = list.get(2)>0?list.get(2)/10d:0;
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appkey", appkey);
			jsonObject.put("period", period);
			jsonObject.put("content_total", contentTotal);
			jsonObject.put("content_left", contentLeft);
			jsonObject.put("res", res);
			jsonArray.add(jsonObject);		
		}
		return jsonArray;
	}

}
