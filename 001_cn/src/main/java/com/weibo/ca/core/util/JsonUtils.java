/*
 * Turns consume and recharge beans into net.sf.json values. Each list method builds a JSONArray by
 * passing every element through its single-object converter. Each converter copies a fixed set of
 * getter values under lowercase keys.
 */
package com.weibo.ca.core.util;

import com.weibo.ca.core.bean.Consume;
import com.weibo.ca.core.bean.Recharge;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonUtils {
	
    /**
     * A null list throws NullPointerException in the loop. An empty list gives an empty array.
     */
    public static JSONArray consumeListToJSONArray(List<Consume> consumes) {
        JSONArray result = new JSONArray();
        for (Consume consume : consumes) {
            result.add(consumeToJSONObject(consume));
        }
        return result;
    }

    public static JSONObject consumeToJSONObject(Consume consume) {
        JSONObject result = new JSONObject();
        result.put("id", consume.getId());
        result.put("appkey", consume.getAppkey());
        result.put("value", consume.getValue());
        result.put("type", consume.getType());
        result.put("resleft", consume.getResleft());
        // The consume's record period goes under "period", the same key the recharge converter
        // uses.
        result.put("period", consume.getRecordPeriod());
        return result;
    }

    public static JSONArray rechargeListToJSONArray(List<Recharge> recharges) {
        JSONArray result = new JSONArray();
        for (Recharge recharge : recharges) {
            result.add(rechargeToJSONObject(recharge));
        }
        return result;
    }

    public static JSONObject rechargeToJSONObject(Recharge recharge) {
        JSONObject result = new JSONObject();
        result.put("id", recharge.getId());
        result.put("tradeid", recharge.getTradeid());
        result.put("source", recharge.getSource());
        result.put("appkey", recharge.getAppkey());
        // The type is written as its description string, not as the type object, so a recharge
        // whose getType() is null throws NullPointerException here.
        result.put("type", recharge.getType().getDesc());
        result.put("period", recharge.getPeriod());
        result.put("value", recharge.getValue());
        return result;
    }

}
