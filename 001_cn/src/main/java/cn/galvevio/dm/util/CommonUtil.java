package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.dm.model.DirectMessage;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommonUtil {

	/**
	 * The int is sign-extended when widened, and the mask keeps only its low 32 bits, so -1
	 * becomes 4294967295.
	 */
	public static long unsignedIntToLong(int uint)
	{
		long tmp = 0xffffffffL;
		return tmp & uint;
	}
	public static long parseLong(String value){
		return parseLong(value,0);
	}
	public static long parseLong(String value,String name){
		return parseLong(value,0,name);
	}
	/**
	 * A blank value returns the default without logging. The value is not trimmed before parsing,
	 * so " 5" is logged as an error and also returns the default.
	 */
	public static long parseLong(String value,long defaultValue){
		if(value == null||"".equals(value.trim())){
			return defaultValue;
		}
		try{
			return Long.parseLong(value);
		}catch(Exception e){
			ApiLogger.error(e);
		}
		return defaultValue;
	}
	public static long parseLong(String value,long defaultValue,String paramName){
		if(value == null||"".equals(value.trim())){
			return defaultValue;
		}
		try{
			return Long.parseLong(value);
		}catch(Exception e){
			ApiLogger.error("parseLong error name="+paramName+",value="+value,e);
		}
		return defaultValue;
	}
	public static int parseInteger(String value){
		return parseInteger(value,0);
	}
	public static int parseInteger(String value,int defaultValue){
		if(value == null||"".equals(value.trim())){
			return defaultValue;
		}
		try{
			return Integer.parseInt(value);
		}catch(Exception e){
			ApiLogger.error(e);
		}
		return defaultValue;

	}
	/**
	 * Bit i - 1, counted from the least significant end, reports step i, and a 0 bit means that
	 * step failed. Example: bitmap 5 (binary 101) with total 3 logs "type [2] fail " and returns
	 * false. The method returns true only when all total low bits are 1.
	 */
	public static boolean printErrorBitMap(int bitmap,int total,String type){

		StringBuilder log = null;
		int status = 0;
		for(int i = 1;i <=total;i++){

			status = bitmap & 0x01;
			if(status == 0){
				if(log == null){
					log =new StringBuilder(type);
				}
				log.append(" [").append(i).append("] fail ");
			}
			bitmap = bitmap >> 1;
		}
		if(log == null){
			return true;
		}
		else{
			ApiLogger.error(log);
			return false;
		}
	}
	public static void printTimeLog(long start,long appear,String content,int lenth) {

		long now = System.currentTimeMillis();
		if (now - start > appear) {
			// Logs the elapsed milliseconds only when they exceed the threshold; lenth only sizes
			// the builder.
			ApiLogger.logForTest(new StringBuilder(lenth).append(content).append(now- start));
		}
	}


	/**
	 * Any char above 255 counts as 2 and all others count as 1, so "ab中" measures 4.
	 */
	public static int msgLength(String msg) {
		int length = 0;
		for (int i = 0; i < msg.length(); i++) {
			char v = msg.charAt(i);
			if (v > 255){
				length += 2;
			} else {
				length++;
			}
		}
		return length;
	}

	/** replace &<>" with xml escapes */
    public static String encode(String msg){
        // Only &, ", < and > are replaced; apostrophes and other characters are copied unchanged.
        char[] srcChars = msg.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(char c :srcChars){
            if(c=='&'){
                sb.append("&amp;");
            }else if(c=='\"'){
                sb.append("&quot;");
            }else if(c=='<'){
                sb.append("&lt;");
            }else if(c=='>'){
                sb.append("&gt;");
            }else{
                sb.append(c);
            }
            
        }
        return sb.toString();   
    }

    /**
     * The nested sender or recipient object's id is used when present, and the *_db field
     * otherwise. If the sender is not the owner, the sender id is returned even when the recipient
     * is not the owner either.
     */
    public static long getOtheruid(DirectMessage dm,long owneruid){
        long sendid = 0;
        if(dm.sender!=null){
            sendid =dm.sender.id;
        }else{
            sendid = dm.sender_id_db;
        }
        long recipient_id_db =0;
        if(dm.recipient!=null){
            recipient_id_db = dm.recipient.id;
        }else{
            recipient_id_db = dm.recipient_id_db;
        }
        if(sendid==owneruid){// 发送人id等于这个人的id，则说明这封消息是他发出的，还要找另外的一个人
            return recipient_id_db;
        }
        return sendid;
    }
    
    /**
     * 提供string转Unicode方法
     * 
     * @param str
     * @return
     */
    public static String string2unicode(String str) {
        if (str == null)
            str = "";
        StringBuffer sb = new StringBuffer(7 * str.length());
        sb.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append("\\u");
            int j = (c >>> 8); // 取出高8位
            String tmp = Integer.toHexString(j);
            if (tmp.length() == 1)
                sb.append("0");
            sb.append(tmp);
            j = (c & 0xFF); // 取出低8位
            tmp = Integer.toHexString(j);
            if (tmp.length() == 1)
                sb.append("0");
            sb.append(tmp);

        }
        return (new String(sb));
    }

    /**
     * 提供unicode转string方法
     * 
     * @param str
     * @return
     */
    public static String unicode2string(String str) {
        if (str == null)
            str = "";
        if (!str.startsWith("\\u"))
            return str;
        StringBuffer sb = new StringBuffer(1000);
        for (int i = 0; i <= str.length() - 6; i += 6) {
            String strTemp = str.substring(i, i + 6);
            if (!strTemp.startsWith("\\u"))
                return str;
            String value = strTemp.substring(2);
            int c = 0;
            for (int j = 0; j < value.length(); j++) {
                char tempChar = value.charAt(j);
                int t = 0;
                switch (tempChar) {
                case 'a':
                    t = 10;
                    break;
                case 'b':
                    t = 11;
                    break;
                case 'c':
                    t = 12;
                    break;
                case 'd':
                    t = 13;
                    break;
                case 'e':
                    t = 14;
                    break;
                case 'f':
                    t = 15;
                    break;
                default:
                    // Digits map by subtracting '0' (48); only lowercase a-f get letter values.
                    t = tempChar - 48;
                    break;
                }
                // Positional weights for the four hex digits are 4096, 256, 16 and 1, so "0041"
                // gives 4 * 16 + 1 = 65, which is 'A'.
                c += t * ((int) Math.pow(16, (value.length() - j - 1)));
            }
            sb.append((char) c);
        }
        return sb.toString();
    }


    /**输出删除ID到日志中
     * 每条日志记录最多maxPrintSize个ID
     * @param owneruid
     * @param info
     * @param sessionId
     * @param ids
     * @param maxPrintSize
     */
    public static void printDeleteIDs(long owneruid, String info, long sessionId, List<Long> ids,int maxPrintSize){

        if(ids == null || ids.isEmpty()){
            return;
        }

        // Example: 25 ids with maxPrintSize 10 give 3 chunks, [0,10), [10,20) and [20,25), and the
        // last bound is clipped to the list size.
        int times =(int) Math.ceil((double)ids.size()/maxPrintSize);
        int len = ids.size();
        for(int i=0;i<times;i++){
            int fromIndex = i*maxPrintSize;
            int toIndex = (i+1)*maxPrintSize;

            if(((len-fromIndex)<maxPrintSize)){
                toIndex = ids.size();
            }
            // subList is a view backed by ids, used only for this log call.
            List<Long> subIds = ids.subList(fromIndex,toIndex);
            LogUtil.printDeleteDmIdsLog(owneruid, subIds, info, sessionId);
        }
    }


    /**把一个列表装成一个字符串，根据，分割
     * @param list
     * @return
     */
    public static String listLong2String(List<Long> list) {
        // Returns null rather than "" for null or empty input; [1, 2] gives "1,2".
        if (list == null || list.isEmpty()) {
            return null;
        }

        StringBuilder idsBuilder = new StringBuilder();
        for (long id : list) {
            idsBuilder.append(id + ",");
        }
        if (idsBuilder.charAt(idsBuilder.length() - 1) == ',') {
            idsBuilder.setLength(idsBuilder.length() - 1);
        }
        return idsBuilder.toString();
    }

    /**
     *  判断list是否为空，如果为空，返回空数组
     * @param list
     * @return
     */
    public static long[] listLong2Array(List<Long> list)
    {
        // Returns an empty array rather than null, unlike CollectionUtil.listToArr.
        if (list == null || list.isEmpty())
        {
            return new long[0]; //this is a long size 0 array
        }

        long[] array = new long[list.size()];
        int start = 0;
        for (long ng : list)
        {
            array[start] = ng;
            start++;
        }
        return array;
    }

    /**
     * 判读是否是合法的纬度值。
     * 
     * @param value
     *            纬度值，例如：48.88
     * @return 如果是则返回true,否则返回false
     */
    public static boolean isLatitude(String value) {
    	// Blank or unparseable input returns false, and the bounds are inclusive. "NaN" parses,
    	// but every comparison with NaN is false, so it is rejected too.
    	if(StringUtils.isBlank(value)){
    		return false;
    	}
        try {
            float floatValue = Float.parseFloat(value);
            if (floatValue >= -90 && floatValue <= 90) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判读是否是合法的经度值。
     * 
     * @param value
     *            经度值，例如:119.202
     * @return 如果是则返回true,否则返回false
     */
    public static boolean isLongitude(String value) {
        if(StringUtils.isBlank(value)){
    		return false;
    	}
    	try {
            float floatValue = Float.parseFloat(value);
            if (floatValue >= -180 && floatValue <= 180) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * If the charset name is not supported, the exception is caught and the input is returned
     * unencoded.
     */
    public static String urlencoder(String s,String charcoding){
		if(s==null)
			return null;
    	try {
    		
			return URLEncoder.encode(s,charcoding);
		} catch (Exception e) {
			return s;
		}
    }
    public static String formateDateTime( Date d ){
		try{
			// Each call builds its own SimpleDateFormat, because that class is not thread-safe.
			// Any exception during formatting returns null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(d);
			return date;
		}catch(Exception ex){
			return null;
		}
	}
    public static String formatDate( Date d ,String formatStr){
		try{
			// An invalid pattern throws IllegalArgumentException, which is caught and returns
			// null.
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			String date = sdf.format(d);
			return date;
		}catch(Exception ex){
			return null;
		}
	}
    /**
	 * 获取最近的当前时间的n天前的日期，和时间为0:0:0秒
	 * 
	 * @param nDaysAgo:>0
	 *            表示数天前的日期，<0表示n天后的日期，=0表示当前时间的日期
	 * @return Date
	 */
	public static Date computeNdaysAgoDate(int nDaysAgo) {
		// The deprecated Date setters normalise out-of-range days into earlier months.
		// Milliseconds are not cleared, so with nDaysAgo 1 the result is yesterday at 00:00:00
		// plus the current millisecond.
		Date date = new Date();
		date.setDate(date.getDate() - nDaysAgo);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		return date;
	}
	/**
	 * 根据当前系统时间获取0点时刻的时间
	 * 
	 * @return Date
	 */
	public static Date getCurrAtZero() {

		// Milliseconds keep their current value, so the result can lie up to 999 ms after
		// midnight.
		Calendar curr = new GregorianCalendar();
		// 格式化当前时间到0点
		curr.set(Calendar.HOUR_OF_DAY, 0);
		curr.set(Calendar.MINUTE, 0);
		curr.set(Calendar.SECOND, 0);
		return curr.getTime();
	}

	/**
	 * 判断日期距今天0点是否在6天以内，超过6天则返回false
	 * 
	 * @param date
	 * @return boolean
	 */
	public static boolean validGroupDate(Date date) {
		Date currAtZero = getCurrAtZero();
		long delta = (currAtZero.getTime() - date.getTime());
		// Six days is 518,400,000 ms. A date exactly six days before today's midnight still
		// passes, and any date after that midnight gives a negative delta and passes.
		if (delta > 6 * 86400 * 1000L) {

			return false;
		}
		return true;
	}
	/** 根据dmid获取毫秒时间 */
	public static long getJavaTimeStampByDmId(long dmid) {
		// The time taken from the id is in seconds and is scaled here to milliseconds.
		long time = UuidHelper.getTimeFromId(dmid) * 1000L; // 十位时间戳*1000
		return time;
	}
	public static void safeSleep(long millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
			// An interrupt is logged and ends the sleep early; the method returns normally.
			ApiLogger.error(e.getMessage(), e);
        }
	}
	/**
	 * 返回系统当前时间到给定的天数后的第一个时刻之间的秒数。
	 * @param afterDay :天数
	 * @return int : 当前时间到给定的天数后的第一个时刻之间的秒数。
	 */
	public static int getExpireTime(int afterDay){
		
		// Example: at 22:00 with afterDay 1, midnight tomorrow is 2 hours away, giving 7200. With
		// afterDay 0 the target is today's midnight, so the result is negative (-79200 at 22:00).
		Calendar curr = new GregorianCalendar();
		Calendar after = new GregorianCalendar();
		//将时间向后推afterDay天
		after.add(Calendar.DAY_OF_YEAR, afterDay);
		//格式化到afterDay天后的第一个时刻
		after.set(Calendar.HOUR_OF_DAY, 0);
		after.set(Calendar.MINUTE, 0);
		after.set(Calendar.SECOND, 0);
		//计算时间区间
		int expireTime = (int)((after.getTimeInMillis() - curr.getTimeInMillis()) / 1000);
		
		return expireTime;
		
	}

	public static long safeParseLong(String s){
        return safeParseLong(s, 0);
    }

    /**
     * Unlike parseLong, this does not log, and it returns the default for null, blank or
     * non-numeric input.
     */
    public static long safeParseLong(String s, long defValue){
        long ret = defValue;
        try{
             ret = Long.parseLong(s);
        }catch(Exception e){
            ret = defValue;
        }
        return ret;
    }

    public static void main(String[] args)
    {
        String str = CommonUtil.string2unicode("我是谁");
        System.out.println(str);
        System.out.println(CommonUtil.unicode2string(str));
        System.out.println(CommonUtil.unicode2string("为什么谁"));
        System.out.println(CommonUtil.unicode2string("\\u6211\\u662f\\u8c01"));
        System.out.println(CommonUtil.unicode2string("\\u62112\\u662f\\u8c01"));

        List<Long> list = new ArrayList<Long>();
        list.add(0x84L);
        System.out.println(CommonUtil.listLong2Array(list).length);

        Calendar now = new GregorianCalendar();
        now.add(Calendar.DAY_OF_MONTH, -6);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        System.out.println(validGroupDate(now.getTime()));

        System.out.println(getExpireTime(1));
    }
}
