/*
 * Runs status and flag queries on a shared pool and hands back Futures. Callers submit through a
 * get...Future method and then read the result through getStatusesFromFuture or
 * getFlagsFromFuture, which wait up to a timeout from Constants. Each task extends DbQueryTask and
 * supplies only queryDb. One parses JSON content, one parses bytes with StatusPBUtil, and one maps
 * ids to feature values. Timeouts and failures are logged, counted in StatLog and turned into
 * null.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.StatusPBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.jdbc.core.RowMapper;

public class StatusDaoHelper {
	
	/**
	 * A single fixed pool of 64 threads serves all three task kinds and all callers, with extra
	 * tasks waiting in the executor's queue. The cast holds because newFixedThreadPool returns a
	 * ThreadPoolExecutor.
	 */
	protected static ThreadPoolExecutor statusExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(64);
	static {
		StatLog.registerExecutor("status_db_pool", statusExecutor);
	}

	/**
	 * These StatLog counter names are also passed to each task's DbQueryTask constructor.
	 */
	private static final String TIMEOUT_QUERY_STATUS = "timeout_status_db";
	private static final String TIMEOUT_QUERY_FLAGS = "timeout_status_flag_db";
	
	public static Future<List<Status>> getStatusesQueryFuture(final JdbcTemplate jt, final String sql, final Object[] idsInSameDB) {
		final RawStatusTask task = new RawStatusTask(jt, sql, idsInSameDB);
		return statusExecutor.submit(task);
	}

	public static Future<List<Status>> getStatusesPbQueryFuture(final JdbcTemplate jt, final String sql, final Object[] idsInSameDB) {
		final RawStatusPbTask task = new RawStatusPbTask(jt, sql, idsInSameDB);
		return statusExecutor.submit(task);
	}

	public static Future<Map<String, String>> getFlagsFuture(final JdbcTemplate jt, final String sql, final Object[] idsInSameDB, String keySuffix) {
		final FlagsTask task = new FlagsTask(jt, sql, idsInSameDB, keySuffix);
		return statusExecutor.submit(task);
	}
	
	/**
	 * Waits at most DB_TIMEOUT_CONTENT milliseconds. A timeout, an interrupt or a task failure all
	 * give null, and the future is not cancelled, so the query may keep running.
	 */
	public static List<Status> getStatusesFromFuture(final Future<List<Status>> future) {
		try {
			return future.get(Constants.DB_TIMEOUT_CONTENT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			ApiLogger.warn("Warn - load status from db timeout", e);
			StatLog.inc(TIMEOUT_QUERY_STATUS);
		}
		return null;
	}
	
	/**
	 * Works the same way with DB_TIMEOUT_COMMON_QUERY, counting misses under the flag counter.
	 */
	public static Map<String, String> getFlagsFromFuture(final Future<Map<String, String>> future) {
		try {
			return future.get(Constants.DB_TIMEOUT_COMMON_QUERY, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			ApiLogger.warn("Warn - load status flags from db timeout", e);
			StatLog.inc(TIMEOUT_QUERY_FLAGS);
		}
		return null;
	}
	
	private static class RawStatusTask extends DbQueryTask<List<Status>> {
		
		private RawStatusTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
			super(jt, sql, idsInSameDB, TIMEOUT_QUERY_STATUS);
		}
		
		@Override
		protected List<Status> queryDb(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
			// The RowMapper fills the list as a side effect and returns null. Rows that fail to
			// parse are skipped, so the list can be shorter than the id array. The id column
			// overwrites any id that was parsed.
			final List<Status> statuses = new ArrayList<Status>(idsInSameDB.length);
			jt.query(sql, idsInSameDB, 
					new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// The bytes become a string through Util.toStr and then pass through
					// DaoUtil.unicode2string before Status.parseJson.
					String content = Util.toStr(rs.getBytes("content"));
					content = DaoUtil.unicode2string(content);
					Status status = Status.parseJson(content,false);
					if (status != null) {
						status.id = rs.getLong("id");
						statuses.add(status);
					}
					return null;
				}
			});
			return statuses;
		}
	}
	
	private static class RawStatusPbTask extends DbQueryTask<List<Status>> {
		
		private RawStatusPbTask(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
			super(jt, sql, idsInSameDB, TIMEOUT_QUERY_STATUS);
		}
		
		@Override
		protected List<Status> queryDb(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
			final List<Status> statuses = new ArrayList<Status>(idsInSameDB.length);
			jt.query(sql, idsInSameDB, 
					new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// Rows that fail to parse are logged and left out.
					Status status = StatusPBUtil.parseFromPB(rs.getBytes("content"));
					if (status != null) {
						status.id = rs.getLong("id");
						statuses.add(status);
					} else {
                        ApiLogger.warn("parse from pb error");
                    }
					return null;
				}
			});
			return statuses;
		}
	}

	private static class FlagsTask extends DbQueryTask<Map<String, String>> {
		
		private String keySuffix;
		
		private FlagsTask(JdbcTemplate jt, String sql, Object[] idsInSameDB, String keySuffix) {
			super(jt, sql, idsInSameDB, TIMEOUT_QUERY_FLAGS);
			// A null suffix becomes "", so keys are plain ids. Example: id "123" with suffix "_f"
			// gives the key "123_f".
			this.keySuffix = keySuffix != null ? keySuffix : "";
		}
		
		@Override
		protected Map<String, String> queryDb(JdbcTemplate jt, String sql, Object[] idsInSameDB) {
			final Map<String, String> featureValueMap = new HashMap<String, String>();
			jt.query(sql, idsInSameDB, 
					new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// Rows with the same key overwrite earlier ones, so the last row read wins.
					featureValueMap.put(rs.getString("id") + keySuffix, rs.getString("feature_value"));
					return null;
				}
			});
			return featureValueMap;
		}
	}
}
