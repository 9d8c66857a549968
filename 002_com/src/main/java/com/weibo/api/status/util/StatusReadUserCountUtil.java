/*
 * Builds the long keys under which a user's read of a post is recorded, plus helpers for id time
 * fields, recency checks, exposure gating and unsigned printing. getKey chooses the layout:
 * getUmid packs the id's time field with low bits of the id and uid, while getReadNumKey packs a
 * day counter, a posting-time region and a 44-bit CRC64 of mid and uid. getReadNumKey reads the
 * clock, so the same uid and mid give different keys on different days. Its only shared state is
 * the switch that turns on key logging.
 */
package com.weibo.api.status.util;

import cn.galvevio.api.commons.hash.CRC64Algorithm;
import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.util.ExposureType;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 微博阅读数写用户位图工具类
 * key 构造： 阅读日期(自记录起始的天数) : 12bit
 *          微博发表时间区间：            8bit
 *          crc64(mid,uid)：            44bit
 */
public class StatusReadUserCountUtil {
    public static final int  LATEST_DURATION = 7; //declare 7 days as latest week
    public static final int  LATEST_OLD_DURATION = 3; //declare 3 days as latest old compare with 7 days
    public static final int  ONE_HOUR_DURATION = 1; //one hour

    public static final String KEY_SUFFIX = "uread";

    public static final long BLOOMFILTER_RECORD_SINCE = 1434470400L;
    public static final long WEIBO_INTI_TIME = 515483463L;
    public static final long WEIBO_START_TIME = 1104508800L;

    public static final int MAX_KEY_DAY_LENGTH = 12;
    public static final int MAX_MID_LENGTH = 52;

    public static final int MAX_WEIBO_TIME_REGION = LATEST_DURATION+ONE_HOUR_DURATION;
    public static final int ONE_REGION_TIME = 676; // seconds per region

    public static final long BLOOMFILTER_RECORD_SINCE_ID = 3854510585806848L;

    public static final long ONE_YEAR_TIME_SECONDS = 365*24*3600;
    public static final long ONE_DAY_TIME_SECONDS = 24*3600;
    public static final long EIGHT_HOUR_TIME_SECONDS = 8*3600;

    //统一生成uid-mid uninq key, 考虑兼容性,有排序key的功能
    public static long getUmid(long uid, long id){
        // The time field sits above bit 33, the id's low 13 bits in bits 20-32 and the uid's low
        // 20 bits below, so keys sort by time; e.g. uid 1048577 adds 1, since 1048577 mod 2^20 =
        // 1.
        long time = UuidHelper.getTimeNumberFromId(id);
        long require = 33;	//低33位存储13位序列自增id和20位用户id
        long seqMask = (1L << 13) - 1; // 13 bit, 0x1FFF
        long operatorMask = (1L <<(require-13)) -1; // 20 bit, 0xFFFFF
        long mId = id % (seqMask+1);
        long userId = uid % (operatorMask+1);
        long result = (time << require) + (mId << (require-13)) + userId;
        return result;
    }

    /*
        构造2bit bloomfilter 阅读数写用户关系的key
     */
    public static long getReadNumKey(long uid, long mid) {
        // key = 阅读日期(12bit) + 微博发表时间区间(8bit) + crc64(mid,uid)(44bit)
        // 发表时间区间：今天之前的微博取 mid 的低7位，今天的微博按 ONE_REGION_TIME 划分区间并置最高位
        long currTime = System.currentTimeMillis() / 1000;
        long oneDayTimes = 0L;
        long oneHourTimes = 0L;
        long sinceTime = BLOOMFILTER_RECORD_SINCE;
        boolean startFlag = false;
        // 记录起始30天后按东八区本地时间计算
        if (currTime > BLOOMFILTER_RECORD_SINCE + 30 * 24 * 3600) {
            currTime = getLocalTime(currTime);
            sinceTime = getLocalTime(sinceTime);
            startFlag = true;
        }
        // Whole days since the record start; the 12-bit mask makes the counter wrap after 4096
        // days.
        oneDayTimes = (currTime - sinceTime) / (24 * 3600);
        if(oneDayTimes > 365*10){
            ApiLogger.warn("BloomFilter service will be error in one year!!!");
        }
        oneDayTimes &= 0xFFFL;

        long weiboUpdateTime = UuidHelper.getTimeNumberFromId(mid) + WEIBO_INTI_TIME;
        if (startFlag) {
            weiboUpdateTime = getLocalTime(weiboUpdateTime);
        }
        long remainWeiboUpdateTime = 0L;
        long weiboUpdateDay = weiboUpdateTime / (3600 * 24);
        long currDay = currTime / (3600 * 24);
        // Earlier-day posts get a region of 0-127 from the mid's low 7 bits; today's posts get 128
        // plus second-of-day / 676. E.g. second 7200 gives 10, so 138; second 86399 gives 127 +
        // 128 = 255, so today's regions fill 128-255 and the 8-bit mask never cuts them.
        if (weiboUpdateDay < currDay) {
            oneHourTimes = mid % (1 << LATEST_DURATION);
        } else {
            remainWeiboUpdateTime = weiboUpdateTime % (3600 * 24);
            oneHourTimes = (remainWeiboUpdateTime / ONE_REGION_TIME) + (1 << LATEST_DURATION);
        }
        oneHourTimes &= 0xFFL; //总共8bit最大256

        long uidmid = 0L;
        // The CRC input is the decimal mid followed directly by the decimal uid, with no
        // separator.
        String inString = String.valueOf(mid) + String.valueOf(uid);
        uidmid = CRC64Algorithm.crc64Long(inString);
        uidmid = uidmid & 0xFFFFFFFFFFFL; //44bit

        // Day counter in bits 52-63, region in 44-51, hash in 0-43; the fields don't overlap, so
        // OR joins them, and a counter of 2048 or more makes the key negative.
        long readNumKey = ((oneDayTimes << 52) | (oneHourTimes << 44) | uidmid);
        if(checkBloomFilterKeySwitcher.isOpen()){
            ApiLogger.info("read record bloomfilter:uid "+uid+" ;mid "+mid+" ;key "+readNumKey);
        }
        return readNumKey;
    }

    public static long getLocalTime(long unixTime) {
        return unixTime + 8 * 3600;
    }

    /**
     * 获取微博的timestamp
     */
    public static long getTimeNumberFromId(long id){
        // The bits above bit 33 form the time field; getTimeFromId adds the base-time constant to
        // get seconds.
        long time = id >>33;
        return time;
    }

    /**
     * 获取微博的创建时间（秒）
     */
    public static long getTimeFromId(long id){
        return WEIBO_INTI_TIME + getTimeNumberFromId(id);
    }

    public static Date getDateFromUmid(long mid){
        return new Date(getTimeFromId(mid)*1000l);
    }

    /**
     * 生成阅读记录的key
     */
    public static String getKey(long uid, long mid, boolean isTwoBitBloomFilter){
        long bitmapKey = 0;
        if(isTwoBitBloomFilter){
            bitmapKey = getReadNumKey(uid,mid);
        }else{
            bitmapKey = getUmid(uid,mid);
        }

        // The key is the decimal long, a dot and the suffix, e.g. "12345.uread"; a negative key
        // keeps its minus sign.
        return bitmapKey + "." + StatusReadUserCountUtil.KEY_SUFFIX;
    }


    /**
     * 判断mid是否使用2bit bloomfilter记录阅读用户
     */
	public static boolean isTwoBitBloomFlterId(long mid){
		// Only ids that UuidHelper accepts and that reach the threshold use the 2-bit layout; all
		// others fall back to getUmid in getKey.
		if(UuidHelper.isValidId(mid)) {
			if (mid >= BLOOMFILTER_RECORD_SINCE_ID) {
				return true;
			}
		}
		return false;
	}
    
    
    /**
     * 判断微博是否在dayTime天内发布
     *
     * @param mid
     * @return true if created within dayTime days, false for other
     */
    public static boolean isLatestId(long mid ,int dayTime) {
        long cTime = System.currentTimeMillis() / 1000;
        long mTime = UuidHelper.getTimeFromId(mid);
        // An id timed in the future gives a negative gap and counts as recent; a gap of exactly
        // dayTime days still returns true.
        if (cTime - mTime > TimeUnit.DAYS.toSeconds(dayTime)) {
            return false;
        }
        return true;
    }
    
   
    /**
     * 控制是否打印bloomfilter key日志
     */
    private static Switcher checkBloomFilterKeySwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.readRecord.bloomfilter.key.check",false);

    
    /**
     * 判断是否为满足计算阅读数的曝光类型
     */
    public static boolean canCountByExposureType(){
        RequestTraceContext requestContext = RequestTraceContext.get();
        // Without a request context on the thread nothing is counted; otherwise only the friends,
        // group and bilateral timeline id exposure types return true.
        if(requestContext == null){
            return false;
        }

        boolean isCount = true;
        int ec = requestContext.getExposureType();
        if(ec != ExposureType.FRIENDS_TIMELINE_IDS.getType()
                &&  ec != ExposureType.GROUP_TIMELINE_IDS.getType()
                &&  ec != ExposureType.BILATERAL_TIMELINE_IDS.getType()){
            isCount = false;
        }

        return isCount;
    }


    /**
     * 将有符号数转化成无符号数
     * @param value
     */
	public static String convertToUnsignedLongString(long value) {

		 final long HIGH = -8446744073709551616L;
		 final long LOW = 9000000000000000000L;
		
		 // 0 ~ 9223372036854775807
		 if (value >= 0){
		     return String.valueOf(value);
		 }		
		 String result = null;		 
		 // 10000000000000000000 ~ 18446744073709551615
		 if(value >= HIGH){
		     result = "1" + String.format("%019d", value - HIGH);
		 }
		 // 9223372036854775808 ~ 9999999999999999999
		 else{
		     result = "9" + (value - LOW);
		 }		
		 return result;
	}


    public static boolean isVistor(long uid) {
        boolean reuslt = false;
        // True only for this one fixed uid, the same check StatusUserLoginInfo.isVistor makes.
        if (uid == 3655689037L) {
            reuslt = true;
        }
        return reuslt;
    }
    
    /***
     * 1小时内的微博id
     */
    public static boolean isLatestOneHourId(long mid){
    	long cTime = System.currentTimeMillis() / 1000;
        long mTime = UuidHelper.getTimeFromId(mid);
        // Same test as isLatestId with a one-hour window.
        if (cTime - mTime > TimeUnit.HOURS.toSeconds(ONE_HOUR_DURATION)) {
            return false;
        }
        return true;
    }

    /**
     * Prints read keys for one uid and four mids; the output depends on the current time.
     */
    public static void main(String[] args ) {

        // read
        System.out.println(getReadNumKey(2649394875L, 3864777383931574L));
        System.out.println(getReadNumKey(2649394875L, 3864778261386041L));
        System.out.println(getReadNumKey(2649394875L, 3864657473490185L));
        System.out.println(getReadNumKey(2649394875L, 3864654315484761L));
    }

}
