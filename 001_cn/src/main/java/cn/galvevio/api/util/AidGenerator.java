/*
 * Generates 64-bit ids made of a minute count, a 5-bit idc id and a 31-bit sequence, and splits
 * such ids back into those parts. The sequence's top 6 bits are a host id and its low 25 bits are
 * a per-day counter. Each construction seeds the shared counter from the time of day and schedules
 * a job that resets it at every midnight. It then reads the host id from idcHid.properties by
 * matching a local IPv4 address, and the idc id through idc.properties. idcId, hid and the counter
 * are static, so all instances share them, and each construction adds another reset job.
 */
package cn.galvevio.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AidGenerator {
    /**
     * Set by loadIdcId and placed into bits 31 to 35 of every id.
     */
    public static byte idcId = 0;

    private static byte hid = 0;

    private static final byte seqBitSize = 25;

    private static final int seqInOneHourAvg = 699051;

    private static final int seqInOneSecondAvg = 194;

    /**
     * 2^31, the upper bound checked against the decoded sequence part.
     */
    static final long maxValueOfAidSeq = 2147483648L;

    private static final byte minutesInOneHour = 60;

    private static final byte zero = 0;

    private static final byte one = 1;

    private static final String invalidIpAddr = "127.0.0.1";

    /**
     * aid的组成规则：分钟数 | 5位idcId | 31位seq(6位hid + 25位序号)
     */
    static final int bitLenghtOfIdcId = 5;

    static final int bitLengthOfSeq = 31;

    static final int bitLengthOfHid = 6;

    /**
     * Shared by every instance. Seeded in the constructor and set back to zero at each midnight.
     */
    private static final AtomicInteger seqGenerator = new AtomicInteger();

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private static final String idcHidConfig = "idcHid.properties";

    private static final String currentIdcConfig = "idc.properties";

    private static final String hidPrefix = "hid.";

    private static final String currentIdc = "current";

    public AidGenerator() throws IOException {
        Calendar calendarNow = Calendar.getInstance();
        long current = calendarNow.getTimeInMillis();

        int hour = calendarNow.get(Calendar.HOUR_OF_DAY);
        int minute = calendarNow.get(Calendar.MINUTE);
        int seconds = calendarNow.get(Calendar.SECOND);
        // Starts the counter where a steady daily rate would be at this moment. At 10:30:15 it
        // gives 699051*10 + 699051*30/60 + 194*15 = 6990510 + 349525 + 2910 = 7342945. The middle
        // term is (699051*minute)/60, which stays within int for minute up to 59.
        int baseSeqNumber = seqInOneHourAvg * hour + seqInOneHourAvg * minute / minutesInOneHour + seqInOneSecondAvg
                * seconds;
        seqGenerator.set(baseSeqNumber);

        Runnable clearToZero = new Runnable() {
            public void run() {
                seqGenerator.set(zero);
            }
        };

        // Builds the coming midnight, so the first reset fires after the milliseconds left today
        // and then repeats once a day.
        calendarNow.add(Calendar.DATE, 1);
        int year = calendarNow.get(Calendar.YEAR);
        int month = calendarNow.get(Calendar.MONTH);
        int day = calendarNow.get(Calendar.DATE);
        Calendar calendarNextDay = Calendar.getInstance();
        calendarNextDay.set(year, month, day, 0, 0, 0);

        scheduler.scheduleAtFixedRate(clearToZero, calendarNextDay.getTimeInMillis() - current,
                TimeUnit.DAYS.toMillis(one), TimeUnit.MILLISECONDS);

        // Collects non-loopback IPv4 addresses. Their order decides which address's entry wins in
        // loadConfigFile.
        List<String> localhostAddr = getLocalInterfaces();

        loadHid(localhostAddr);
        loadIdcId();
    }

    private List<String> getLocalInterfaces() throws SocketException, UnknownHostException {
        List<String> interfaces = new ArrayList<String>();
        Enumeration<NetworkInterface> ifEnum = NetworkInterface.getNetworkInterfaces();
        if (ifEnum != null) {
            while (ifEnum.hasMoreElements()) {
                NetworkInterface localIf = ifEnum.nextElement();
                Enumeration<InetAddress> ifAddrEnum = localIf.getInetAddresses();
                while (ifAddrEnum.hasMoreElements()) {
                    InetAddress ifAddr = ifAddrEnum.nextElement();
                    // A colon in the address marks IPv6.
                    if (ifAddr.getHostAddress().contains(":")) {
                        // 过滤掉ipV6
                        continue;
                    }

                    if (!ifAddr.getHostAddress().equals(invalidIpAddr)) {
                        interfaces.add(ifAddr.getHostAddress());
                    }
                }
            }
            return interfaces;
        } else {
            throw new UnknownHostException("Can't find network interfaces.");
        }
    }

    private void loadHid(List<String> ipAddr) throws IOException {
        Object value = loadConfigFile(idcHidConfig, ipAddr);
        if (value == null) {
            throw new IOException("Can't find your ip in the config file " + idcHidConfig);
        }
        // Byte.valueOf throws NumberFormatException if the configured text is not a number in byte
        // range.
        hid = Byte.valueOf(value.toString());
    }

    private Object loadConfigFile(String configFile, List<String> addrs) throws IOException {
        Properties properties = loadPropertiesFile(configFile);

        for (String addr : addrs) {
            // Looks up "hid." plus the address and returns the value for the first address that
            // has an entry.
            Object value = properties.get(hidPrefix + addr);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private Properties loadPropertiesFile(String configFile) throws IOException {
        Properties properties = new Properties();
        ClassLoader cl = this.getClass().getClassLoader();
        InputStream configFileInputStream = cl.getResourceAsStream(configFile);
        // If the resource is not on the class path, getResourceAsStream returns null and load
        // throws NullPointerException.
        properties.load(configFileInputStream);
        return properties;
    }

    private Object loadConfigFile(String configFile, String keyString) throws IOException {
        Properties properties = loadPropertiesFile(configFile);
        return properties.get(keyString);

    }

    /**
     * Two lookups: the key current in idc.properties gives a name, and that name, used as a key
     * with no prefix in idcHid.properties, gives the numeric idc id.
     */
    private void loadIdcId() throws IOException {
        Object idcId = loadConfigFile(currentIdcConfig, currentIdc);
        if (idcId == null) {
            throw new IOException("Can't find idc id by key" + currentIdc + " in config file" + currentIdcConfig);
        }

        String idcIdString = String.valueOf(idcId);

        Object idcIdObj = loadConfigFile(idcHidConfig, idcIdString);

        if (idcIdObj == null) {
            throw new IOException("Can't find idc id " + idcIdString + " in config file " + idcHidConfig);
        }

        String idcIdStr = String.valueOf(idcIdObj);
        AidGenerator.idcId = Byte.valueOf(idcIdStr);
    }

    public long next() {
        // The minute part comes from MidAidConvertor.getMinutes.
        long minutes = MidAidConvertor.getMinutes();
        // Places hid above the 25 counter bits and adds the counter. For example, hid 3 and
        // counter 100 give 3*33554432 + 100 = 100663396.
        int seq = hid;
        seq <<= seqBitSize;
        seq += seqGenerator.getAndIncrement();
        return generateAid(minutes, idcId, seq);
    }

    public static final long getMinutesFromAid(long aid) {
        if (aid < 0) {
            throw new InvalidIdException("Api id should larger than 0");
        }
        // Drops the 36 low bits, which are 5 idc bits plus 31 sequence bits.
        return aid >>> 36;
    }

    public static final long getIdcIdFromAid(long aid) {
        if (aid < 0) {
            throw new InvalidIdException("Api id should larger than 0");
        }
        return getIdcIdFromAid(aid, getMinutesFromAid(aid));
    }

    public static final long getSeqFromAid(long aid) {
        if (aid < 0) {
            throw new InvalidIdException("Api id should larger than 0");
        }
        long seq = getSeqFromAid(aid, getMinutesFromAid(aid), getIdcIdFromAid(aid));
        if (seq > maxValueOfAidSeq) {
            throw new InvalidIdException("Seq part of aid should smaller than 1073741824 .");
        }
        return seq;
    }

    public static final long getHidFromAid(long aid) {
        if (aid < 0) {
            throw new InvalidIdException("Api id should larger than 0");
        }
        long seq = getSeqFromAid(aid, getMinutesFromAid(aid), getIdcIdFromAid(aid));
        if (seq > maxValueOfAidSeq) {
            throw new InvalidIdException("Seq part of aid should smaller than 1073741824 .");
        }
        // Shifts out the 25 counter bits, leaving the host id.
        return seq >>> seqBitSize;
    }

    static final long getIdcIdFromAid(long aid, long minutes) {
        // aid >>> 31 yields (minutes << 5) + idcId, so subtracting minutes << 5 leaves the idc id.
        long idcId = (aid >>> bitLengthOfSeq) - (minutes << bitLenghtOfIdcId);
        return idcId;
    }

    static final long getSeqFromAid(long aid, long minutes, long idcId) {
        // Subtracts the minute and idc parts, leaving the low 31 bits.
        long seq = aid - (minutes << (bitLenghtOfIdcId + bitLengthOfSeq)) - (idcId << bitLengthOfSeq);
        return seq;
    }

    /**
     * Example: minutes 1000, idc 2 and seq 5 give ((1000<<5)+2)<<31 + 5 = 68723771703301. Shifting
     * that right by 36 gives back 1000.
     */
    static long generateAid(long diffMinutes, byte idcId, int seq) {
        long result = 0;

        result += diffMinutes;
        result <<= bitLenghtOfIdcId;
        result += idcId;
        result <<= bitLengthOfSeq;
        result += seq;
        return result;
    }

}
