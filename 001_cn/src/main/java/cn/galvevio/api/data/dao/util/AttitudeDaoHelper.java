/*
 * Loads attitudes from one database on a dedicated pool and collects the results with a bounded
 * wait. getAttitudePbQueryFuture wraps the template, SQL and ids in a task that decodes each row's
 * protobuf content, and submits it; getAttitudesFromFuture later waits a fixed time and turns any
 * failure into null. A per-thread formatter also builds yyMM month table suffixes.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.AttitudePBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.jdbc.core.RowMapper;

/**
 * AttitudeDao工具类，包含获取Attitude的功能
 */
public class AttitudeDaoHelper {
    /**
     * A fixed pool of 64 threads, registered with StatLog under "attitude_db_pool" so its activity
     * can be reported.
     */
    private static ThreadPoolExecutor attitudeExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(64);
    static {
        StatLog.registerExecutor("attitude_db_pool", attitudeExecutor);
    }

    /**
     * One SimpleDateFormat per thread, because an instance must not be shared between threads.
     */
    private static ThreadLocal<SimpleDateFormat> sdfProvider = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyMM");
        }
    };

    /**
     * 加载id及pb内容并反序列化的线程
     */
    private static class RawAttitudePbTask implements Callable<List<Attitude>> {
        private JdbcTemplate jt;
        private String sql;
        private Object[] idsInSameDB;

        private RawAttitudePbTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
            this.jt = jt;
            this.sql = sql;
            this.idsInSameDB = idsInSameDB;
        }

        @Override
        public List<Attitude> call() throws Exception {
            final List<Attitude> attitudes = new ArrayList<Attitude>(idsInSameDB.length);
            // 从该DB中取回content
            jt.query(sql, idsInSameDB, new RowMapper() {
                public Attitude mapRow(ResultSet rs, int i)
                        throws SQLException {
                    Attitude attitude = AttitudePBUtil.parseFromPB(rs.getBytes("content"));
                    if (attitude != null) {
                        attitude.id = rs.getLong("id");
                        attitudes.add(attitude);
                    }

                    return null;
                }
            });

            return attitudes;
        }
    }

    /**
     * Returns at once; the query runs later on the pool, and the ids must all belong to the
     * database behind jt.
     */
    public static Future<List<Attitude>> getAttitudePbQueryFuture(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
        RawAttitudePbTask task = new RawAttitudePbTask(jt, sql, idsInSameDB);
        return attitudeExecutor.submit(task);
    }

    /**
     * future.get 可能会抛异常，捕获住，返回null
     *
     * @param future
     */
    public static List<Attitude> getAttitudesFromFuture(Future<List<Attitude>> future) {
        try {
            // Waits up to Constants.DB_TIMEOUT_CONTENT milliseconds; a timeout, interruption or
            // query failure is logged, counted as "timeout_attitude_db" and returned as null, and
            // the task itself is not cancelled.
            return future.get(Constants.DB_TIMEOUT_CONTENT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ApiLogger.warn("Warn - load attitudes from db timeout", e);
            StatLog.inc("timeout_attitude_db");
            return null;
        }
    }

    /**
     * Gives a four-character suffix, two-digit year then two-digit month, using the calling
     * thread's formatter.
     */
    public static String getMonthTableSuffix(Date date){
        return sdfProvider.get().format(date);
    }
}
