/*
 * Converts between a decimal "mid" string and a numeric aid. A mid's leading two digits pick an
 * idc id, which is translated through a byte map loaded from a properties file, and its digits
 * from index 9 onward form the sequence; AidGenerator packs these with a minute count. aidToMid
 * runs the other way: it takes the minutes, idc id and sequence back out of the aid and rebuilds
 * the mid as idc digits, the type digit, a yyMMdd day and the sequence. The two static maps are
 * filled once when the class loads and are only read after that.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class MidAidConvertor {
	/**
	 * idcMapM2A maps mid idc codes to aid codes and idcMapA2M holds the reverse, so if two keys
	 * share a value, the reverse map keeps whichever key the property iteration reaches last.
	 */
	private static final Map<Byte, Byte> idcMapM2A = new HashMap<Byte, Byte>();
    private static final Map<Byte, Byte> idcMapA2M = new HashMap<Byte, Byte>();

    private static final long baseCalendar = 1233464853678L;

    /**
     * With a two-digit idc, positions 0-1 hold it, position 2 the type digit, positions 3-8 the
     * day, and position 9 onward the sequence, which matches what aidToMid writes.
     */
    private static final int startIndex = 0;

    private static final int endIndex = 2;

    private static final int seqIndex = 9;

    private static final int maxValueOfMidSeq = 999999999;

    private static final int oneMinutes = 60000;

    /**
     * SimpleDateFormat is not thread-safe, so aidToMid formats under a lock on this shared
     * instance.
     */
    private static final DateFormat df = new SimpleDateFormat("yyMMdd");

    private static final String configFile = "idcMap.properties";

    public static final byte type = 1;

    // load idc map file
    static {
        // If the resource cannot be read, the IOException is logged and both maps stay empty.
        Properties properties = new Properties();
        try {
        	ClassLoader cl = MidAidConvertor.class.getClassLoader();
            InputStream configFileInputStream = cl.getResourceAsStream(configFile);
            properties.load(configFileInputStream);

            Iterator<Object> keyIt = properties.keySet().iterator();
            while (keyIt.hasNext()) {
                Object keyObj = keyIt.next();
                byte key = Byte.valueOf(keyObj.toString());
                byte value = Byte.valueOf(properties.get(keyObj).toString());
                idcMapM2A.put(key, value);
                idcMapA2M.put(value, key);
            }
        } catch (IOException e) {
            ApiLogger.error(new StringBuilder(32)
                    .append("can't load config file correctly, file name is: ").append(configFile), e);
        }
    }

    public static final long midToAid(String mid) {
        if (Long.valueOf(mid) < 0) { throw new InvalidIdException("Mid should larger than 0 ."); }
		// The minute count comes from the current clock, not from the day digits inside the mid.
		final long diffMinutes = getMinutes();
        final byte idcIdFromMid = Byte.valueOf(mid.substring(startIndex, endIndex));
        // The prefix must be a key in idcMapM2A; otherwise get returns null and unboxing it to
        // byte throws NullPointerException.
        final byte idcId = idcMapM2A.get(idcIdFromMid);
        final int seq = Integer.valueOf(mid.substring(seqIndex));

        if (seq > maxValueOfMidSeq) { throw new InvalidIdException(
                "Seq part of mid should smaller than 999999999 ."); }

        return AidGenerator.generateAid(diffMinutes, idcId, seq);
    }
    
	/**
	 * Minutes elapsed since baseCalendar.
	 */
	static long getMinutes() {
		final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
		// Integer division by 60000 truncates, so partial minutes are dropped.
		final long diffMinutes = (now.getTimeInMillis() - baseCalendar) / oneMinutes;
		return diffMinutes;
	}

    public static final long midToAid(long mid) throws InvalidIdException {
        if (mid < 0) { throw new InvalidIdException("Mid should larger than 0 ."); }
        // Range-checks the numeric form, then delegates through its decimal string.
        return midToAid(String.valueOf(mid));
    }

    public static final long aidToMid(long aid) {
        if (aid < 0) { throw new InvalidIdException("Api id should larger than 0"); }
        final long minutes = AidGenerator.getMinutesFromAid(aid);
        final long idcIdLong = AidGenerator.getIdcIdFromAid(aid, minutes);
        final byte idcIdFromAid = Byte.valueOf(String.valueOf(idcIdLong));
        final byte idcId = idcMapA2M.get(idcIdFromAid);
        final long seq = AidGenerator.getSeqFromAid(aid, minutes, idcIdLong);

        if (seq > 2147483648L) { throw new InvalidIdException(
                "Seq part of aid should smaller than 1073741824 ."); }
        // Example with idc 12, a six-digit day D and seq 345: appending the type digit turns 12
        // into 121, appending the day gives 121 followed by D, and appending the sequence adds 345
        // at the end.
        long mid = idcId;
        mid = mid * 10 + type;
        final Calendar date = Calendar.getInstance();
        date.setTimeInMillis(baseCalendar + minutes * oneMinutes);
        final String day;
        synchronized (df) {
            day = df.format(date.getTime());
        }
        mid = (long) (mid * Math.pow(10, 6) + Integer.valueOf(day));
        mid = (long) (mid * Math.pow(10, String.valueOf(seq).length())) + seq;
        return mid;
    }
}
