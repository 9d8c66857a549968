package com.weibo.ca.core.service;

import com.weibo.ca.core.exception.CAException;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Query contract returning net.sf.json arrays and objects for recharge, consumption and balance
 * data.
 */
public interface QueryService {

    /**
     * 查询充值历史
     *
     * @param appkey
     * @param begin,当前周期格式为YYYYmmdd
     * @param end,当前周期格式为YYYYmmdd
     * @return JSONArray
     */
    JSONArray queryRechargeByAppkey(long appkey, String begin, String end) throws CAException;

    /**
     * 查询消费历史
     *
     * @param appkey
     * @param begin,格式为YYYYmmdd
     * @param end,格式为YYYYmmdd
     * @return JSONArray
     */
    JSONArray queryConsumeByAppkey(long appkey, String begin, String end) throws CAException;

    /**
     * 根据appkey查询授权对象的Password
     *
     * @param appkey
     * @return password
     */
    String queryPassword(long appkey) throws CAException;
    /**
     * @param appkeyList 根据appkeyList，返回List<Json>
     * @return JSONArray json数组中每个元素包含如下字段balance,currentWeekIn,currentWeekConsume
     *                  nextWeekIn,totalConsume,contentWriteItems,contentReadItems
     */
    JSONArray getWInfo(List<Long> appkeyList);

    /**
     * Returns the current period's balance, intake and per-action counters for one appkey.
     */
    JSONObject getWDetailInfo(long appkey) throws CAException;

    /**
     * Returns one object per appkey with the content total and per-action counters of the given
     * period.
     */
    JSONArray getContentRechargeRecords(String[] appkeys,String period) throws CAException;

    /**
     * 查询应用在周期内的增加值和消费值
     * @param appkey
     * @param beginPeriod 待查询的起始时间，beginPeriod包括在查询范围内
     * @param endPeriod 待查询的结束时间，endPeriod包括在查询范围内
     * @return
     * @throws CAException
     */
    JSONArray getWInfoList(long appkey,String beginPeriod,String endPeriod) throws CAException;
}
