/*
 * Computes the mid bounds of a calendar month. Each method moves a Calendar to the first day at
 * 00:00:00 or to the last day at 23:59:59 of a month, then passes that instant to
 * UuidHelper.getIdByDate. The no-argument forms use the current time in the default time zone. The
 * Date forms use the month that holds the given date.
 */
package com.weibo.api.andes.util;

import cn.galvevio.api.commons.util.UuidHelper;

import java.util.Calendar;
import java.util.Date;

public class AndesUtil {

	/**
	 * 当月开始mid
	 * @return
	 */
	public static long genMonthStartMid() {
		Calendar c = Calendar.getInstance();
		
		// ------- 设置成当月第一天
		int day = c.getActualMinimum(Calendar.DAY_OF_MONTH);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 0);
		
		return UuidHelper.getIdByDate(c.getTime());
	}
	
	/**
	 * 当月结束mid
	 * @return
	 */
	public static long genMonthEndMid() {
		Calendar c = Calendar.getInstance();
		
		// ------- 设置成当月最后一天
		int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 23, 59, 59);
		
		return UuidHelper.getIdByDate(c.getTime());
	}
	
	/**
	 * 给定日期所在月的开始mid
	 * @param date
	 * @return
	 */
	public static long genMonthStartMid(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// ------- 设置成当月第一天
		int day = c.getActualMinimum(Calendar.DAY_OF_MONTH);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 0);
		
		return UuidHelper.getIdByDate(c.getTime());
	}
	
	/**
	 * 给定日期所在月的结束mid
	 * @param date
	 * @return
	 */
	public static long genMonthEndMid(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// ------- 设置成当月最后一天
		int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 23, 59, 59);
		
		return UuidHelper.getIdByDate(c.getTime());
	}
}
