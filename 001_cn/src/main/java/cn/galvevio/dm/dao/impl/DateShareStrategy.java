/*
 * Picks the database by hashing the id, and the table suffix from the year and month of the time
 * that UuidHelper reads out of the id.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 按日期分库分表方式的分库分表策略Bean.
 * 
 */
public class DateShareStrategy extends AbstractShareStrategy {

	@Override
	public String getDBName(long id) {
		// With one database the prefix is used as is; otherwise the hash result plus one is
		// appended, so a hash of 0 gives the prefix followed by 1.
		if (shareDBCount == 1) {
			return shareDBPrefix;
		} else {
			return shareDBPrefix + (ApiUtil.getHash4split(id, shareDBCount) + 1);
		}
	}

	@Override
	public String getTableSuffix(long id) {
		// Every id below this bound shares the fixed suffix 0909.
		if (id < 3000000000000000l) {
			return "0909";
		}
		// The time from the id is multiplied by 1000 to give the milliseconds that Date expects.
		return longToTimeStr(UuidHelper.getTimeFromId(id) * 1000L);
	}

	private String longToTimeStr(long time)   
    {   
        Date date = new Date(time);   
        try {
            // yyMM gives a two-digit year followed by a two-digit month, so each month gets its
            // own table; on any error the fixed 0909 suffix is returned.
            SimpleDateFormat format = new SimpleDateFormat("yyMM");   
            return format.format(date); 
        } catch (Exception e) {
            ApiLogger.error("DateShareStrategy longToTimeStr error, time=" + time, e);
        }
        return "0909";
    }   
	
	public static void main(String[] args){
		long id = 3875497832436790l;
		int index = ApiUtil.getHash4split(id, 16) + 1;
		DateShareStrategy test = new DateShareStrategy();
		String ret = test.longToTimeStr(UuidHelper.getTimeFromId(id) * 1000L);
		
		System.out.println("index="+index);
		System.out.println(ret);
	} 
}
