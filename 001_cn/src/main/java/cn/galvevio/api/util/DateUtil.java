/*
 * Date helpers that count how many calendar months a span of days touches, test whether a date
 * falls within such a month window, return the id that UuidHelper derives for a past date, and
 * give today's date as a yyyyMMdd integer.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.UuidHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * SimpleDateFormat keeps state while formatting, so getToday locks this shared instance while
	 * using it.
	 */
	private static final SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
	/**
	 * 根据天数获取涉及到的月份数
	 * @param dayCount
	 * @return
	 */
	public static int getCoverMonthByDayCount(int dayCount){
        // The current month and the month of the day dayCount days ago are both counted, e.g. Mar
        // 5 minus 10 days is Feb 23, giving 0*12 + (2-1) + 1 = 2.
        Date curDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DAY_OF_MONTH, -dayCount);
        Date lastDate = cal.getTime();
        
        int monthCount = (curDate.getYear() - lastDate.getYear()) * 12;
        monthCount += curDate.getMonth() - lastDate.getMonth() + 1;
        return monthCount;
	}
	/**
	 * 根据月份数，判断是否在时间段内
	 * @param date
	 * @param monthCount
	 * @return
	 */
	public static boolean isDateInCoverMonth(Date date, int monthCount){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1-monthCount);
        // Resets to midnight on the first of the month, so monthCount 2 in March yields Feb 1
        // 00:00, and a date equal to it still counts as inside.
        cal.setTime(new Date(cal.getTime().getYear(), cal.getTime().getMonth(), 1));
        
        if(date.after(cal.getTime()) || date.equals(cal.getTime())){
                return true;
        }
        return false;
	}
	/**
	 * 根据天数，计算该天之前的UUID
	 * @param dayCount
	 * @return
	 */
	public static long getUuidBeforeNow(int dayCount){
		Date curDate = new Date();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		cal.add(Calendar.DAY_OF_MONTH, -dayCount);
		Date lastDate = cal.getTime();
		
		long uuid = UuidHelper.getIdByDate(lastDate);
		return uuid;
	}
	/**
	 * 输出20110405这样的日期数字
	 * @return
	 */
	public static int getToday()
	{
		synchronized (sdf_date) {
			return Integer.parseInt(sdf_date.format(new Date()));
		}
	}
	
	/**
	 * 计算from和to之间的月份数量
	 * @param from
	 * @param to
	 * @return
	 */
	public static int getMonthCountBetween(Calendar from, Calendar to)
	{	
		int toYear = to.get(Calendar.YEAR);
		int toMonth = to.get(Calendar.MONTH);
		int fromYear = from.get(Calendar.YEAR);
		int fromMonth = from.get(Calendar.MONTH);
		
		// Result is from minus to and ignores days, e.g. from Mar 2012 and to Nov 2011 give 12 +
		// (2-10) = 4; it is negative when from is earlier.
		int monthCount = (fromYear - toYear) * 12 + (fromMonth - toMonth);
		return monthCount;
	}
}
