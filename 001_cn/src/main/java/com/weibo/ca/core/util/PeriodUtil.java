/*
 * Works out weekly periods, each named by the yyyyMMdd string of the Sunday that ends a
 * Monday-first week. Most methods set or parse a date, set the first day of the week to Monday,
 * move to Sunday, and then shift by whole weeks before formatting. All methods share one
 * synchronized formatter. getCurrentPeriod also keeps its result in static fields until that
 * Sunday has passed. Bad date strings are logged and rethrown as CAException with an
 * illegal-parameter factor.
 */
package com.weibo.ca.core.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.exception.CAException;
import com.weibo.ca.core.exception.CAExceptionFactor;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PeriodUtil {

    /**
     * SimpleDateFormat is not thread-safe, so this instance, shared by every static method,
     * synchronizes its format and parse calls.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd") {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };
    
    /**
     * This holds the last millisecond of the cached Sunday. Starting at 0 forces a computation on
     * the first call.
     */
    private static long currentSundayMills = 0L;
    
    private static String currentSundayStr;

    /**
     * The period is recomputed only once the clock passes Sunday 23:59:59.999. On Wednesday
     * 20140716 it returns 20140720 and then reuses that until the week ends.
     */
    public static String getCurrentPeriod() {
        long now = System.currentTimeMillis();
        if (now > currentSundayMills) {
            Calendar c = Calendar.getInstance();                                                       
            // With Monday as the first day, setting SUNDAY moves forward to the end of this week
            // instead of back to the previous Sunday.
            c.setFirstDayOfWeek(Calendar.MONDAY); 
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            currentSundayMills = c.getTimeInMillis();
            currentSundayStr = format.format(c.getTime());
        }
        return currentSundayStr;
    }
    
    /**
     * The week is added before Sunday is set. Wednesday 20140716 becomes 20140723, which then
     * gives 20140727.
     */
    public static String getNextPeriod() {
        Calendar c = Calendar.getInstance(); 
        c.setFirstDayOfWeek(Calendar.MONDAY); 
        c.add(Calendar.WEEK_OF_YEAR, 1);       
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return format.format(c.getTime());
    }
    
    /**
     * Wednesday 20140716 goes to Sunday 20140720, and one week back is 20140713.
     */
    public static String getLastPeriod() {
        Calendar c = Calendar.getInstance(); 
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        c.add(Calendar.WEEK_OF_YEAR, -1);     
        return format.format(c.getTime());
    }
    
    /**
     * For example, 20140105 is already a Sunday, so one week back gives 20131229.
     */
    public static String getLastPeriodOf(String dateStr) {
        Calendar c = Calendar.getInstance(); 
        try {
            c.setTime(format.parse(dateStr));
        } catch (ParseException e) {
            ApiLogger.error(e.getMessage());
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE, "period格式非法");
        }
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        c.add(Calendar.WEEK_OF_YEAR, -1);        
        return format.format(c.getTime());
    }
    
    /**
     * This is simply the calendar day before today, e.g. 20140801 gives 20140731. The first-day
     * setting has no effect here.
     */
    public static String getLastDay() {
        Calendar c = Calendar.getInstance(); 
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.DAY_OF_MONTH, -1);        
        return format.format(c.getTime());
    }
    
    /**
     * Any day maps to the Sunday that ends its week, so Monday 20140714 gives 20140720.
     */
    public static String getPeriodByDateStr(String dateStr) {
        Calendar c = Calendar.getInstance(); 
        try {
            c.setTime(format.parse(dateStr));
        } catch (ParseException e) {
            ApiLogger.error(e.getMessage());
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE, "dateStr格式非法");
        }
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
        return format.format(c.getTime());
    }
    
    /**
     * Sunday 20140831 stays on 20140831 and then moves one week on, giving 20140907.
     */
    public static String getNextPeriodByDateStr(String dateStr) {
        Calendar c = Calendar.getInstance(); 
        try {
            c.setTime(format.parse(dateStr));
        } catch (ParseException e) {
            ApiLogger.error(e.getMessage());
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE, "dateStr格式非法");
        }
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
        c.add(Calendar.WEEK_OF_YEAR, 1);
        return format.format(c.getTime());
    }
    
    public static List<String> getPeriodList(String beginPeriod, String endPeriod) {
        return getPeriodList(beginPeriod, endPeriod, "");
    }
    
    /**
     * Eight-digit yyyyMMdd strings sort in the same order as their dates, so comparing strings
     * bounds the loop. The first element is beginPeriod exactly as given. Later ones are Sundays
     * one week apart. For "20140706" to "20140720" the result is 20140706, 20140713 and 20140720.
     * If begin is after end, the list is empty. subPrefix is put in front of every element.
     */
    public static List<String> getPeriodList(String beginPeriod, String endPeriod, String subPrefix) {
        List<String> periods = new ArrayList<>();
        Calendar c = Calendar.getInstance(); 
        try {
            c.setTime(format.parse(beginPeriod));
        } catch (ParseException e) {
            ApiLogger.error(e.getMessage());
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE, "beginPeriod格式非法");
        }
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String temp = beginPeriod;
        while (temp.compareTo(endPeriod) <= 0) {
            periods.add(subPrefix + temp);
            c.add(Calendar.WEEK_OF_YEAR, 1);
            temp = format.format(c.getTime());
        }
        return periods;
    }
    
    /**
     * This gives the Monday that starts the current period, e.g. 20140714 for period 20140720.
     */
    public static String getMondayInCurrentPeriod() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY); 
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); 
        return format.format(c.getTime());
    }
    
    /**
     * 获取之前几周的周日
     * 
     * @param weeks
     * @return
     */
    public static String getBeforePeriod(int weeks) {
        Calendar c = Calendar.getInstance(); 
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        c.add(Calendar.WEEK_OF_YEAR, weeks);     
        return format.format(c.getTime());
    }
    
    /**
     * No first day is set here, so the week number follows the default calendar's week rules.
     */
    public static int getWeekOfYear(String day) throws ParseException {
        Calendar c = Calendar.getInstance(); 
        c.setTime(format.parse(day));
        return c.get(Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * 返回区间：起点为period日期减6天，终点为period
     * @param period
     * @return
     */
    public static Pair<String, String> getTimeSegment(String period) {
        String end = period;
        // Six days are subtracted as dates, for example 20140720 gives 20140714 and 20140803
        // gives 20140728.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(period));
        } catch (ParseException e) {
            ApiLogger.error(e.getMessage());
            throw new CAException(CAExceptionFactor.CA_ILLEGAL_PARAMETER_VALUE, "period格式非法");
        }
        // Adding days rolls across month and year ends, which gives the 20140728 example for
        // 20140803.
        c.add(Calendar.DAY_OF_MONTH, -6);
        String begin = format.format(c.getTime());
        return Pair.of(begin, end);
    }
    
    /**
     * Prints sample periods so they can be checked by hand.
     */
    public static void main(String[] args) {
        System.out.println(getCurrentPeriod());
        System.out.println(getNextPeriod());
        System.out.println(getMondayInCurrentPeriod());
        System.out.println(getLastPeriod());
        System.out.println(getPeriodByDateStr("20140714"));
        System.out.println(getLastDay());
        System.out.println(getNextPeriodByDateStr("20140831"));
        System.out.println(getBeforePeriod(-57));
        System.out.println(getNextPeriodByDateStr("20140831"));
        System.out.println(getLastPeriodOf("20140105"));
    }
    
}
