/*
 * A base for pooled queries that gives up on tasks which waited too long in the queue. The
 * constructor stamps the creation time; call measures the wait since then and either returns null,
 * logging and counting under the caller-given name, or hands the template, SQL and ids to the
 * subclass's queryDb.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;

import java.util.concurrent.Callable;

public abstract class DbQueryTask <T> implements Callable<T> {

    private JdbcTemplate jt;
    private String sql;
    private Object[] idsInSameDB;
    private String timeoutCallName;
    /**
     * Set when the four-argument constructor runs, so wait time counts queue time as well as run
     * time.
     */
    private long createTime;

    public DbQueryTask(){
    }

    public DbQueryTask(JdbcTemplate jt, String sql, Object[] idsInSameDB, String timeoutCallName) {
        this.jt = jt;
        this.sql = sql;
        this.idsInSameDB = idsInSameDB;
        this.timeoutCallName = timeoutCallName;
        createTime = System.currentTimeMillis();
    }

    @Override
    public T call() throws Exception {
        // 若等待太久，则忽略
        long waitTime = System.currentTimeMillis() - createTime;
        // The limit is twice Constants.DB_TIMEOUT_COMMON_QUERY; with a 500 ms setting, a task that
        // waited 1200 ms is skipped and returns null.
        if(waitTime > 2L * Constants.DB_TIMEOUT_COMMON_QUERY) {
            ApiLogger.warn(new StringBuilder(64).append("Warn - ignore timeout task:").append(timeoutCallName).append(", t=").append(waitTime));
            StatLog.inc(timeoutCallName);
            return null;
        }
        return queryDb(jt, sql, idsInSameDB);
    }

    /**
     * 从指定jt，查询指定sql语句
     * @param jt
     * @param sql
     * @param idsInSameDB
     * @return
     */
    protected abstract T queryDb(JdbcTemplate jt, String sql, Object[] idsInSameDB);
}
