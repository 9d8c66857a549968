/*
 * Times memcache, JDBC and Redis calls through three around advices and writes profile log lines
 * for them. Between startMonitor and endMonitor on a thread, each advice also appends a label and
 * elapsed time to that thread's list. endMonitor returns the list and clears it together with the
 * request id. Outside that window the list is null and nothing is collected. JDBC and Redis lines
 * always carry the request id; memcache lines are written only above minTime.
 */
package com.weibo.api.profile;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.redis.jedis.JedisHAServer;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.jdbc.core.SqlProvider;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class StorageInvokeProfile {

    /**
     * Null until startMonitor, which is why every advice checks for null before appending.
     */
    private static ThreadLocal<List<Stat>> statsLocal = new ThreadLocal<List<Stat>>();
    private static ThreadLocal<String> requestid = new ThreadLocal<String>();
    // 最小时间超过50ms才记录
    private long minTime = 50 * 1000 * 1000;

    @Around("execution(* cn.galvevio.api.commons.cache.MemcacheClient.*(..))")
    public Object memcacheAround(ProceedingJoinPoint pjp) throws Throwable {
        // Every memcache timing goes into the list while monitoring is on, whether or not it is
        // logged.
        boolean success = true;
        long start = System.nanoTime();
        try {
            Object result = pjp.proceed();
            return result;
        } catch (Throwable e) {
            success = false;
            throw e;
        } finally {
            try {
                long end = System.nanoTime();
                long time = end - start;
                List<Stat> stats = statsLocal.get();
                // Labels such as "memcache-11211" come from the target's server address via
                // getServerPort.
                String label = "memcache-" + getServerPort(pjp.getTarget());
                if (stats != null) {
                    stats.add(new Stat(label, time));
                }
                Object[] args = pjp.getArgs();
                Object arg = null;
                if (args != null && args.length > 0) {
                    arg = args[0];
                }
                // The test is strictly greater than minTime, 50,000,000 ns by default, so a call
                // of exactly 50 ms is not logged. Only the first argument is shown.
                if (time > minTime) {
                    ProfileLog.log(label, success, time, pjp.getSignature().getName() + " " + argToString(arg));
                }
            } catch (Exception e) {
                ApiLogger.warn(e);
            }
        }
    }

    /**
     * Keeps the text after the first colon of the server address, so "host:11211" gives "11211". A
     * colon at index 0 leaves the text unchanged and a null address stays null. A null target, or
     * one of any other type, gives an empty string.
     */
    private static String getServerPort(Object obj) {
        if (obj == null) {
            return "";
        }
        String port = "";
        if (obj instanceof VikaCacheClient) {
            VikaCacheClient client = (VikaCacheClient) obj;
            port = client.getServerPort();
            if (port != null) {
                int i = port.indexOf(':');
                if (i > 0) {
                    port = port.substring(i + 1);
                }
            }
        } else if (obj instanceof JedisHAServer) {
            JedisHAServer ha = (JedisHAServer) obj;
            port = ha.getFirstServer();
            if (port != null) {
                int i = port.indexOf(':');
                if (i > 0) {
                    port = port.substring(i + 1);
                }
            }
        } else if (obj instanceof JedisPort) {
            JedisPort jedisPort = (JedisPort) obj;
            port = jedisPort.getServer();
            if (port != null) {
                int i = port.indexOf(':');
                if (i > 0) {
                    port = port.substring(i + 1);
                }
            }
        }
        return port;
    }

    /**
     * Arrays and collections are written element by element with a space after each, nulls as
     * "null", e.g. {"a", null} gives "a null ". Any other object uses its toString.
     */
    private static String argToString(Object arg) {
        if (arg == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (arg.getClass().isArray()) {
            int length = Array.getLength(arg);
            for (int i = 0; i < length; i++) {
                Object o = Array.get(arg, i);
                builder.append(o == null ? "null" : o.toString()).append(" ");
            }
        } else if (arg instanceof Collection) {
            Collection c = (Collection) arg;
            for (Object o : c) {
                builder.append(o == null ? "null" : o.toString()).append(" ");
            }
        } else {
            builder.append(arg.toString());
        }
        return builder.toString();
    }

    /**
     * The pattern matches the public methods of the Jdbc* utility classes.
     */
    @Around("execution(public * cn.galvevio.api.data.dao.util.Jdbc*.*(..))")
    public Object jdbcAround(ProceedingJoinPoint pjp) throws Throwable {
        final long start = System.nanoTime();
        boolean success = true;

        try {
            Object result = pjp.proceed();
            return result;
        } catch (Throwable e) {
            success = false;
            throw e;
        } finally {
            try {
                long end = System.nanoTime();
                long time = end - start;
                List<Stat> stats = statsLocal.get();
                if (stats != null) {
                    stats.add(new Stat("db", time));
                }
                // Unlike memcache, every JDBC call is logged regardless of minTime. Outside a
                // monitor window the request id prints as "null".
                ProfileLog.log("db", success, time, getRequestId() + " " + pjp.getSignature().getName() + " " + getSql(pjp.getArgs()));
            } catch (Exception e) {
                ApiLogger.warn(e);
            }
        }
    }

    /**
     * Takes the SQL from the first argument when it is a String or a Spring SqlProvider; anything
     * else gives an empty string.
     */
    private static String getSql(Object[] args) {
        if (args == null || args.length < 1) {
            return "";
        }

        Object arg = args[0];
        if (arg instanceof String) {
            return (String) arg;
        }

        if (arg instanceof SqlProvider) {
            SqlProvider provider = (SqlProvider) arg;
            return provider.getSql();
        }
        return "";
    }

    @Around("execution(public * cn.galvevio.api.commons.redis.JedisClient.*(..))")
    public Object redisAround(ProceedingJoinPoint pjp) throws Throwable {
        long start = System.nanoTime();
        boolean success = true;
        try {
            Object result = pjp.proceed();
            return result;
        } catch (Throwable e) {
            success = false;
            throw e;
        } finally {
            try {
                long end = System.nanoTime();
                long time = end - start;
                List<Stat> stats = statsLocal.get();
                String label = "redis-" + getServerPort(pjp.getTarget());
                if (stats != null) {
                    stats.add(new Stat(label, time));
                }
                Object[] args = pjp.getArgs();
                Object arg = null;
                if (args != null && args.length > 0) {
                    arg = args[0];
                }
                // Every Redis call is logged, in the JDBC layout, with the first argument's text
                // in place of the SQL.
                ProfileLog.log(label, success, time, getRequestId() + " " + pjp.getSignature().getName() + " " + argToString(arg));
            } catch (Exception e) {
                // Only a warning is written here, so a logging failure never replaces the Redis
                // call's result or exception.
                ApiLogger.warn("reids aop:" + e.getMessage(), e);
            }
        }
    }

    /**
     * Opens a monitor window on the current thread with a fresh random UUID as the request id and
     * an empty timing list. Calling it again drops the earlier list.
     */
    public static void startMonitor() {
        requestid.set(UUID.randomUUID().toString());
        statsLocal.set(new ArrayList<Stat>());
    }

    public static String getRequestId() {
        return requestid.get();
    }

    /**
     * Returns the timings gathered since startMonitor, or null if it was never called. It clears
     * both thread locals, so later calls on this thread are not collected.
     */
    public static List<Stat> endMonitor() {
        List<Stat> result = statsLocal.get();
        statsLocal.set(null);
        requestid.set(null);
        return result;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    /**
     * One collected timing: a label such as "db" or "redis-<port>" and the elapsed nanoseconds.
     */
    public static class Stat {

        public String label;
        public long time;

        public Stat(String label, long time) {
            this.label = label;
            this.time = time;
        }
    }

}
