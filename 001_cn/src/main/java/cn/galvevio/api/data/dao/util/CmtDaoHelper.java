/*
 * Loads comments from one database on a dedicated pool and gathers them with a bounded wait. Two
 * task kinds share the pool: one reads the content column as text holding escaped JSON, the other
 * as protobuf bytes, and each copies the row id onto every decoded comment. Callers submit through
 * getCmtQueryFuture or getCmtPbQueryFuture to match how the content is stored, then pass the
 * Future to getCmtsFromFuture, which waits a fixed time and returns null on any failure.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentPBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.jdbc.core.RowMapper;

/**
 * CmtDao工具类，包含获取cmt的功能
 */
public class CmtDaoHelper {

    /**
     * A fixed pool of 64 threads shared by both task kinds and registered with StatLog as
     * "cmt_db_pool".
     */
    private static ThreadPoolExecutor cmtExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(64);
    static {
        StatLog.registerExecutor("cmt_db_pool", cmtExecutor);
    }

    /**
     * 加载id和评论内容的线程
     */
    private static class RawCmtTask implements Callable<List<Comment>> {
        private JdbcTemplate jt;
        private String sql;
        private Object[] idsInSameDB;

        private RawCmtTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
            this.jt = jt;
            this.sql = sql;
            this.idsInSameDB = idsInSameDB;
        }

        @Override
        public List<Comment> call() throws Exception {
            // Sized to the id count, the most rows one call expects.
            final List<Comment> comments = new ArrayList<Comment>(idsInSameDB.length);
            // 从该DB中取回content
            jt.query(sql, idsInSameDB, new RowMapper() {
                public Comment mapRow(ResultSet rs, int i)
                        throws SQLException {
                    // The bytes become a string, escape sequences are decoded by
                    // DaoUtil.unicode2string, and the result is parsed as JSON; rows that parse to
                    // null are dropped.
                    String content = Util.toStr(rs.getBytes("content"));
                    content = DaoUtil.unicode2string(content);
                    Comment comment = Comment.parseJson(content);
                    if (comment != null) {
                        comment.id = rs.getLong("id");
                        comments.add(comment);
                    }

                    return null;
                }
            });

            return comments;
        }
    }

    /**
     * 加载id及pb内容并反序列化的线程
     */
    private static class RawCmtPbTask implements Callable<List<Comment>> {
        private JdbcTemplate jt;
        private String sql;
        private Object[] idsInSameDB;

        private RawCmtPbTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
            this.jt = jt;
            this.sql = sql;
            this.idsInSameDB = idsInSameDB;
        }

        @Override
        public List<Comment> call() throws Exception {
            // Same flow as RawCmtTask, but the content bytes are decoded as protobuf, with no
            // string conversion step.
            final List<Comment> comments = new ArrayList<Comment>(idsInSameDB.length);
            // 从该DB中取回content
            jt.query(sql, idsInSameDB, new RowMapper() {
                public Comment mapRow(ResultSet rs, int i)
                        throws SQLException {
                    // A row that fails to decode yields null and is left out, so the returned list
                    // can hold fewer comments than ids.
                    Comment comment = CommentPBUtil.parseFromPB(rs.getBytes("content"));
                    if (comment != null) {
                        comment.id = rs.getLong("id");
                        comments.add(comment);
                    }

                    return null;
                }
            });

            return comments;
        }
    }

    /**
     * For rows whose content is escaped JSON text; every id must live in the database behind jt.
     */
    public static Future<List<Comment>> getCmtQueryFuture(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
        RawCmtTask task = new RawCmtTask(jt, sql, idsInSameDB);
        return cmtExecutor.submit(task);
    }

    /**
     * For rows whose content is protobuf; it shares the pool with the JSON variant, so heavy use
     * of one delays the other.
     */
    public static Future<List<Comment>> getCmtPbQueryFuture(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
        RawCmtPbTask task = new RawCmtPbTask(jt, sql, idsInSameDB);
        return cmtExecutor.submit(task);
    }

    /**
     * future.get 可能会抛异常，捕获住，返回null
     *
     * @param future
     */
    public static List<Comment> getCmtsFromFuture(Future<List<Comment>> future) {
        try {
            // Waits up to Constants.DB_TIMEOUT_CONTENT milliseconds; a timeout, interruption or
            // query error is logged, counted as "timeout_cmt_db" and returned as null.
            return future.get(Constants.DB_TIMEOUT_CONTENT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ApiLogger.warn("Warn - load comments from db timeout", e);
            StatLog.inc("timeout_cmt_db");
            return null;
        }
    }

}
