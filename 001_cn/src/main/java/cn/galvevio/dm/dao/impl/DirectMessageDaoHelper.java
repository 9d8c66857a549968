/*
 * Runs direct message database work on a shared pool of worker threads and turns result rows into
 * DirectMessage objects. Callers submit a read, delete or status update task for one table group
 * and get a Future. They later hand that Future to getDmFromFuture or getAffectNumberFromFuture,
 * which wait up to dbTimeout and turn any failure into null or 0. Each task records when it was
 * created and skips its database call, returning null, if it waited in the pool queue longer than
 * queryTimeout. Row mapping fetches users through DmRpcUtil and the app through postSourceService,
 * so both services must be set first.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.service.PostSourceService;
import cn.galvevio.dm.util.CommonUtil;
import cn.galvevio.dm.util.DmRpcUtil;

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

public class DirectMessageDaoHelper {


    /**
     * Static, so every helper instance shares these 64 threads; further tasks wait in the
     * executor's unbounded queue, and that wait is what queryTimeout measures.
     */
    protected static ThreadPoolExecutor directMessageExecutor =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(64);

    /**
     * Stat counter bumped whenever a caller gives up on a future.
     */
    private static final String TIMEOUT_QUERY_DIRECTMESSAGE = "timeout_dm_db";

    public Future<List<DirectMessage>> getDmQueryFuture(
            final JdbcTemplate jt,final String sql,final Object[] idsInSameDB) {
        GetDMTask task = new GetDMTask(jt,sql,idsInSameDB);
        return directMessageExecutor.submit(task);
    }

    public Future<Integer> deleteDmsFuture(final JdbcTemplate jt, final String sql,
                                           final Object[] idsInSameDB) {
        DelDMTask task = new DelDMTask(jt, sql, idsInSameDB);
        return directMessageExecutor.submit(task);
    }

    /**
     * Returns null rather than throwing on timeout, interruption or a task exception, the same
     * value a skipped task yields. A non-null list can still be empty when no rows matched.
     */
    public List<DirectMessage> getDmFromFuture(Future<List<DirectMessage>> future) {
        try{
            List<DirectMessage> result = future.get(dbTimeout, TimeUnit.MILLISECONDS);
            return result;
        }catch(Exception e){
            ApiLogger.warn("Warn - load dm from db timeout", e);
            StatLog.inc(TIMEOUT_QUERY_DIRECTMESSAGE);
            return null;
        }
    }

    public Future<Integer> updateDmStatusFuture(JdbcTemplate jt,
                                                final String sql, final Object[] params) {
        UpdateDMTask task = new UpdateDMTask(jt,sql,params);
        return directMessageExecutor.submit(task);
    }

    /**
     * Runs one status update statement. A null from call means the task was skipped, which
     * getAffectNumberFromFuture counts as 0.
     */
    private class UpdateDMTask  implements Callable<Integer> {
        private JdbcTemplate jt;
        private String sql;
        private Object[] params;
        private long createTime;

        public UpdateDMTask(final JdbcTemplate jt,final String sql, final Object[] params){
            this.jt = jt;
            this.sql = sql;
            this.params = params;
            // Set when the task is built, just before it is submitted, so call() measures the time
            // spent queued.
            this.createTime = System.currentTimeMillis();
        }
        @Override
        public Integer call() throws Exception {
            long waitTime = System.currentTimeMillis() - createTime;
            // Skips the work rather than running it late: with queryTimeout 100 and a task that
            // sat 150 ms in the queue, no statement is sent and null is returned.
            if(waitTime > queryTimeout){
                ApiLogger.warn(new StringBuilder(64)
                        .append("Warn - ignore timeout task:UpdateDmTask")
                        .append(", t=").append(waitTime));
                StatLog.inc("UpdateDmTask");
                return null;
            }
            return updateDb(jt,sql,params);
        }
        protected Integer updateDb(final JdbcTemplate jt, final String sql,final Object[] params) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("updartDb by future,size=" + params.length);
            }
            return jt.update(sql, params);
        }

    }

    /**
     * Reads every row for one table group and maps each row through getDirectMessage.
     */
    public class GetDMTask implements Callable<List<DirectMessage>>{

        private JdbcTemplate jt;
        private String sql;
        private Object[] idsInSameDB;
        private long createTime;

        private GetDMTask(final JdbcTemplate jt, final String sql, final  Object[] idsInSameDB){
            this.jt = jt;
            this.sql = sql;
            this.idsInSameDB = idsInSameDB;
            this.createTime = System.currentTimeMillis();
        }

        @Override
        public List<DirectMessage> call() throws Exception{
            long waitTime = System.currentTimeMillis() - createTime;
            if(waitTime > queryTimeout){
                ApiLogger.warn(new StringBuilder(64)
                        .append("Warn - ignore timeout task:GetDmTask")
                        .append(", t=").append(waitTime));
                StatLog.inc("GetDmTask");
                return null;
            }
            return queryDb(jt,sql,idsInSameDB);
        }

        protected List<DirectMessage> queryDb(final JdbcTemplate jt, final String sql,final  Object[] idsInSameDB) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("queryDb by future,size="+idsInSameDB.length);
            }
            final List<DirectMessage> dms = new ArrayList<DirectMessage>(idsInSameDB.length);
            // The RowMapper collects into dms itself and returns null, so whatever jt.query
            // returns is ignored and dms keeps the database's row order.
            jt.query(sql,
                    idsInSameDB,
                    new RowMapper() {
                        @Override
                        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                            // Each row also costs sender and recipient lookups, all made on this
                            // pool thread.
                            DirectMessage dm = DirectMessageDaoHelper.this.getDirectMessage(rs);
                            dms.add(dm);
                            return null;
                        }
                    });
            return dms;
        }
    }

    /**
     * Unwraps an affected row count, turning a timeout, interruption or task failure into 0. The
     * future is not cancelled here, so a statement still queued or running may take effect after 0
     * has been counted.
     */
    public Integer getAffectNumberFromFuture(Future<Integer> future) {
        try{
            Integer affectNum = future.get(dbTimeout, TimeUnit.MILLISECONDS);
            // a task skipped for waiting too long yields null
            return affectNum == null ? 0 : affectNum;
        }catch(Exception e){
            ApiLogger.warn("Warn - load dm from db timeout", e);
            StatLog.inc(TIMEOUT_QUERY_DIRECTMESSAGE);
            return 0;
        }
    }

    /**
     * Runs one delete statement for a table group; the bound values are the ids only.
     */
    public class DelDMTask implements Callable<Integer> {
        private JdbcTemplate jt;
        private String sql;
        private Object[] idsInSameDB;
        private long createTime;

        private DelDMTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
            this.jt = jt;
            this.sql = sql;
            this.idsInSameDB = idsInSameDB;
            this.createTime = System.currentTimeMillis();
        }

        @Override
        public Integer call() throws Exception {
            long waitTime = System.currentTimeMillis() - createTime;
            if(waitTime > queryTimeout){
                ApiLogger.warn(new StringBuilder(64)
                        .append("Warn - ignore timeout task:DelDmTask")
                        .append(", t=").append(waitTime));
                StatLog.inc("DelDmTask");
                // This null becomes 0 in getAffectNumberFromFuture, so a skipped delete looks the
                // same as one that matched nothing.
                return null;
            }
            return deleteDb(jt,sql,idsInSameDB);
        }

        protected Integer deleteDb(final JdbcTemplate jt, final String sql, final Object[] idsInSameDB){
            if(ApiLogger.isDebugEnabled()){
                ApiLogger.debug("deleteDb by future,size="+idsInSameDB.length);
            }
            return jt.update(sql, idsInSameDB);
        }
    }

    /**
     * Builds a DirectMessage from the current row without moving the cursor; a null ResultSet
     * gives null. User and app fields come from lookups, not from columns, and each user lookup is
     * timed separately against Constants.OP_DB_TIMEOUT.
     */
    public DirectMessage getDirectMessage(ResultSet rs) throws SQLException {

        if (rs == null) {
            return null;
        }

        DirectMessage dm = new DirectMessage();
        dm.id = rs.getLong("msgid");

        dm.sender_id_db = rs.getLong("senderid");
        long t1 = System.currentTimeMillis();
        dm.sender = DmRpcUtil.getBareSinaUser(dm.sender_id_db,true, userService);
        long t2 = System.currentTimeMillis();

        dm.recipient_id_db = rs.getLong("recipientid");
        // Recipient id 0 gets a placeholder user with id 0 instead of a lookup.
        if (dm.recipient_id_db == 0) {
            dm.recipient = new SinaUser();
            dm.recipient.id = 0;
        } else {
            dm.recipient = DmRpcUtil.getBareSinaUser(dm.recipient_id_db,true, userService);
        }

        long t3 = System.currentTimeMillis();

        dm.text = rs.getString("msg_content");
        // saveMessage may store text produced by CommonUtil.string2unicode, and every row read
        // here passes through CommonUtil.unicode2string.
        dm.text = CommonUtil.unicode2string(dm.text);
        dm.parseProps(rs.getString("props"));

        dm.created_at = rs.getTimestamp("ctime");
        // The narrowing casts keep the low 32 bits, so an app id or ip stored as 4294967295 comes
        // back as -1.
        dm.postSource = postSourceService.getPostSource((int) (rs.getLong("appid")));
        dm.ip = (int) rs.getLong("ip");
        dm.msg_status = rs.getByte("msg_status");

        if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
            long t = t2 - t1;
            ApiLogger.warn(new StringBuilder(80)
                    .append("DirectMessageDaoHelper getDirectMessage getUser too slow, t=")
                    .append(t).append(",id=").append(dm.sender_id_db));
        }

        if ((t3 - t2) > Constants.OP_DB_TIMEOUT) {
            long t = t3 - t2;
            ApiLogger.warn(new StringBuilder(80)
                    .append("DirectMessageDaoHelper getDirectMessage getUser too slow, t=")
                    .append(t).append(",id=").append(dm.recipient_id_db));
        }

        return dm;
    }

    static{
        // Static initializers run in textual order, so this block must stay below the executor
        // field, or it would register null.
        StatLog.registerExecutor("dm_db_pool", directMessageExecutor);
    }

    /**
     * Longest time a task may wait in the queue before it is skipped; this is separate from
     * dbTimeout, the longest time a caller waits on a future.
     */
    private long queryTimeout = Constants.DB_TIMEOUT_COMMON_QUERY;
    private long dbTimeout = Constants.DB_TIMEOUT_CONTENT;

    public void setPostSourceService(PostSourceService postSourceService) {
        this.postSourceService = postSourceService;
    }

    public void setQueryTimeout(long queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    public void setDbTimeout(long dbTimeout) {
        this.dbTimeout = dbTimeout;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
    /**
     * Both are used by getDirectMessage and are filled only through the setters above, so they
     * must be set before the first row is mapped.
     */
    private PostSourceService postSourceService;
    private UserService userService;
}
