/*
 * Builds 64-bit ids from a time in seconds, a machine number mid and a sequence value. Two
 * overloads draw the sequence from a counter shared by all instances, and one takes it from the
 * caller; main prints a sample id and decodes two ids.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.UuidHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicLong;

public class DMUuidCreator {
	private long mid = 1;
	/**
	 * Static, so every instance draws from one counter; the atomic increment gives each concurrent
	 * caller its own value.
	 */
	private static AtomicLong sid = new AtomicLong(0);
	
	public DMUuidCreator(){
	}
	
	public DMUuidCreator(long mid){
		this.mid = mid;

	}
	
	public long creatUuid(Date date ){
		long uuid = date.getTime()/1000;
		uuid -= 515483463;// 起始时间偏移（秒）
		// Layout: offset seconds in bits 22 and up, mid shifted into bit 18 upward, and the
		// sequence mod 262144 in the low 18 bits. With mid 1 and sequence 1, 262144 + 1 is added
		// to the shifted time.
		uuid <<=22;
		uuid += (mid<<18);
		long sidValue = sid.incrementAndGet();
		uuid += sidValue % 262144; // 2^18
		return uuid;
	}

    public long creatUuid(Date date ,long sidValue){
		long uuid = date.getTime()/1000;
		uuid -= 515483463;// 起始时间偏移（秒）
		uuid <<=22;
		uuid += (mid<<18);
		uuid += sidValue % 262144; // 2^18
		return uuid;
	}

	public long creatUuid(){
		long uuid = System.currentTimeMillis()/1000;
		uuid -= 515483463;// 起始时间偏移（秒）
		uuid <<=22;
		uuid += (mid<<18);
		long sidValue = sid.incrementAndGet();
		uuid += sidValue % 262144; // 2^18
		return uuid;
	}

    public static void main( String args[] )
	{
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DMUuidCreator uuidCreator = new DMUuidCreator(1);
		long uuid = uuidCreator.creatUuid( new GregorianCalendar(2009, 04, 16,0,0,0).getTime());
        System.out.println(uuid);
        System.out.println(fmt.format(UuidHelper.getTimeFromId(3048922360840193L) * 1000L));
        System.out.println(fmt.format(UuidHelper.getTimeFromId(3468460862139339L) * 1000L));
	}
}
