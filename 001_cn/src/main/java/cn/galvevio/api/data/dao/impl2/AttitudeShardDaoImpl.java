/*
 * Stores and reads attitudes (likes) across sharded tables: serialized attitude content keyed by
 * attitude id, per-status attitude lists, per-recipient timelines with monthly counter rows, a
 * recipient timeline ordered by status, and per-user "liked by me" lists with their own monthly
 * counters. Every method first asks the inherited tableContainer for a TableChannel, which pairs a
 * JdbcTemplate with the SQL named by an item constant and a SQL-name constant and is routed by one
 * or two shard keys (an id, a uid or a date). Paged reads over month-partitioned tables run in two
 * steps: getMonthTable loads per-month counts, and queryFirstIndexBySecondIndex walks those months
 * to turn a global offset and count into per-month queries. Writes that replace an earlier
 * attitude use its old_id to delete the old row and, when the month changes, to move the monthly
 * counters. Bulk content reads fan out on one static thread pool, one task per channel.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.AttitudeFilter;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DbQueryTask;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.AttitudeMeta;
import cn.galvevio.api.data.model.AttitudePBUtil;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.util.ObjectTypeMapping;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.CollectionUtils;

/**
 * The String constants below are lookup keys handed to tableContainer, not SQL text: item names
 * choose a table family and SQL names choose a statement within it, so the positional parameter
 * arrays built in each method must match the placeholder order of the named statement.
 */
public class AttitudeShardDaoImpl extends BaseDaoImpl implements AttitudeShardDao {
    //常量配置
    private static final String STATUS_ID = "status_id";
    /**
     * Column read as the second IdFlag value in queryStatusAttitude and as Attitude.object_type in
     * queryFirstIndex and queryOldLike, so it carries a relationship or object type depending on
     * the table.
     */
    private static final String RELATIONSHIP = "type";
    private static final String ATT_ID = "att_id";

    private static final String UID = "uid";

    //表定义
    private static final String STAT_ATTITUDE_CONTENT = "db_content";
    /**
     * Item names passed to tableContainer; attitude_content is routed by attitude id, the status
     * table by status id, and the to-me and like-by-me tables by recipient or liker uid, sometimes
     * with a date or attitude id as the second key.
     */
    private static final String ITEM_ATTITUDE_CONTENT = "attitude_content";
    private static final String ITEM_STATUS_ATTITUDE = "status_attitude";
    private static final String ITEM_STATUS_ATTITUDE_SI = "status_attitude_si";
    private static final String ITEM_ATTITUDE_TO_ME = "attitude_to_me";
    private static final String ITEM_ATTITUDE_TO_ME_EXT = "attitude_to_me_ext";
    private static final String ITEM_ATTITUDE_TO_ME_SI = "attitude_to_me_si";
    private static final String ITEM_ATTITUDE_TO_ME_BY_STATUS = "attitude_to_me_by_status";

    //attitude_content
    private static final String SQL_GET_CONTENT = "GET_CONTENT";
    private static final String SQL_GET_CONTENTS = "GET_CONTENTS";
    private static final String SQL_SAVE_CONTENT = "SAVE_CONTENT";
    private static final String SQL_DELETE_CONTENT = "DELETE_CONTENT";

    //status_attitude
    private static final String SQL_GET_STATUS_ATTITUDE = "GET_STATUS_ATTITUDE";
    private static final String SQL_GET_STATUS_ATTITUDEMETA = "GET_STATUS_ATTITUDEMETA";
    private static final String SQL_GET_STATUS_ATTITUDE_UID = "GET_STATUS_ATTITUDE_UID";
    private static final String SQL_GET_STATUS_ATTITUDE_BY_UID = "GET_STATUS_ATTITUDE_BY_UID";
    private static final String SQL_GET_STATUS_ATTITUDE_RANGE = "GET_STATUS_ATTITUDE_RANGE";
    private static final String SQL_GET_STATUS_ATTITUDE_RANGE_WITHOUT_MAXID = "GET_STATUS_ATTITUDE_RANGE_WITHOUT_MAXID";
    private static final String SQL_GET_STATUS_ATTITUDE_RANGE_WITHOUT_SINCEID = "GET_STATUS_ATTITUDE_RANGE_WITHOUT_SINCEID";
    private static final String SQL_GET_STATUS_ATTITUDEMETA_RANGE_WITHOUT_SINCEID = "GET_STATUS_ATTITUDEMETA_RANGE_WITHOUT_SINCEID";
    private static final String SQL_FILTER_STATUS_ATTITUDE = "FILTER_STATUS_ATTITUDE";
    private static final String SQL_FILTER_STATUS_ATTITUDE_RANGE = "FILTER_STATUS_ATTITUDE_RANGE";
    private static final String SQL_FILTER_STATUS_ATTITUDE_RANGE_WITHOUT_MAXID = "FILTER_STATUS_ATTITUDE_RANGE_WITHOUT_MAXID";
    private static final String SQL_FILTER_STATUS_ATTITUDE_RANGE_WITHOUT_SINCEID = "FILTER_STATUS_ATTITUDE_RANGE_WITHOUT_SINCEID";
    private static final String SQL_SAVE_STATUS_ATTITUDE = "SAVE_STATUS_ATTITUDE";
    private static final String SQL_DELETE_STATUS_ATTITUDE = "DELETE_STATUS_ATTITUDE";

    //status_attitude_si
    private static final String SQL_GET_STATUS_ATTITUDE_SI = "GET_STATUS_ATTITUDE_SI";
    private static final String SQL_FILTER_STATUS_ATTITUDE_SI = "FILTER_STATUS_ATTITUDE_SI";
    private static final String SQL_SAVE_STATUS_ATTITUDE_SI = "SAVE_STATUS_ATTITUDE_SI";

    //attitude_to_me
    private static final String SQL_GET_ATTITUDE_TO_ME = "GET_ATTITUDE_TO_ME";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE = "GET_ATTITUDE_TO_ME_RANGE";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID = "GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID = "GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID";
    private static final String SQL_FILTER_ATTITUDE_TO_ME = "FILTER_ATTITUDE_TO_ME";
    private static final String SQL_FILTER_ATTITUDE_TO_ME_RANGE = "FILTER_ATTITUDE_TO_ME_RANGE";
    private static final String SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID = "FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID";
    private static final String SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID = "FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID";
    private static final String SQL_GET_ATTITUDE_TO_ME_TYPE = "GET_ATTITUDE_TO_ME_TYPE";
    private static final String SQL_SAVE_ATTITUDE_TO_ME = "SAVE_ATTITUDE_TO_ME";
    private static final String SQL_DELETE_ATTITUDE_TO_ME = "DELETE_ATTITUDE_TO_ME";

    //attitude_to_me_ext
    private static final String SQL_GET_ATTITUDE_TO_ME_ONLY_STATUS = "GET_ATTITUDE_TO_ME_ONLY_STATUS";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE_ONLY_STATUS = "GET_ATTITUDE_TO_ME_RANGE_ONLY_STATUS";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID_ONLY_STATUS = "GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID_ONLY_STATUS";
    private static final String SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID_ONLY_STATUS = "GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID_ONLY_STATUS";

    //attitude_to_me_si
    private static final String SQL_GET_ATTITUDE_TO_ME_SI = "GET_ATTITUDE_TO_ME_SI";
    private static final String SQL_FILTER_ATTITUDE_TO_ME_SI = "FILTER_ATTITUDE_TO_ME_SI";
    private static final String SQL_SAVE_ATTITUDE_TO_ME_SI = "SAVE_ATTITUDE_TO_ME_SI";
    private static final String SQL_DELETE_ATTITUDE_TO_ME_SI = "SAVE_DELETE_TO_ME_SI";
    private static final String SQL_GET_ATTITUDE_TO_ME_SI_STATUS_AND_COMMENT = "GET_ATTITUDE_TO_ME_SI_STATUS_AND_COMMENT";

    //attitude_to_me_by_status
    private static final String SQL_GET_ATTITUDE_TO_ME_BY_STATUS = "GET_ATTITUDE_TO_ME_BY_STATUS";
    private static final String SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE = "GET_ATTITUDE_TO_ME_BY_STATUS_RANGE";
    private static final String SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_MAXID = "GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_MAXID";
    private static final String SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_SINCEID = "GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_SINCEID";
    private static final String SQL_SAVE_ATTITUDE_TO_ME_BY_STATUS = "SAVE_ATTITUDE_TO_ME_BY_STATUS";
    private static final String DELETE_ATTITUDE_TO_ME_BY_STATUS = "DELETE_ATTITUDE_TO_ME_BY_STATUS";

    /**
     * Serves both as the DbQueryTask label for content lookups and as the StatLog counter bumped
     * each time a bulk content future fails or times out.
     */
    private static final String TIMEOUT_QUERY_ATTITUDE = "timeout_attitude_db";


    // for like by me
    private static final String ITEM_LIKE_BY_ME = "like_by_me";
    /**
     * The new_ item and the *_NEW statements are used instead of the plain ones whenever the
     * matching read or write switcher is open.
     */
    private static final String NEW_ITEM_LIKE_BY_ME = "new_like_by_me";
    private static final String GET_LIKE_BY_ME_BY_OBJECT_TYPE = "GET_LIKE_BY_ME_BY_OBJECT_TYPE";
    private static final String GET_LIKE_BY_ME_BY_OBJECT_TYPE_NEW = "GET_LIKE_BY_ME_BY_OBJECT_TYPE_NEW";
    private static final String GET_LIKE_BY_ME_ALL = "GET_LIKE_BY_ME_ALL";
    private static final String GET_LIKE_BY_ME_ALL_NEW = "GET_LIKE_BY_ME_ALL_NEW";

    private static final String SAVE_LIKE_BY_ME = "SAVE_LIKE_BY_ME";
    private static final String SAVE_LIKE_BY_ME_NEW = "SAVE_LIKE_BY_ME_NEW";
    private static final String DELETE_LIKE_BY_ME = "DELETE_LIKE_BY_ME";
    private static final String DELETE_LIKE_BY_ME_NEW = "DELETE_LIKE_BY_ME_NEW";


    private static final String ITEM_LIKE_BY_ME_SI = "like_by_me_si";
    private static final String GET_LIKE_BY_ME_SI_BY_OBJECT_TYPE = "GET_LIKE_BY_ME_SI_BY_OBJECT_TYPE";
    private static final String GET_LIKE_BY_ME_SI_ALL = "GET_LIKE_BY_ME_SI_ALL";

    private static final String INCR_LIKE_BY_ME_SI = "INCR_LIKE_BY_ME_SI";
    private static final String DECR_LIKE_BY_ME_SI = "DECR_LIKE_BY_ME_SI";

    private static final String GET_LIKE_BY_COUNT = "GET_LIKE_BY_COUNT";

    /**
     * Static, so every instance shares these 64 threads; Executors.newFixedThreadPool returns a
     * ThreadPoolExecutor, which makes the cast valid, and its queue is unbounded, so extra tasks
     * wait rather than being rejected.
     */
    private static ThreadPoolExecutor attitudeExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(64);
    /**
     * Registered with a default of true; getters check it on every call, so turning it off at
     * runtime sends like-by-me reads back to the old tables without a restart.
     */
    private Switcher likeByMeReadNewDBSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.newbymeread.enable", true);

    /**
     * Write-side counterpart of the read switcher, checked on every save and delete of a
     * like-by-me row.
     */
    private Switcher likeByMeWriteNewDBSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.newbymewrite.enable", true);


    @Override
    public Attitude getRawAttitude(long id) {
        if(id < 1){
            ApiLogger.debug("found negative ig in get raw attitude, id="+id);
            return null;
        }

        if(!UuidHelper.isValidId(id)){
            ApiLogger.error("getRawStatus invalid id, id=" + id);
            return null;
        }
        // The attitude id is both shard keys, so a single content row always lives on the channel
        // chosen for its own id.
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_CONTENT, SQL_GET_CONTENT, id, id);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        Attitude attitude = (Attitude) template.query(sql, new Long[] { id }, new ResultSetExtractor(){

            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                // Only the first row is read; any further rows for the same id are ignored.
                if (rs.next()) {
                    byte[] bytes = rs.getBytes("content");
                    if (bytes == null || bytes.length <= 0) {
                        return null;
                    }
                    Attitude content = AttitudePBUtil.parseFromPB(bytes);
                    return content;
                }
                return null;
            }});
        return attitude;
    }

    @Override
    public List<Attitude> getRawAttitudes(long[] ids){
        // getValidIds may drop entries, so the emptiness check below must run on the filtered
        // array.
        ids = getValidIds(ids);
        if(ids == null || ids.length == 0){
            ApiLogger.error("getRawStatuses statusIds is null");
            return Collections.emptyList();
        }
        List<Attitude> attitudes = new ArrayList<Attitude>(ids.length);
        // Groups ids by the channel they route to, so each shard gets one multi-id query instead
        // of one query per id.
        Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(ids, ITEM_ATTITUDE_CONTENT,
                SQL_GET_CONTENTS);

        List<Future<List<Attitude>>> futures = new ArrayList<Future<List<Attitude>>>(ids.length / 2 + 1);
        for(Entry<TableChannel, Set<Long>> idsInSameId : channelIdsMap.entrySet()){
            TableChannel tableChannel = idsInSameId.getKey();
            JdbcTemplate template = tableChannel.getJdbcTemplate();
            // The configured SQL is rewritten to hold one placeholder per id in this group, e.g. a
            // group of 3 ids gets 3 placeholders, matching the 3 values passed next.
            String sql = DaoUtil.createMutiGetSql(tableChannel.getSql(),idsInSameId.getValue().size());
            Future<List<Attitude>> future = createQueryAttitudeContentFuture(template, sql, idsInSameId.getValue().toArray());
            futures.add(future);
        }
        // Each future is waited on in turn with its own DB_TIMEOUT_CONTENT limit; because all
        // queries were already submitted they run in parallel, and the results are appended in
        // channel-map order, not input order.
        for (Future<List<Attitude>> future : futures) {
            try {
                List<Attitude> atts = future.get(Constants.DB_TIMEOUT_CONTENT, TimeUnit.MILLISECONDS);
                if(!CollectionUtils.isEmpty(atts)) {
                    attitudes.addAll(atts);
                }
            } catch (Exception e) {
                ApiLogger.warn("Warn - load attitude content from db timeout", e);
                StatLog.inc(TIMEOUT_QUERY_ATTITUDE);
            }
        }
        return attitudes;
    }

    /**
     * Wraps one multi-id content query in a DbQueryTask labelled TIMEOUT_QUERY_ATTITUDE and
     * submits it to the shared pool; the caller owns waiting on the returned future.
     */
    private Future<List<Attitude>> createQueryAttitudeContentFuture(final JdbcTemplate jt,
            String sql, final Object[] params) {
        Callable<List<Attitude>> future = new DbQueryTask<List<Attitude>>(
                jt, sql, params, TIMEOUT_QUERY_ATTITUDE) {
            @Override
            protected List<Attitude> queryDb(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
                final List<Attitude> attitudes = new ArrayList<Attitude>(idsInSameDB.length);
                // The RowMapper returns null and collects into the outer list instead, so the list
                // returned by queryDb holds only rows that parsed.
                jt.query(sql, idsInSameDB,new RowMapper(){

                    @Override
                    public Object mapRow(ResultSet rs, int i)
                            throws SQLException {
                        // The id is taken from the id column and written onto the parsed object,
                        // so each result carries the row's id; rows whose bytes fail to parse are
                        // logged and skipped.
                        Attitude attitude = AttitudePBUtil.parseFromPB(rs.getBytes("content"));
                        if(attitude != null){
                            attitude.id = rs.getLong("id");
                            attitudes.add(attitude);
                        }else{
                            ApiLogger.warn("parse from pb error");
                        }
                        return null;
                    }

                });
                return attitudes;
            }
        };
        return attitudeExecutor.submit(future);
    }

    @Override
    public boolean saveAttitude(Attitude attitude) {
        if(attitude.old_id > 0){
            deleteAttitude(attitude.old_id);
        }
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_CONTENT, SQL_SAVE_CONTENT, attitude.id, attitude.id);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        try{
            // True when at least one row was inserted; a duplicate-key error returns false after
            // an info log, and any other DataAccessException is rethrown to the caller.
            return template.update(sql, new Object[] { attitude.id, AttitudePBUtil.toDbPB(attitude)}) > 0 ? true : false; 
        }catch(DataAccessException e){
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate saveAttitude, id/mid=")
                        .append(attitude.id).append("/").append(attitude.src_status_id_db));
                return false;
            }
            throw e;
        }
    }

    @Override
    public int deleteAttitude(long id) {
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_CONTENT, SQL_DELETE_CONTENT, id,id);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        return template.update(sql, new Object[] { id });
    }

    @Override
    public List<IdFlag> getStatusAttitudeUid(long statusId, int offset, int count){
        if(!UuidHelper.isValidId(statusId)){
            ApiLogger.error("get raw status invalid id, id=" + statusId);
            return Collections.emptyList();
        }

        TableChannel channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, SQL_GET_STATUS_ATTITUDE_UID, statusId,statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        final List<IdFlag> idflags = new ArrayList<IdFlag>();
        ApiLogger.debug("getStatusAttitudeUid:sql="+channel.getSql());
        template.query(channel.getSql(), new Object[]{statusId,offset,count}, new RowMapper(){
            public Object mapRow(ResultSet rs, int i)
                    throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                long uid = rs.getLong(UID);
                // getLong returns 0 for SQL NULL, so rows without an attitude id are dropped
                // rather than returned as zero ids.
                if(att_id > 0){
                    idflags.add(new IdFlag(att_id, uid));
                }
                return null;
            }});
        return idflags;
    }

    @Override
    public List<IdFlag> getStatusAttitude(long statusId, long sinceId,
            long maxId, int offset, int count) {
        if(!UuidHelper.isValidId(statusId)){
            ApiLogger.error("get raw status invalid id, id=" + statusId);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;
        if(maxId > 0L && sinceId > 0L){
            sqlName = SQL_GET_STATUS_ATTITUDE_RANGE;
            params = new Object[]{statusId, sinceId, maxId, offset, count};
        }else if(maxId > 0L){
            sqlName = SQL_GET_STATUS_ATTITUDE_RANGE_WITHOUT_SINCEID;
            params = new Object[]{statusId, maxId, offset, count};
        }else if(sinceId > 0L){
            sqlName = SQL_GET_STATUS_ATTITUDE_RANGE_WITHOUT_MAXID;
            params = new Object[]{statusId, sinceId, offset, count};
        }else{
            sqlName = SQL_GET_STATUS_ATTITUDE;
            params = new Object[]{statusId, offset, count};
        }

        return queryStatusAttitude(statusId, sqlName, params);
    }

    @Override
    public List<AttitudeMeta> getStatusAttitudeMetas(long statusId, long maxId,
			int offset, int count, long sinceId){
    	if(!UuidHelper.isValidId(statusId)){
            ApiLogger.error("get raw status invalid id, id=" + statusId);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;
        // With maxId=50 and sinceId=10 the params are [statusId, 10, 50, offset, count]; with
        // maxId=0 they are [statusId, 10, offset, count].
        if(maxId > 0L ){
            sqlName = SQL_GET_STATUS_ATTITUDEMETA_RANGE_WITHOUT_SINCEID;
            params = new Object[]{statusId, sinceId, maxId, offset, count};
        } else{
            sqlName = SQL_GET_STATUS_ATTITUDEMETA;
            params = new Object[]{statusId, sinceId, offset, count};
        }

        return queryStatusAttitudeMetas(statusId, sqlName, params);
	}

    /**
     * Runs the chosen status_attitude statement on the channel routed by statusId and returns
     * IdFlag pairs of attitude id and the type column.
     */
    private List<IdFlag> queryStatusAttitude(long statusId, String sqlName, Object[] params){
        TableChannel channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, sqlName, statusId,statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        final List<IdFlag> idflags = new ArrayList<IdFlag>();
        ApiLogger.debug("queryStatusAttitude:sql="+channel.getSql());
        template.query(channel.getSql(), params, new RowMapper(){
            public Object mapRow(ResultSet rs, int i)
                    throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                long type = rs.getLong(RELATIONSHIP);
                if(att_id > 0){
                    idflags.add(new IdFlag(att_id, type));
                }
                return null;
            }});
        return idflags;
    }

    /**
     * Same routing as queryStatusAttitude, but the second value comes from the uid column and the
     * results are AttitudeMeta objects.
     */
    private List<AttitudeMeta> queryStatusAttitudeMetas(long statusId, String sqlName, Object[] params){
        TableChannel channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, sqlName, statusId,statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        final List<AttitudeMeta> attitudeMetas = new ArrayList<AttitudeMeta>();
        ApiLogger.debug("queryStatusAttitudeMetas:sql="+channel.getSql());
        template.query(channel.getSql(), params, new RowMapper(){
            public Object mapRow(ResultSet rs, int i)
                    throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                long uid = rs.getLong(UID);
                if(att_id > 0){
                	attitudeMetas.add(new AttitudeMeta(att_id, uid));
                }
                return null;
            }});
        return attitudeMetas;
    }


    @Override
    public long getStatusAttitudeByUid(long statusId, long uid) {
        if(!UuidHelper.isValidId(statusId) || uid <= 0){
            ApiLogger.error("get attitude with invalid status id, id=" + statusId + ", uid="+uid);
            return 0L;
        }
        TableChannel channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, SQL_GET_STATUS_ATTITUDE_BY_UID, statusId,statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        Object rt = template.query(channel.getSql(), new Object[]{statusId, uid}, new ResultSetExtractor(){
            @Override
            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                if(rs.next()){
                    return rs.getLong(ATT_ID);
                }
                return null;
            }});
        // The extractor yields null when there is no row, which is mapped to 0 here.
        return rt == null ? 0 : (Long)rt;
    }


    @Override
    public List<Attitude> queryOldLike(long objectId, final long uid) {
        if(objectId <= 0 || uid <= 0){
            ApiLogger.error("get attitude with invalid object id, id=" + objectId + ", uid="+uid);
            return Collections.emptyList();
        }
        final long id = objectId;
        TableChannel channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, SQL_GET_STATUS_ATTITUDE_BY_UID, id,id);
        JdbcTemplate template = channel.getJdbcTemplate();
        final List<Attitude> oldLikes = new ArrayList<Attitude>();
        template.query(channel.getSql(), new Object[]{id, uid}, new RowMapper(){
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                int type = rs.getInt("type");
                Attitude oldLike = new Attitude();
                oldLike.id = att_id;
                // deleteStatusAttitude deletes by old_id, so setting old_id to the row's own id
                // makes this stub delete itself.
                oldLike.old_id = att_id;
                oldLike.src_status_id_db = id;
                oldLike.uid_db = uid;
                oldLike.object_type = type;
                oldLikes.add(oldLike);
                return null;
            }});
        return oldLikes;
    }

    @Override
    public int saveStatusAttitude(Attitude attitude, int type) {

        if(attitude == null){
            ApiLogger.error("can't save null attitude, with null source status or null auther.");
            return 0;
        }

        int affectedRows = 0;
        long statusId = attitude.src_status_id_db;
        TableChannel channel = null;
        channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, SQL_SAVE_STATUS_ATTITUDE, statusId,statusId);
        try{
            affectedRows +=channel.getJdbcTemplate().update(channel.getSql(),
                    new Object[]{statusId, attitude.uid_db, attitude.id, type});
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_base, id/mid=")
                        .append(attitude.id).append("/").append(attitude.src_status_id_db));
            }else{
                throw e;
            }
        }

        return affectedRows;
    }
    
    @Override
    public int deleteStatusAttitude(Attitude attitude) {
    	 if(attitude == null){
             ApiLogger.error("can't delete null attitude, with null source status or null auther.");
             return 0;
         }
    	 int affectedRows = 0;
         long statusId = attitude.src_status_id_db;
         TableChannel channel = null;
         channel = tableContainer.getTableChannel(ITEM_STATUS_ATTITUDE, SQL_DELETE_STATUS_ATTITUDE, statusId,statusId);
         affectedRows +=channel.getJdbcTemplate().update(channel.getSql(),
                 new Object[]{statusId, attitude.old_id});

         return affectedRows;
    }

    @Override
    public List<Long> getTimeline(long uid, int offset, int count) {

        if(uid <= 0){
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        Object[] params = { uid, offset, count};
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME, SQL_GET_ATTITUDE_TO_ME, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        final List<Long> statuses = new ArrayList<Long>();
        template.query(sql, params, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                if (att_id > 0) {
                    statuses.add(att_id);
                }
                return null;
            }
        });

        return statuses;
    }
    

    @Override
    public List<Long> getTimeline(long uid, AttitudeFilter filter, long sinceId, long maxId, int offset,
            int count) {
        if (uid <= 0) {
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;
        if (filter == AttitudeFilter.NONE) {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, maxId, offset, count };
            } else {
                sqlName = SQL_GET_ATTITUDE_TO_ME;
                params = new Object[] { uid, offset, count };
            }
        } else {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, filter.getMask(), sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, filter.getMask(), sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, filter.getMask(), maxId, offset, count };
            } else {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME;
                params = new Object[] { uid, filter.getMask(), offset, count };
            }
        }

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME, sqlName, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        final List<Long> statuses = new ArrayList<Long>();
        template.query(sql, params, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long att_id = rs.getLong(ATT_ID);
                if (att_id > 0) {
                    statuses.add(att_id);
                }
                return null;
            }
        });

        return statuses;
    }

    /**
     * Builds the same statement choice as getTimeline but reads the month-partitioned ext tables
     * through the monthly counters from getTimelineSI; offset and count must stay the last two
     * params because queryFirstIndexBySecondIndex overwrites them per month.
     */
    public List<IdFlag> _getTimelineExt(long uid, AttitudeFilter filter, long sinceId,
            long maxId, int offset, int count) {
        if (uid <= 0) {
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;
        if (filter == AttitudeFilter.NONE) {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, maxId, offset, count };
            } else {
                sqlName = SQL_GET_ATTITUDE_TO_ME;
                params = new Object[] { uid, offset, count };
            }
        } else {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, filter.getMask(), sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, filter.getMask(), sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, filter.getMask(), maxId, offset, count };
            } else {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME;
                params = new Object[] { uid, filter.getMask(), offset, count };
            }
        }

        List<MonthTableSI> monthTables = getTimelineSI(uid, filter);
        List<Attitude> attitudes = queryFirstIndexBySecondIndex(ITEM_ATTITUDE_TO_ME_EXT, uid, offset, count,
                monthTables, sqlName, params, false);
        List<IdFlag> idFlags = new ArrayList<IdFlag>(attitudes.size());
        // object_type holds the type column read by queryFirstIndex, so each IdFlag is attitude id
        // plus type.
        for (Attitude attitude : attitudes) {
            idFlags.add(new IdFlag(attitude.id, attitude.object_type));
        }

        return idFlags;
    }


    @Override
    public List<IdFlag> getTimelineExt(long uid, AttitudeFilter filter, long sinceId,
            long maxId, int offset, int count) {
        if (uid <= 0) {
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;
        if (filter == AttitudeFilter.ALL) {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, maxId, offset, count };
            } else {
                sqlName = SQL_GET_ATTITUDE_TO_ME;
                params = new Object[] { uid, offset, count };
            }
        } else if(filter == AttitudeFilter.NONE){
            if(maxId > 0 && sinceId > 0){
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_ONLY_STATUS;
                params = new Object[]{uid, sinceId, maxId, offset, count};
            }else if(sinceId > 0){
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID_ONLY_STATUS;
                params = new Object[]{uid, sinceId, offset, count};
            }else if(maxId > 0){
                sqlName = SQL_GET_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID_ONLY_STATUS;
                params = new Object[]{uid, maxId, offset, count};
            }else{
                sqlName = SQL_GET_ATTITUDE_TO_ME_ONLY_STATUS;
                params = new Object[]{uid, offset, count};
            }
        } else {
            if (maxId > 0 && sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE;
                params = new Object[] { uid, filter.getMask(), sinceId, maxId, offset, count };
            } else if (sinceId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_MAXID;
                params = new Object[] { uid, filter.getMask(), sinceId, offset, count };
            } else if (maxId > 0) {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME_RANGE_WITHOUT_SINCEID;
                params = new Object[] { uid, filter.getMask(), maxId, offset, count };
            } else {
                sqlName = SQL_FILTER_ATTITUDE_TO_ME;
                params = new Object[] { uid, filter.getMask(), offset, count };
            }
        }

        // The month list decides which month tables are queried and how offset and count are split
        // across them, so it must be built with the same filter as the statement above.
        List<MonthTableSI> monthTables = _getTimelineSI(uid, filter);
        List<Attitude> attitudes = queryFirstIndexBySecondIndex(ITEM_ATTITUDE_TO_ME_EXT, uid, offset, count,
                monthTables, sqlName, params, false);
        List<IdFlag> idFlags = new ArrayList<IdFlag>(attitudes.size());
        for (Attitude attitude : attitudes) {
            idFlags.add(new IdFlag(attitude.id, attitude.object_type));
        }

        return idFlags;
    }

    @Override
    public List<MonthTableSI> getTimelineSI(long uid, AttitudeFilter filter) {
        if (uid <= 0) {
            ApiLogger.error("get raw invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;

        if (filter == AttitudeFilter.NONE) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_SI;
            params = new Object[] { uid };
        } else {
            sqlName = SQL_FILTER_ATTITUDE_TO_ME_SI;
            params = new Object[] { uid, filter.getMask() };
        }

        return getMonthTable(uid, filter, ITEM_ATTITUDE_TO_ME_SI, sqlName, params);
    }

    /**
     * ALL reads the status-and-comment counters, which can return more than one row per month, so
     * those rows are merged before use; NONE and mask filters are returned as loaded.
     */
    public List<MonthTableSI> _getTimelineSI(long uid, AttitudeFilter filter){
        if (uid <= 0) {
            ApiLogger.error("get raw invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        String sqlName = null;
        Object[] params = null;

        if (filter == AttitudeFilter.ALL) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_SI_STATUS_AND_COMMENT;
            params = new Object[] { uid };
        } else if (filter == AttitudeFilter.NONE) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_SI;
            params = new Object[] { uid };
        } else {
            sqlName = SQL_FILTER_ATTITUDE_TO_ME_SI;
            params = new Object[] { uid, filter.getMask() };
        }

        List<MonthTableSI> monthTables = getMonthTable(uid, filter, ITEM_ATTITUDE_TO_ME_SI, sqlName, params);
        if (filter == AttitudeFilter.ALL) {
            return mergeSameMonthSI(monthTables);
        }
        return monthTables;
    }

    /**
     * Collapses rows with the same stat_date into one, keeping the order in which each month first
     * appears, e.g. [(Mar,5),(Mar,3),(Feb,2)] becomes [(Mar,8),(Feb,2)].
     */
    private List<MonthTableSI> mergeSameMonthSI(List<MonthTableSI> monthTables) {
        LinkedHashMap<Date, MonthTableSI> linkedMap = new LinkedHashMap<Date, MonthTableSI>();
        for (MonthTableSI si : monthTables) {
            if (!linkedMap.containsKey(si.getStatDate())) {
                linkedMap.put(si.getStatDate(), si);
            } else {
                MonthTableSI mergedSI = mergeSI(si, linkedMap.get(si.getStatDate()));
                linkedMap.put(mergedSI.getStatDate(), mergedSI);
            }
        }

        List<MonthTableSI> result = new ArrayList<MonthTableSI>();
        for (Entry<Date, MonthTableSI> entry : linkedMap.entrySet()) {
            result.add(entry.getValue());
        }

        return result;
    }

    /**
     * Combines two counter rows for the same shard and month; mismatched shards or dates, or a
     * null input or date, raise IllegalArgumentException instead of merging.
     */
    private MonthTableSI mergeSI(MonthTableSI si, MonthTableSI monthTableSI) {
        if (si == null || monthTableSI == null) {
            throw new IllegalArgumentException("si and monthTableSI cannot be null object, si:" + si
                    + ",monthTableSI:" + monthTableSI);
        }

        if (si.getIdShard() != monthTableSI.getIdShard()) {
            throw new IllegalArgumentException("the idShard should be same,si.idShard:"
                    + si.getIdShard() + ", monthTableSI.idShard:" + monthTableSI.getIdShard());
        }

        if (si.getStatDate() == null || monthTableSI.getStatDate() == null
                || !si.getStatDate().equals(monthTableSI.getStatDate())) {
            throw new IllegalArgumentException("the statDate is not equals, cannot be merged,si.date:"
                    + si.getStatDate() + "，siMonthTableSI.date:" + monthTableSI.getStatDate());
        }

        // If MonthTableSI.equals reports the rows equal, the first is returned unchanged and the
        // counts are not added; otherwise a new row holds the summed count and the smaller
        // minStatId.
        if (si.equals(monthTableSI)) {
            return si;
        } else {
            MonthTableSI result = new MonthTableSI();
            result.setMinStatId(Math.min(si.getMinStatId(), monthTableSI.getMinStatId()));
            result.setCount(si.getCount() + monthTableSI.getCount());
            result.setStatDate(si.getStatDate());
            result.setIdShard(si.getIdShard());
            return result;
        }
    }

    /**
     * Reads monthly counter rows routed by id; each row keeps the routing id as idShard plus
     * stat_date and count, and minStatId is left unset.
     */
    private List<MonthTableSI> getMonthTable(final long id, AttitudeFilter filter,
            String item, String sqlName, Object[] params) {

        TableChannel tableChannel = tableContainer.getTableChannel(item, sqlName, id, id);
        final List<MonthTableSI> statCounters = new ArrayList<MonthTableSI>();
        // Passing the SQL and params through DaoUtil's expend helpers is what lets callers such as
        // queryObjectLikedByMe put an array of object types inside params.
        String sql = DaoUtil.expendMultiGetSql(tableChannel.getSql(), params);
        params = DaoUtil.expendMultiGetParams(params);
        tableChannel.getJdbcTemplate().query(sql, params, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                MonthTableSI si = new MonthTableSI();
                si.setIdShard(id);
                si.setStatDate(rs.getDate("stat_date"));
                si.setCount(rs.getInt("count"));
                statCounters.add(si);
                return null;
            }
        });

        return statCounters;
    }


    /**
     * Translates a global offset and count into per-month queries, walking months in list order
     * and skipping empty ones. Example with counts [5,10,8], offset 7, count 6: month 1 ends at 5,
     * below 7, so it is skipped; month 2 reaches 15, so it is queried with offset 7-5=2 and limit
     * min(6,10)=6; month 3 then has nothing remaining and the loop stops.
     */
    private List<Attitude> queryFirstIndexBySecondIndex(String item, long uid, int offset,
            int count, List<MonthTableSI> monthTables, String sqlName, Object[] params, boolean isByMe) {
        List<Attitude> attIds = new ArrayList<Attitude>(count);

        int countInMonth = 0;
        int readThrough = 0;
        int remains = 0;
        // readThrough counts rows in all months already passed, so offset - readThrough is the
        // position of the wanted start within the current month.
        for (MonthTableSI ms : monthTables) {
            countInMonth = ms.getCount();
            if (countInMonth <= 0) {
                // if there are no attitudes in this month, just skip
                continue;
            }

            remains = count - attIds.size();
            if (remains <= 0) {
                // with enough attitudes
                break;
            }

            if (readThrough + countInMonth >= offset) {
                // the  expected attitudes is in the current month.
                params[params.length - 1] = remains < countInMonth ? remains : countInMonth;
                // After the first queried month readThrough is at least offset, so later months
                // always start at their first row.
                params[params.length - 2] = readThrough < offset ? (offset - readThrough) : 0;
                attIds.addAll(queryFirstIndex(item, uid, ms.getStatDate(), sqlName, params, isByMe));
            }

            // Advances by the month's counter even if the query returned fewer rows, so counters
            // that lag the real rows shift which rows are returned.
            readThrough += countInMonth;
        }

        return attIds;
    }

    /**
     * Routes by id and the month's date, so each month is read from its own table or shard; each
     * row becomes an Attitude with id and object_type, plus src_status_id_db from object_id when
     * reading like-by-me rows.
     */
    private List<Attitude> queryFirstIndex(final String item, final long id, Date date,
            String sqlName, Object[] params, final boolean isByMe) {
        TableChannel channel = tableContainer.getTableChannel(item, sqlName, id, date);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = DaoUtil.expendMultiGetSql(channel.getSql(), params);
        params = DaoUtil.expendMultiGetParams(params);

        final List<Attitude> idflags = new ArrayList<Attitude>();
        template.query(sql, params, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long id = rs.getLong(ATT_ID);
                int type = rs.getInt(RELATIONSHIP);
                Attitude attitude = new Attitude();
                attitude.id = id;
                attitude.object_type = type;
                if(isByMe){
                    attitude.src_status_id_db = rs.getLong("object_id");
                }
                idflags.add(attitude);
                return null;
            }
        });
        return idflags;
    }

    @Override
    public List<IdFlag> getTimelineOrderByStatusId(long uid, int count) {
        if (uid <= 0) {
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_BY_STATUS, SQL_GET_ATTITUDE_TO_ME_BY_STATUS, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        final List<IdFlag> statuses = new ArrayList<IdFlag>();
        template.query(sql, new Object[] { uid, 0, count }, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long statusId = rs.getLong(STATUS_ID);
                long att_id = rs.getLong(ATT_ID);
                if (statusId > 0) {
                    statuses.add(new IdFlag(att_id, statusId));
                }
                return null;
            }
        });

        return statuses;
    }

    @Override
    public List<IdFlag> getTimelineOrderByStatusId(long uid, long sinceId, long maxId,
            int offset, int count) {
        if (uid <= 0) {
            ApiLogger.error("get invalid uid, uid=" + uid);
            return Collections.emptyList();
        }
        String sqlName = null;
        Object[] params = null;
        if (sinceId > 0 && maxId > 0) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE;
            params = new Object[] {uid, sinceId, maxId, offset, count};
        } else if (sinceId > 0) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_MAXID;
            params = new Object[] {uid, sinceId, offset, count};
        } else if (maxId > 0) {
            sqlName = SQL_GET_ATTITUDE_TO_ME_BY_STATUS_RANGE_WITHOUT_SINCEID;
            params = new Object[] {uid, maxId, offset, count};
        } else {
            sqlName = SQL_GET_ATTITUDE_TO_ME_BY_STATUS;
            params = new Object[] { uid, offset, count };
        }

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_BY_STATUS, sqlName, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        final List<IdFlag> statuses = new ArrayList<IdFlag>();
        template.query(sql, params, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long statusId = rs.getLong(STATUS_ID);
                long att_id = rs.getLong(ATT_ID);
                if (statusId > 0) {
                    statuses.add(new IdFlag(att_id, statusId));
                }
                return null;
            }
        });

        return statuses;
    }

    @Override
    public int saveTimeline(Attitude attitude) {

        if (attitude == null || attitude.srcStatus == null || attitude.srcStatus.author == null) {
            ApiLogger.error("can't save null attitude, with null source status or null auther.");
            return 0;
        }
        int affectedRows = 0;
        // getToUid dereferences the source matching object_type, so the check above only covers
        // status-typed attitudes.
        long attitudedStatusUid = getToUid(attitude);

        if (attitude.old_id > 0) {
            affectedRows += deleteTimeline(attitudedStatusUid, attitude.old_id);
        }

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME, SQL_SAVE_ATTITUDE_TO_ME, attitudedStatusUid, attitudedStatusUid);
        JdbcTemplate template = channel.getJdbcTemplate();
        affectedRows +=template.update(channel.getSql(),
                new Object[]{attitudedStatusUid, attitude.id});

        return affectedRows;
    }

    @Override
    public int saveTimelineExt(Attitude attitude, int type) {
        if (attitude == null || ((attitude.srcStatus == null || attitude.srcStatus.author == null)
                && (attitude.srcComment == null || attitude.srcComment.author == null)
                && attitude.targetUid == 0)) {
            ApiLogger.error("can't save null attitude, with null source status or null auther.");
            return 0;
        }

        int affectedRows = 0;
        long attitudedToUid = getToUid(attitude);
        TableChannel channel = null;
        JdbcTemplate template = null;

        // The counter month is the attitude id's date truncated by toStatMonth, so two attitudes
        // in the same month share counter rows.
        Date newAttitudeDate = UuidHelper.getDateFromId(attitude.id);
        newAttitudeDate = DaoUtil.toStatMonth(newAttitudeDate);
        if (attitude.old_id > 0) {
            // The old row's type is read before it is deleted; after the delete the lookup would
            // return 0 and only the NONE counter would be decremented.
            int oldRelation = getOldAttitudeRelationship(attitudedToUid, attitude.old_id);
            // For ext rows the second shard key is the attitude id, so the old and new rows may
            // live on different channels.
            channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_EXT, SQL_DELETE_ATTITUDE_TO_ME,
                    attitudedToUid, attitude.old_id);

            template = channel.getJdbcTemplate();
            affectedRows +=template.update(channel.getSql(),
                    new Object[]{attitudedToUid, attitude.old_id});

            Date oldAttitudeDate = UuidHelper.getDateFromId(attitude.old_id);
            oldAttitudeDate = DaoUtil.toStatMonth(oldAttitudeDate);
            // When old and new attitudes fall in the same month the counters are left as they are,
            // since the month total does not change; otherwise the old month is decremented and
            // the new month incremented.
            if(oldAttitudeDate.compareTo(newAttitudeDate) != 0){
                affectedRows += deleteTimelineSI(attitudedToUid, oldRelation, oldAttitudeDate);
                affectedRows += saveTimelineSI(attitudedToUid, type, newAttitudeDate, attitude.id);
            }
        }else{
            affectedRows += saveTimelineSI(attitudedToUid, type, newAttitudeDate, attitude.id);
        }

        channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_EXT, SQL_SAVE_ATTITUDE_TO_ME,
                attitudedToUid, attitude.id);
        template = channel.getJdbcTemplate();
        try {
            // type is bound twice because the save statement takes it in two placeholders; a
            // duplicate key is logged and the counter changes made above remain.
            affectedRows += template.update(channel.getSql(), new Object[] { attitudedToUid,
                    attitude.id, type, type });
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate saveAttitudeToMe, id/attitudedToUid/type=")
                        .append(attitude.id).append("/").append(attitudedToUid).append("/").append(type));
            } else {
                throw e;
            }
        }
        return affectedRows;
    }

    /**
     * Picks the user whose timeline receives the attitude: status author for status types, comment
     * author for comment types, targetUid for like-to-me object types, and the status author for
     * anything else; the matching source must be non-null.
     */
    private long getToUid(Attitude attitude) {
        if (ObjectTypeMapping.isStatusType(attitude.object_type)) {
            return attitude.srcStatus.author.id;
        } else if (ObjectTypeMapping.isCommentType(attitude.object_type)) {
            return attitude.srcComment.author.id;
        } else if (ObjectTypeMapping.isLikeTomeObjectType(attitude.object_type)) {
            return attitude.targetUid;
        } else {
            return attitude.srcStatus.author.id;
        }
    }

    @Override
    public int deleteTimelineExt(Attitude attitude) {
        if (attitude == null || attitude.srcStatus == null || attitude.srcStatus.author == null) {
            ApiLogger.error("can't delete null attitude, with null source status or null auther.");
            return 0;
        }
        return deleteTimelineExt(getToUid(attitude), attitude.id);
    }
    
    @Override
    public int deleteTimelineExt(long statusAuthorId, long attitudeId) {
        if (statusAuthorId <= 0 || attitudeId <= 0) {
            ApiLogger.error("can't delete null attitude, with null source status or null auther.");
            return 0;
        }

        int affectedRows = 0;
        long attitudedStatusUid = statusAuthorId;
        TableChannel channel = null;
        JdbcTemplate template = null;
        
        // Returns 0 when the row is not found, which sends deleteTimelineSI down the branch that
        // decrements only the NONE counter.
        int Relation = getOldAttitudeRelationship(attitudedStatusUid, attitudeId);
        channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_EXT, SQL_DELETE_ATTITUDE_TO_ME,
                attitudedStatusUid, attitudeId);

        template = channel.getJdbcTemplate();
        affectedRows +=template.update(channel.getSql(), new Object[]{attitudedStatusUid, attitudeId});

        Date AttitudeDate = UuidHelper.getDateFromId(attitudeId);
        AttitudeDate = DaoUtil.toStatMonth(AttitudeDate);
        affectedRows += deleteTimelineSI(attitudedStatusUid, Relation, AttitudeDate);

        return affectedRows;
    }

    /**
     * Deletes one attitude_to_me row routed by uid; no input validation, and the count of deleted
     * rows is returned.
     */
    public int deleteTimeline(long uid, long oldAttid) {
        int affectedRows = 0;
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME, SQL_DELETE_ATTITUDE_TO_ME, uid,
                uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        affectedRows += template.update(channel.getSql(), new Object[] { uid, oldAttid });

        return affectedRows;
    }

    @Override
    public int deleteTimelineSI(long uid, int type, Date stat_date) {

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_SI, SQL_DELETE_ATTITUDE_TO_ME_SI,
                uid, uid);

        JdbcTemplate template = channel.getJdbcTemplate();
        // params is reused across the updates with only slot 1 replaced by each filter mask.
        Object[] params = { uid, AttitudeFilter.NONE.getMask(), stat_date };
        int affectRows = 0;

        if ((type & AttitudeFilter.COMMENT.getMask()) != 0) {
            params[1] = AttitudeFilter.COMMENT.getMask();
            affectRows += template.update(channel.getSql(), params);
        } else if ((type & AttitudeFilter.OBJECT.getMask()) != 0) {
            params[1] = AttitudeFilter.OBJECT.getMask();
            affectRows += template.update(channel.getSql(), params);
        } else {
            affectRows += template.update(channel.getSql(),
                    new Object[] { uid, AttitudeFilter.NONE.getMask(), stat_date });
            if ((type & AttitudeFilter.FRIENDS.getMask()) != 0) {
                params[1] = AttitudeFilter.FRIENDS.getMask();
                affectRows += template.update(channel.getSql(), params);
            }
            if ((type & AttitudeFilter.STRANGER.getMask()) != 0) {
                params[1] = AttitudeFilter.STRANGER.getMask();
                affectRows += template.update(channel.getSql(), params);
            }
            if ((type & AttitudeFilter.CLOSE_FRIENDS.getMask()) != 0) {
                params[1] = AttitudeFilter.CLOSE_FRIENDS.getMask();
                affectRows += template.update(channel.getSql(), params);
            }
        }

        return affectRows;

    }

    /**
     * Increments the monthly counters with the same branch rules as deleteTimelineSI; each
     * statement binds attid and 1 twice, matching the statement's two sets of placeholders.
     */
    private int saveTimelineSI(long uid, int type, Date date, long attid) {

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_SI, SQL_SAVE_ATTITUDE_TO_ME_SI,
                uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        int affectRows = 0;

        Object[] params = { uid, AttitudeFilter.NONE.getMask(), date, attid, 1, attid, 1 };
        // The try covers every update, so a duplicate-key error on one of them ends the sequence:
        // later counters are not written and the rows counted so far are returned.
        try {
            if ((type & AttitudeFilter.COMMENT.getMask()) != 0) {
                params[1] = AttitudeFilter.COMMENT.getMask();
                affectRows += template.update(channel.getSql(), params);
            } else if ((type & AttitudeFilter.OBJECT.getMask()) != 0) {
                params[1] = AttitudeFilter.OBJECT.getMask();
                affectRows += template.update(channel.getSql(), params);
            } else {
                params = new Object[] { uid, AttitudeFilter.NONE.getMask(), date, attid, 1, attid, 1 };
                affectRows += template.update(channel.getSql(), params);

                if ((type & AttitudeFilter.FRIENDS.getMask()) != 0) {
                    params[1] = AttitudeFilter.FRIENDS.getMask();
                    affectRows += template.update(channel.getSql(), params);
                }
                if ((type & AttitudeFilter.STRANGER.getMask()) != 0) {
                    params[1] = AttitudeFilter.STRANGER.getMask();
                    affectRows += template.update(channel.getSql(), params);
                }
                if ((type & AttitudeFilter.CLOSE_FRIENDS.getMask()) != 0) {
                    params[1] = AttitudeFilter.CLOSE_FRIENDS.getMask();
                    affectRows += template.update(channel.getSql(), params);
                }
            }
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate saveTimelineSI, id/uid=")
                        .append(attid).append("/").append(uid));
            } else {
                throw e;
            }
        }

        return affectRows;
    }

    /**
     * Reads the first column of the first matching ext row, or 0 when there is none; routed by uid
     * and the old attitude id like the ext row itself.
     */
    private int getOldAttitudeRelationship(long uid, long oldAttId) {

        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_EXT, SQL_GET_ATTITUDE_TO_ME_TYPE, uid, oldAttId);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        Object rt = template.query(sql, new Object[] { uid, oldAttId }, new ResultSetExtractor() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (rs.next()) {
                    return rs.getInt(1);
                }
                return null;
            }
        });

        return rt == null ? 0 : (Integer) rt;
    }

    @Override
    public int saveTimelineByStatus(Attitude attitude) {
        if (attitude == null || attitude.srcStatus == null || attitude.srcStatus.author == null) {
            ApiLogger.error("can't save null attitude, with null source status or null auther.");
            return 0;
        }

        long attitudedStatusId = attitude.srcStatus.id;
        long uid = getToUid(attitude);
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_BY_STATUS, SQL_SAVE_ATTITUDE_TO_ME_BY_STATUS, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        return template.update(sql, new Object[] { uid, attitudedStatusId, attitude.id, attitude.id });

    }

    @Override
    public int deleteTimeLineByStatus(Attitude attitude) {
        if (attitude == null || attitude.srcStatus == null || attitude.srcStatus.author == null) {
            ApiLogger.error("can't delete null attitude, with null source status or null auther.");
            return 0;
        }
        
        return deleteTimelineByStatus(attitude.srcStatus.id, getToUid(attitude));
    }
    
    @Override
    public int deleteTimelineByStatus(long statusId, long statusAuthorId) {
        TableChannel channel = tableContainer.getTableChannel(ITEM_ATTITUDE_TO_ME_BY_STATUS,
                DELETE_ATTITUDE_TO_ME_BY_STATUS, statusAuthorId, statusAuthorId);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        return template.update(sql, new Object[] { statusAuthorId, statusId});
    }

    @Override
    public int saveObjectLikeByMe(Attitude attitude) {
        if (attitude == null || attitude.uid_db <= 0) {
            ApiLogger.warn("can't save null attitude.");
            return 0;
        }

        Date date = UuidHelper.getDateFromId(attitude.id);
        long uid = attitude.uid_db;

        int affectedRows = saveOrDeleteObjectLikeByMeSi(attitude, false);

        String item = likeByMeWriteNewDBSwitcher.isOpen() ? NEW_ITEM_LIKE_BY_ME : ITEM_LIKE_BY_ME;
        String sqlName = likeByMeWriteNewDBSwitcher.isOpen() ? SAVE_LIKE_BY_ME_NEW : SAVE_LIKE_BY_ME;
        TableChannel channel = tableContainer.getTableChannel(item,
                sqlName, uid, date);
        JdbcTemplate template = channel.getJdbcTemplate();
        // Parameter order is uid, object type, attitude id, object id; src_status_id_db holds the
        // liked object's id here.
        Object[] params = {uid, attitude.object_type, attitude.id, attitude.src_status_id_db};
        try {
            affectedRows += template.update(channel.getSql(), params);
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate saveObjectLikeByMe, id=").append(attitude.id)
                        .append(";objectType=").append(attitude.object_type).append(";mid=").append(attitude.src_status_id_db)
                        .append(";uid=").append(uid));
            } else {
                throw e;
            }
        }
        return affectedRows;
    }

    @Override
    public int deleteObjectLikedByMe(Attitude attitude) {
        if (attitude == null || attitude.uid_db <= 0) {
            ApiLogger.warn("can't delete null attitude.");
            return 0;
        }

        Date date = UuidHelper.getDateFromId(attitude.id);
        long uid = attitude.uid_db;
        int affectedRows = saveOrDeleteObjectLikeByMeSi(attitude, true);

        String item = likeByMeWriteNewDBSwitcher.isOpen() ? NEW_ITEM_LIKE_BY_ME : ITEM_LIKE_BY_ME;
        String sqlName = likeByMeWriteNewDBSwitcher.isOpen() ? DELETE_LIKE_BY_ME_NEW : DELETE_LIKE_BY_ME;
        TableChannel channel = tableContainer.getTableChannel(item,
                sqlName, uid, date);
        JdbcTemplate template = channel.getJdbcTemplate();
        Object[] params =  {uid, attitude.src_status_id_db};
        affectedRows += template.update(channel.getSql(), params);
        return affectedRows;
    }

    /**
     * Runs INCR or DECR on the counter row for (uid, object type, month of attitude id), routed by
     * uid; returns the rows the statement reports as affected.
     */
    private int saveOrDeleteObjectLikeByMeSi(Attitude attitude, boolean delete){
        long uid = attitude.uid_db;
        Date month = UuidHelper.getDateFromId(attitude.id);
        month = DaoUtil.toStatMonth(month);

        String sql = delete ? DECR_LIKE_BY_ME_SI : INCR_LIKE_BY_ME_SI;
        TableChannel channel = tableContainer.getTableChannel(ITEM_LIKE_BY_ME_SI, sql, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();

        Object[] params = { uid, attitude.object_type, month };
        return template.update(channel.getSql(), params);
    }

    @Override
    public Map<Integer, Integer> queryLikeByMeCount(long uid) {
        final Map<Integer, Integer> countMap = new HashMap<Integer, Integer>();
        TableChannel channel = tableContainer.getTableChannel(ITEM_LIKE_BY_ME_SI, GET_LIKE_BY_COUNT, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        template.query(sql, new Object[]{uid}, new RowMapper(){

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                int objectType = rs.getInt("object_type");
                int count = rs.getInt("count");
                if(countMap.containsKey(objectType)){
                    count += countMap.get(objectType);
                }
                countMap.put(objectType, count);
                return null;
            }
        });

        return countMap;
    }

    @Override
    public List<Attitude> queryObjectLikedByMe(long uid, Set<Integer> objectType, int page, int count){
        Object[] nestParam = objectType.toArray(new Object[objectType.size()]);
        // The object-type array sits inside params and is expanded by getMonthTable; the same
        // nested layout is used for the row query, whose last two slots are rewritten per month.
        List<MonthTableSI> month = getMonthTable(uid, null, ITEM_LIKE_BY_ME_SI, GET_LIKE_BY_ME_SI_BY_OBJECT_TYPE, new Object[]{uid, nestParam});

        int offset = (page - 1) * count;
        String item = likeByMeReadNewDBSwitcher.isOpen() ? NEW_ITEM_LIKE_BY_ME : ITEM_LIKE_BY_ME;
        String sqlName = likeByMeReadNewDBSwitcher.isOpen() ? GET_LIKE_BY_ME_BY_OBJECT_TYPE_NEW : GET_LIKE_BY_ME_BY_OBJECT_TYPE;
        return queryFirstIndexBySecondIndex(item, uid, offset, count, month, sqlName, new Object[]{uid, nestParam, offset, count}, true);
    }

    @Override
    public List<Attitude> queryObjectLikeByMe(long uid, int count){
        List<MonthTableSI> month = getMonthTable(uid, null, ITEM_LIKE_BY_ME_SI, GET_LIKE_BY_ME_SI_ALL, new Object[]{uid});

        String item = likeByMeReadNewDBSwitcher.isOpen() ? NEW_ITEM_LIKE_BY_ME : ITEM_LIKE_BY_ME;
        String sqlName = likeByMeReadNewDBSwitcher.isOpen() ? GET_LIKE_BY_ME_ALL_NEW : GET_LIKE_BY_ME_ALL;
        return queryFirstIndexBySecondIndex(item, uid, 0, count, month, sqlName, new Object[]{uid, 0, count}, true);
    }

}
