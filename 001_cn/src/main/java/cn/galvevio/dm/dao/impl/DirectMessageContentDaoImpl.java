/*
 * Stores, reads, deletes and updates the status of direct message rows in sharded message tables,
 * where a message id selects both a database and a numbered table. Single-row work goes straight
 * to the JdbcTemplate chosen by getJt. The batch methods ask dmClusterDatabases to group ids by
 * database and table suffix, submit one task per table through DirectMessageDaoHelper, then wait
 * on each future in turn and merge the results. Every SQL constant carries $db$ and $suffix$
 * markers that generateSql must replace before use. The helper must be set before any read or
 * batch call.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.dao.DirectMessageContentDao;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.model.MsgStatus;
import cn.galvevio.dm.processor.McqManager;
import cn.galvevio.dm.util.CommonUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class DirectMessageContentDaoImpl extends BaseDao implements DirectMessageContentDao {



	/**
	 * Runs the batch tasks and maps result rows to DirectMessage; injected through
	 * setDirectMessageDaoHelper.
	 */
	protected DirectMessageDaoHelper directMessageDaoHelper;


	/**
	 * Bind order must match the values array in saveMessage: id, sender id, recipient id, text,
	 * created time, app id, ip, props. msg_status is not written here, so a new row gets whatever
	 * the table gives that column.
	 */
	private static final String SAVE_DIRECT_MESSAGE =
		"insert into $db$.message_$suffix$ "
			+ "(msgid, senderid, recipientid, msg_content, ctime, appid, ip, props) "
			+ "values(?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String GET_DIRECT_MESSAGE_BY_ID =
		"select msgid, senderid, recipientid, msg_content, ctime, appid, ip, props, msg_status "
			+ "from $db$.message_$suffix$ where msgid=?";

	/**
	 * Ends at "in " on purpose; DaoUtil.createMutiGetSql is given the id count of one table group
	 * to finish the statement.
	 */
	private static final String GET_DIRECT_MESSAGE_LIST_BY_IDS =
		"select msgid, senderid, recipientid, msg_content, ctime, appid, ip, props, msg_status "
			+ "from $db$.message_$suffix$ where msgid in ";

	private static final String DEL_DIRECT_MESSAGE_LIST_BY_IDS =
		"delete from $db$.message_$suffix$ " + "where msgid in ";

	/**
	 * The first placeholder is the status and the id placeholders follow it, so callers must put
	 * the status first among the bound values.
	 */
	private static final String UPDATE_DIRECT_MESSAGE_STATUS_BY_IDS =
			"update $db$.message_$suffix$ set msg_status = ? " + "where msgid in ";

	/**
	 * Inserts one message into the table picked from its id, using sql or, when sql is blank, the
	 * default insert. A DataAccessException whose message contains "Incorrect string value"
	 * triggers one retry with the text escaped by CommonUtil.string2unicode, but only while
	 * McqManager.SAVE_INVALID_CONTENT_AS_UNICODE is on. Any other failure, or a failed retry, is
	 * logged and rethrown. The slow-call warning is reached only when the first attempt succeeds.
	 */
	protected void saveMessage(String sql, DirectMessage dm) {
		try {

			long t1 = System.currentTimeMillis();


			// Done before the first use of sql inside the try, so the retry in the catch also sees
			// the default statement rather than a blank one.
			if (StringUtils.isBlank(sql)) {
				sql = SAVE_DIRECT_MESSAGE;
			}

			// App id and ip are widened through CommonUtil.unsignedIntToLong before binding;
			// getDirectMessage narrows them back to int when the row is read.
			getJt(dm.id,"message")
					.update(
							generateSql(sql, dm.id,"message"),
							new Object[] {
									dm.id,
									dm.sender.id,
									dm.recipient.id,
									dm.text,
									new Timestamp(dm.created_at.getTime()),
									CommonUtil.unsignedIntToLong(dm.postSource.id),
									CommonUtil.unsignedIntToLong(dm.ip),
									dm.getProps()});


			long t2 = System.currentTimeMillis();
			// Constants.OP_DB_TIMEOUT is only a logging threshold here; a slow insert still counts
			// as a success.
			if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
				long t = t2 - t1;
				ApiLogger.warn(new StringBuilder(64)
						.append("DirectMessageDaoImpl saveMessage(sql,dm) too slow, t=")
						.append(t).append("id=").append(dm.id));
			}
		} catch (DataAccessException e) {
			String eMsg = e.getMessage();
			// retry with the text escaped as unicode when the db rejects its characters
			if (McqManager.SAVE_INVALID_CONTENT_AS_UNICODE.get() && (eMsg != null)
					&& (eMsg.indexOf("Incorrect string value") >= 0)) {
				try {
					// Only the text changes on retry; the statement and every other value are the
					// same as in the first attempt, and this retry is not timed.
					String unicodeText = CommonUtil.string2unicode(dm.text);

					getJt(dm.id,"message")
							.update(
									generateSql(sql, dm.id, "message"),
									new Object[] {
											dm.id,
											dm.sender.id,
											dm.recipient.id,
											unicodeText,
											new Timestamp(dm.created_at.getTime()),
											CommonUtil.unsignedIntToLong(dm.postSource.id),
											CommonUtil.unsignedIntToLong(dm.ip),
                                            dm.getProps() });
				} catch (DataAccessException e1) {
					ApiLogger.error("Error: retry saveMessage error, msgid=" + dm.id);
					throw e1;
				}
			} else {
                ApiLogger.error("DirectMessageDaoImpl saveMessage(sql,dm) error, msgid=" + dm.id );
				throw e;
			}
		}catch (RuntimeException e){
            ApiLogger.error("DirectMessageDaoImpl saveMessage(sql,dm) error, msgid=" + dm.id, e );
            throw e;
        }
	}


	/**
	 * Fills the markers with names the caller already has, as the batch methods do after grouping;
	 * for example, db "db1" and suffix "5" turn "$db$.message_$suffix$" into "db1.message_5".
	 */
	protected String generateSql(final String sql,String dbname,String tableSuffix) {
		String tmpSql = sql;
		tmpSql = tmpSql.replace("$db$", dbname);
		tmpSql = tmpSql.replace("$suffix$", tableSuffix);
		return tmpSql;
	}

	@Override
	public String generateSql(final String sql,long id,String type){
		String dbname = dmClusterDatabases.getDBName(id, type);
		String tableSuffix = dmClusterDatabases.getTableSuffix(id, type);
		String tmpSql = sql;
		tmpSql = tmpSql.replace("$db$", dbname);
		tmpSql = tmpSql.replace("$suffix$", tableSuffix);
		return tmpSql;
	}

	@Override
	public DirectMessage getDM(long dmsgId) {
		long t1 = System.currentTimeMillis();
		DirectMessage dm =
                getJt(dmsgId,"message")
                        .query(
                                generateSql(GET_DIRECT_MESSAGE_BY_ID, dmsgId,"message"),new Long[] { dmsgId },
                                new ResultSetExtractor<DirectMessage>() {
                                    public DirectMessage extractData(ResultSet rs) throws SQLException,
                                            DataAccessException {
                                        // Only the first row is mapped; any further rows for the
                                        // same msgid are ignored.
                                        if (rs.next()) {
                                            return directMessageDaoHelper.getDirectMessage(rs);
                                        } else {
                                            return null;
                                        }
                                    }
                                });
		long t2 = System.currentTimeMillis();
		if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
			long t = t2 - t1;
			ApiLogger.warn(new StringBuilder(64)
					.append("DirectMessageDaoImpl getDM too slow, t=").append(t)
					.append(", id=").append(dmsgId));
		}
		return dm;
	}

	@Override
	public List<DirectMessage> getDMs(long[] dmsgIds) {
		long t1 = System.currentTimeMillis();
		List<DirectMessage> dms = new ArrayList<DirectMessage>();
        // Keyed by database name, then by table suffix, to the ids in that table; for example, ids
        // {7, 9, 12} could come back as {db1: {3: [7, 12]}, db2: {1: [9]}}, which gives two tasks.
        Map<String, Map<String, List<Long>>> jts =  dmClusterDatabases.getContentJtsByIds(dmsgIds,"message");
        // The capacity is only a sizing hint; the list grows to one future per table group.
        List<Future<List<DirectMessage>>> futures = new ArrayList<Future<List<DirectMessage>>>(dmsgIds.length / 2 + 1 );
        for(Map.Entry<String, Map<String, List<Long>>> entry : jts.entrySet()){
            if(entry.getValue().size() == 0){
                continue;
            }
            String dbname = entry.getKey();
            // One template per database, shared by every table group inside it.
            JdbcTemplate jt = dmClusterDatabases.getIdxJdbcTemplate(dbname,"message");
            for(Map.Entry<String, List<Long>> idsInSameDB : entry.getValue().entrySet()){
                String sql = DaoUtil.createMutiGetSql(
                        generateSql(GET_DIRECT_MESSAGE_LIST_BY_IDS, dbname, idsInSameDB.getKey()),
                        idsInSameDB.getValue().size());
                // Submitted at once, so all table queries run concurrently before the first result
                // is awaited below.
                Future<List<DirectMessage>> future = directMessageDaoHelper.getDmQueryFuture(jt,sql,idsInSameDB.getValue().toArray());
                futures.add(future);
            }
        }

        //get dms and merge the results
        for(Future<List<DirectMessage>> future : futures){
            // Each wait is bounded by the helper's dbTimeout, so the worst case is that timeout
            // times the number of groups. Null comes back on timeout or failure.
            List<DirectMessage> subDms = directMessageDaoHelper.getDmFromFuture(future);
            if(subDms != null && subDms.size() > 0){
                dms.addAll(subDms);
            } else {
                // A failed or empty group logs the whole input id list, not just that group's ids.
                ApiLogger.warn("GetDmTask get mistake, dmids=" + Arrays.toString(dmsgIds));
            }
        }

		long t2 = System.currentTimeMillis();
		if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
			long t = t2 - t1;
			ApiLogger.warn(new StringBuilder(64)
					.append("DirectMessageDaoImpl getDms too slow, t=").append(t)
					.append(", id_count=").append(dmsgIds.length));
		}
		return dms;
	}

    @Override
    public int deleteDirectMessages(long[] dmsgIds) {
        if(dmsgIds == null || dmsgIds.length == 0){
            return 0;
        }
        long t1 = System.currentTimeMillis();
        int totalNum = 0;
		Map<String, Map<String, List<Long>>> jts =  dmClusterDatabases.getContentJtsByIds(dmsgIds,"message");
        List<Future<Integer>> futures = new ArrayList<Future<Integer>>(dmsgIds.length / 2 + 1 );
        for(Map.Entry<String, Map<String, List<Long>>> entry : jts.entrySet()){
			if(entry.getValue().size() == 0){
				continue;
			}
			String dbname = entry.getKey();
			JdbcTemplate jt = dmClusterDatabases.getIdxJdbcTemplate(dbname,"message");
			for(Map.Entry<String, List<Long>> idsInSameDB : entry.getValue().entrySet()){
				String sql = DaoUtil.createMutiGetSql(
						generateSql(DEL_DIRECT_MESSAGE_LIST_BY_IDS, dbname, idsInSameDB.getKey()),
						idsInSameDB.getValue().size());
				Future<Integer> future = directMessageDaoHelper.deleteDmsFuture(jt,sql,idsInSameDB.getValue().toArray());
                futures.add(future);
			}
		}

        //delete dms
        for(Future<Integer> future : futures){
            int affectNum = directMessageDaoHelper.getAffectNumberFromFuture(future);
            if(affectNum > 0){
                totalNum += affectNum;
            } else {
                ApiLogger.warn("DelDmTask get mistake, dmids=" + Arrays.toString(dmsgIds));
            }
        }
		long t2 = System.currentTimeMillis();
		if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
			long t = t2 - t1;
			ApiLogger.warn(new StringBuilder(64)
					.append("DirectMessageDaoImpl delDms too slow, t=").append(t)
					.append(", id_count=").append(dmsgIds.length));
		}
        return totalNum;
    }

    @Override
    public int updateDirectMeassgeStatusByIds(long[] dmIds, MsgStatus msgStatus) {
        if(dmIds == null || dmIds.length == 0){
            return 0;
        }

        long t1 = System.currentTimeMillis();
        int totalNum = 0;
        Map<String, Map<String, List<Long>>> jts =  dmClusterDatabases.getContentJtsByIds(dmIds,"message");
        List<Future<Integer>> futures = new ArrayList<Future<Integer>>(dmIds.length / 2 + 1 );
        for(Map.Entry<String, Map<String, List<Long>>> entry : jts.entrySet()){
            if(entry.getValue().size() == 0){
                continue;
            }
            String dbname = entry.getKey();
            JdbcTemplate jt = dmClusterDatabases.getIdxJdbcTemplate(dbname,"message");
            for(Map.Entry<String, List<Long>> idsInSameDB : entry.getValue().entrySet()){
                // The placeholder count is taken before the status is inserted below, so it
                // matches the ids only; the status uses the separate leading placeholder.
                String sql = DaoUtil.createMutiGetSql(
                        generateSql(UPDATE_DIRECT_MESSAGE_STATUS_BY_IDS, dbname, idsInSameDB.getKey()),
                        idsInSameDB.getValue().size());
                // This is the list held in the grouping map, so the status is inserted into it in
                // place.
                List<Long> params = idsInSameDB.getValue();

                // the status binds to the first placeholder, before the ids
                params.add(0, (long)msgStatus.get());
                // For example, status 2 with ids [7, 12] binds [2, 7, 12]: 2 goes to msg_status
                // and 7 and 12 go to the id list.
                Future<Integer> future = directMessageDaoHelper.updateDmStatusFuture(jt,sql,params.toArray());
                futures.add(future);
            }
        }

        //update dm status
        for(Future<Integer> future : futures){
            int affectNum = directMessageDaoHelper.getAffectNumberFromFuture(future);
            if(affectNum > 0){
                totalNum += affectNum;
            } else {
                ApiLogger.warn("UpdateDmTask get mistake, dmids=" + Arrays.toString(dmIds));
            }
        }
        long t2 = System.currentTimeMillis();
        if ((t2 - t1) > Constants.OP_DB_TIMEOUT) {
            long t = t2 - t1;
            ApiLogger.warn(new StringBuilder(64)
                    .append("DirectMessageDaoImpl UpdateDms too slow, t=").append(t)
                    .append(", id_count=").append(dmIds.length));
        }
        return totalNum;
    }

    @Override
    public JdbcTemplate getJt(long id,String type){
        return dmClusterDatabases.getIdxJdbcTemplate(id,type);
    }

	public void setDirectMessageDaoHelper(
			DirectMessageDaoHelper directMessageDaoHelper) {
		this.directMessageDaoHelper = directMessageDaoHelper;
	}

    @Override
    public DirectMessage saveContent(DirectMessage dm) {
        this.saveMessage(null, dm);
        return dm;
    }


}
