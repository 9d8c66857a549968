/*
 * Serves read-only queries about appkeys' balances and histories. Recharge history comes from
 * RechargeDao after the date range is split into monthly tables, passwords come from AuthorizeDao,
 * and consumption history comes from ConsumeRedis. The balance views are read with one mget per
 * appkey from the Redis client that RedisUtil selects for that appkey, and their amounts are
 * stored integers divided by 10.0. The collaborators are injected through setters and must be set
 * before the queries that use them. Failures surface as CAException carrying a CAExceptionFactor
 * code.
 */
package com.weibo.ca.core.serviceImpl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.bean.Recharge;
import com.weibo.ca.core.dao.AuthorizeDao;
import com.weibo.ca.core.dao.ConsumeRedis;
import com.weibo.ca.core.dao.RechargeDao;
import com.weibo.ca.core.exception.CAException;
import com.weibo.ca.core.exception.CAExceptionFactor;
import com.weibo.ca.core.service.QueryService;
import com.weibo.ca.core.util.JsonUtils;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.PeriodUtil;
import com.weibo.ca.core.util.RedisUtil;
import com.weibo.ca.core.util.Util;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class QueryServiceImpl implements QueryService {

    private RechargeDao rechargeDao;
    private AuthorizeDao authorizeDao;
    private ConsumeRedis consumeRedis;

    @Override
    public JSONArray queryConsumeByAppkey(long appkey, String begin, String end) throws CAException {
        List<String> periodList = PeriodUtil.getPeriodList(begin, end);
        // A range spanning more than four periods is rejected before Redis is touched.
        if (periodList.size() > 4) {//超过了
            throw new CAException(CAExceptionFactor.CA_PERIOD_ERROR);
        }
        return consumeRedis.getConsumeInfo(appkey, periodList);
    }

    /**
     * 按月表切分查询条件，切分出的表数超过4个时报错
     */
    @Override
    public JSONArray queryRechargeByAppkey(long appkey, String beginPeriod, String endPeriod) throws CAException {
        // Each triple is (yyyyMM table, first Sunday, last Sunday) for one month. A malformed
        // beginPeriod already fails inside parseQueryCondition with CA_ILLEGAL_PARAMETER_VALUE.
        List<Triple<String,String,String>> queryConditions = parseQueryCondition(beginPeriod,endPeriod);

        if(queryConditions.size() > 4){//超过了查询限制的个数
            throw new CAException(CAExceptionFactor.CA_PERIOD_ERROR);
        }

        List<Recharge> recharges = null;
        try {
            // SQL failures are logged with the appkey and range, then reported as
            // CA_FAILURE_DB_OP; other exceptions propagate unchanged.
            recharges = rechargeDao.query(appkey,queryConditions);
        } catch (SQLException e) {
            ApiLogger.error("queryRechargeByAppkey exception: appkey:" + appkey + ",date:" + beginPeriod + "-" + endPeriod, e);
            throw new CAException(CAExceptionFactor.CA_FAILURE_DB_OP);
        }
        // A null result from the DAO becomes an empty list, so the caller gets an empty JSON array
        // rather than a failure.
        if (recharges == null) {
            recharges = new ArrayList<Recharge>(0);
        }

        return JsonUtils.rechargeListToJSONArray(recharges);
    }

    @Override
    public String queryPassword(long appkey) throws CAException {
        String password = null;
        try {
            // Returns whatever the DAO yields; only SQLException is translated, into
            // CA_FAILURE_DB_OP.
            password = authorizeDao.queryPassword(appkey);
        } catch (SQLException e) {
            ApiLogger.error("query Password exception: appkey:" + appkey + ", password:" + password, e);
            throw new CAException(CAExceptionFactor.CA_FAILURE_DB_OP);
        }
        return password;
    }

    public void setRechargeDao(RechargeDao rechargeDao) {
        this.rechargeDao = rechargeDao;
    }

    public void setConsumeRedis(ConsumeRedis consumeRedis) {
        this.consumeRedis = consumeRedis;
    }

    public void setAuthorizeDao(AuthorizeDao authorizeDao) {
        this.authorizeDao = authorizeDao;
    }

    /**
     * Returns an empty list when the Sunday of begin's week already lies after endPeriod. It never
     * returns a triple with a null end, because the inner loop always runs at least once for a
     * date that passed the outer test.
     */
    private List<Triple<String,String,String>> parseQueryCondition(String beginPeriod,String endPeriod){
        List<Triple<String,String,String>> result = new ArrayList<Triple<String, String, String>>();

        /*
        本函数以周一为一周的开始，周日为一周的结束，按月份(表)将各周的周日日期分组
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        try{
            // Only beginPeriod is parsed. endPeriod is used purely in string comparisons, which
            // order correctly only because both are fixed-width yyyyMMdd digits.
            calendar.setTime(format.parse(beginPeriod));
        }catch(ParseException e){
            ApiLogger.error("beginPeriod格式非法",e);
            // CAException is thrown here without a throws clause, so it is unchecked and reaches
            // the caller of queryRechargeByAppkey.
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE,"beginPeriod格式非法");
        }
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day, setting SUNDAY moves to the end of begin's week, which is
        // on or after begin itself.
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        String date = format.format(calendar.getTime());  // 获取传入周期内的那一周的周日日期（周日为一周最后一天）
        while(date.compareTo(endPeriod) <= 0){  // date 的值没有超过endPeriod
            String table = date.substring(0,6);  // 存放该周的表
            String beginDateStr = date;
            String endDateStr = null;
            // Both strings are six characters, so endsWith acts as equality: the group continues
            // while each next Sunday stays in the same month and not past endPeriod. Example:
            // Sundays on the 23rd and 30th of one month and the 6th of the next, with endPeriod on
            // the 6th or later, give (month1, 23rd, 30th) then (month2, 6th, 6th).
            while(date.compareTo(endPeriod) <= 0 && table.endsWith(date.substring(0,6))){
                endDateStr = date;
                calendar.add(Calendar.WEEK_OF_YEAR,1);
                date = format.format(calendar.getTime());
            }
            result.add(Triple.of(table,beginDateStr,endDateStr));
        }

        return result;
    }

    /**
     * 查询应用的微币信息
     *
     * @param appkeyList
     * @return
     */
    @Override
    public JSONArray getWInfo(List<Long> appkeyList) {
        JSONArray jsonArray = new JSONArray();
        for(Long appkey : appkeyList) {
            // Values are read by position, so the order of KeyUtil.getWInfoKey must match indexes
            // 0 to 11 below. A shorter list throws IndexOutOfBoundsException, and this method does
            // not catch it.
            List<String> keyList = KeyUtil.getWInfoKey(appkey);
            List<Long> list = Util.strList2Long(RedisUtil.getJedis(appkey).mget(keyList));
            //查询的时候，redis中可能会有不存在的key
            long contentTotal = list.get(0).longValue() > 0 ? list.get(0).longValue() : 0; //当前周期内表的总量
            long content = list.get(1).longValue() > 0 ? list.get(1).longValue() : 0;
            long res = list.get(2).longValue() > 0 ? list.get(2).longValue() : 0; //当前周期的资源总量
            long resTotal = list.get(3).longValue() > 0 ? list.get(3).longValue() : 0;
            long resLeft = list.get(4).longValue() > 0 ? list.get(4).longValue() : 0;
            long nextContent = list.get(5).longValue() > 0 ? list.get(5).longValue() : 0;
            long followTimes = list.get(6).longValue() > 0 ? list.get(6).longValue() : 0;
            long statusTimes = list.get(7).longValue() > 0 ? list.get(7).longValue() : 0;
            long retweetTimes = list.get(8).longValue() > 0 ? list.get(8).longValue() : 0;
            long commentTimes = list.get(9).longValue() > 0 ? list.get(9).longValue() : 0;
            long attributeTimes = list.get(10).longValue() > 0 ? list.get(10).longValue() : 0;
            long contentWrite = followTimes + statusTimes + retweetTimes + commentTimes + attributeTimes;
            long totalConsume = list.get(11).longValue();

            double balance = (double)(content + res) / 10.0;
            double currentWeekIn = (double)contentTotal / 10.0;
            // Consumption is what left the content value plus what left resources. Example:
            // contentTotal 100, content 40, resTotal 50, resLeft 20 and res 30 give 60 + 40 = 100,
            // so 10.0 here and 100 in contentReadItems. Balance is (40 + 30) / 10 = 7.0.
            double currentWeekConsume = (double)(contentTotal - content + (resTotal + resLeft - res)) / 10.0;
            double nextWeekIn = (double)nextContent / 10.0;
            long contentReadItems = contentTotal - content + (resTotal + resLeft - res);
            //总消费点数 / 10 + 当前周总消费点数
            double totalConsumeDouble = (totalConsume + currentWeekConsume * 10.0)/10.0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appkey", appkey);
            jsonObject.put("balance", balance);
            jsonObject.put("currentWeekIn", currentWeekIn);
            jsonObject.put("currentWeekConsume", currentWeekConsume);
            jsonObject.put("nextWeekIn", nextWeekIn);
            jsonObject.put("totalConsume", totalConsumeDouble);
            jsonObject.put("contentWriteItems", contentWrite);
            jsonObject.put("contentReadItems", contentReadItems);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * 通过appkey获取该应用最新的微币详情
     *
     * @param appkey
     * @return
     */
    @Override
    public JSONObject getWDetailInfo(long appkey) throws CAException {
        try{
            String period = PeriodUtil.getCurrentPeriod();
            List<String> keyList = KeyUtil.getWDetailInfoKey(appkey, period);
            // Same positional scheme as getWInfo, but with 15 keys for the current period in a
            // different order. Index 5 here is followTimes, not the next period's content, so the
            // two key lists are not interchangeable.
            List<Long> list = Util.strList2Long(RedisUtil.getJedis(appkey).mget(keyList));
            long contentTotal = list.get(0).longValue() > 0 ? list.get(0).longValue() : 0;
            long content = list.get(1).longValue() > 0 ? list.get(1).longValue() : 0;
            long res = list.get(2).longValue() > 0 ? list.get(2).longValue() : 0;
            long resTotal = list.get(3).longValue() > 0 ? list.get(3).longValue() : 0;
            long resLeft = list.get(4).longValue() > 0 ? list.get(4).longValue() : 0;
            long followTimes = list.get(5).longValue() > 0 ? list.get(5).longValue() : 0;
            long statusTimes = list.get(6).longValue() > 0 ? list.get(6).longValue() : 0;
            long retweetTimes = list.get(7).longValue() > 0 ? list.get(7).longValue() : 0;
            long commentTimes = list.get(8).longValue() > 0 ? list.get(8).longValue() : 0;
            long attributeTimes = list.get(9).longValue() > 0 ? list.get(9).longValue() : 0;
            long invokeTotal = list.get(10).longValue() > 0 ? list.get(10).longValue() : 0;
            long feedInvoke = list.get(11).longValue() > 0 ? list.get(11).longValue() : 0;
            long followInvoke = list.get(12).longValue() > 0 ? list.get(12).longValue() : 0;
            long commentInvoke = list.get(13).longValue() > 0 ? list.get(13).longValue() : 0;
            long userInvoke = list.get(14).longValue() > 0 ? list.get(14).longValue() : 0;

            double balance = (double)(content + res) / 10.0;
            double currentWeekIn = (double)contentTotal / 10.0;
            double currentWeekConsume = (double)(contentTotal - content + (resTotal + resLeft - res)) / 10.0;
            // The output period is the week-of-year number, and timeSegment joins the two ends
            // from PeriodUtil.getTimeSegment with a hyphen.
            int weekOfYear = PeriodUtil.getWeekOfYear(period);
            Pair<String,String> timeSegment = PeriodUtil.getTimeSegment(period);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("period", weekOfYear);
            jsonObject.put("timeSegment", timeSegment.getLeft() + "-" +timeSegment.getRight());
            jsonObject.put("balance", balance);
            jsonObject.put("currentWeekIn", currentWeekIn);
            jsonObject.put("currentWeekConsume", currentWeekConsume);
            jsonObject.put("invokeTotal", invokeTotal);
            jsonObject.put("followTimes", followTimes);
            jsonObject.put("statusTimes", statusTimes);
            jsonObject.put("retweetTimes", retweetTimes);
            jsonObject.put("commentTimes", commentTimes);
            jsonObject.put("attributeTimes", attributeTimes);
            jsonObject.put("feedInvoke", feedInvoke);
            jsonObject.put("followInvoke", followInvoke);
            jsonObject.put("commentInvoke", commentInvoke);
            jsonObject.put("userInvoke", userInvoke);
            return jsonObject;
        }catch(Exception e){
            // Any failure, including a short key list or a Redis error, is logged and reported
            // only as SYS_ERROR.
            ApiLogger.error("getWDetailInfo exception",e);
            throw new CAException(CAExceptionFactor.SYS_ERROR);
        }
    }

    @Override
    public JSONArray getContentRechargeRecords(String[] appkeys, String period) throws CAException{
        try{
            JSONArray result = new JSONArray();
            // Output field names, matched by position to the six keys built below for each appkey.
            String[] jsonObjectKey = {"contentRecharge","followTimes","statusTimes","retweetTimes","commentTimes","attributeTimes"};
            for(String appkeyStr : appkeys){
                // A non-numeric appkey string throws here, and the catch turns the whole request
                // into SYS_ERROR; no partial array is returned.
                long appkey = Long.valueOf(appkeyStr);
                JSONObject jsonObject = new JSONObject();
                List<String> keyList = Arrays.asList(
                        KeyUtil.getContentTotalKey(period, appkey),
                        KeyUtil.getFollowTimeskey(period, appkey),
                        KeyUtil.getStatusTimeskey(period, appkey),
                        KeyUtil.getRetweetTimesKey(period, appkey),
                        KeyUtil.getCommentTimesKey(period, appkey),
                        KeyUtil.getAttributeTimeskey(period, appkey)
                );
                List<Long> jsonObjectValue = Util.strList2Long(RedisUtil.getJedis(appkey).mget(keyList));
                for(int i=0; i<jsonObjectKey.length; i++){
                    // Values go out as read, without the clamping to zero used elsewhere. The
                    // object carries no appkey, so callers match results by input order.
                    jsonObject.put(jsonObjectKey[i], jsonObjectValue.get(i));
                }
                result.add(jsonObject);
            }
            return result;
        }catch(Exception e){
            ApiLogger.error("getContentRechargeRecords exception", e);
            throw new CAException(CAExceptionFactor.SYS_ERROR);
        }
    }

    @Override
    public JSONArray getWInfoList(long appkey,String beginPeriod, String endPeriod) throws CAException {
        try {
            JSONArray result = new JSONArray();
            // Each period in the inclusive range yields at most one entry; unlike
            // queryConsumeByAppkey, there is no limit on the count.
            List<String> periodList = PeriodUtil.getPeriodList(beginPeriod, endPeriod);
            for(String period : periodList) {
                List<String> keyList = Arrays.asList(
                        KeyUtil.getContentTotalKey(period, appkey),//contentTotal
                        KeyUtil.getContentKey(period, appkey),//content in current period
                        KeyUtil.getResTotalKey(period, appkey),//resTotal
                        KeyUtil.getResLeftKey(PeriodUtil.getLastPeriodOf(period), appkey),//resLeft in last period
                        KeyUtil.getResLeftKey(period, appkey),//resLeft in current period
                        KeyUtil.getResKey(appkey),//res in current period
                        KeyUtil.getContentTotalKey(PeriodUtil.getNextPeriodByDateStr(period), appkey)//contentTotal in next period
                );

                List<Long> wValues = Util.strList2Long(RedisUtil.getJedis(appkey).mget(keyList));
                // A reply of the wrong length skips that period instead of failing, so the output
                // can have fewer entries than periods.
                if (wValues.size() != 7) {
                    continue;
                }

                long currentContentTotal = wValues.get(0);
                long contentLeft = wValues.get(1) > 0 ? wValues.get(1) : 0;
                long resTotal = wValues.get(2);
                long resLastLeft = wValues.get(3) > 0 ? wValues.get(3) : 0;
                long resCurLeft = wValues.get(4) > 0 ? wValues.get(4) : 0;
                // The resource key takes no period, so every period in the loop reads the same res
                // value.
                long res = wValues.get(5) > 0 ? wValues.get(5) : 0;
                long nextContentTotal = wValues.get(6) > 0 ? wValues.get(6) : 0;

                long in = currentContentTotal + resTotal;   //本期增加
                // Example: contentTotal 100, resTotal 50, last period's resLeft 20, contentLeft 30
                // and resCurLeft 10 give in = 150 and consume = 150 + 20 - 30 - 10 = 130. Indexes
                // 0 and 2 are used unclamped.
                long consume = in + resLastLeft - contentLeft - resCurLeft; //本期消耗
                long increate = nextContentTotal + resTotal; //下期增加
                // Only the current period subtracts res; with res 40, the example's consume falls
                // to 90, reported as 9.0.
                if (period.equals(PeriodUtil.getCurrentPeriod())) { //中间周期的本期消耗不做处理，当期消耗需要判断
                    //当前周期资源表，继续延续到下期消耗时，本期消耗需要去掉这个因素
                    consume -= res;
                }
                JSONObject wInfo = new JSONObject();
                wInfo.put("appkey", appkey);
                wInfo.put("period", period);
                // increate is the next period's content total plus this period's resTotal; both
                // outputs are divided by 10.0.
                wInfo.put("increate", increate / 10.0);
                wInfo.put("consume", consume / 10.0);
                result.add(wInfo);
            }
            return result;
        }catch(Exception e){
            ApiLogger.error("getWInfoList exception",e);
            throw new CAException(CAExceptionFactor.SYS_ERROR);
        }
    }
}
