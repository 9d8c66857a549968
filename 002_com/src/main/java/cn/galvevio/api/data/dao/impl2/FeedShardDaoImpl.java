/*
 * Stores and reads statuses and timeline rows spread across sharded tables, plus per-month
 * counters for a user's timeline. Each operation first asks the inherited tableContainer for a
 * TableChannel (or a TableItem), keyed by a table name, one of the SQL key constants below and one
 * or two routing values. It then runs that channel's SQL through the channel's JdbcTemplate with
 * positional parameters. Content rows hold the StatusPBUtil byte form of a Status; timeline rows
 * hold author id, status id, flags and source. Counter upkeep chains updateTimelineSI,
 * resetTimelineSI and getStatusCounterFromTimeline, and most writes are timed with
 * UseTimeStasticsMonitor.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.impl2.strategy.TableItem;
import cn.galvevio.api.data.dao.impl2.strategy.TableItemHlper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.dao.util.StatusDaoHelper;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlag;
import cn.galvevio.api.data.model.StatusPBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * tableContainer, getValidIds and aggregationIds are not declared here and come from BaseDaoImpl;
 * they decide which JdbcTemplate and SQL text each call gets.
 */
public class FeedShardDaoImpl extends BaseDaoImpl implements FeedShardDao {
	/**
	 * Monitor names passed to UseTimeStasticsMonitor.getInstance, so content, timeline and counter
	 * writes are timed separately.
	 */
	private static final String STAT_STATUS_CONTENT = "db_content";
	private static final String STAT_STATUS_TIMELINE = "db_timeline";
	private static final String STAT_STATUS_SI = "db_status_si";
	
	/**
	 * Keys passed to tableContainer to pick the SQL text; the parameter arrays in each method must
	 * match the placeholder order of the SQL stored under that key.
	 */
	private static final String SAVE_CONTENT = "SAVE_CONTENT";
	private static final String DELETE_CONTENT = "DELETE_CONTENT";
	private static final String UPDATE_CONTENT = "UPDATE_CONTENT";
	private static final String GET_CONTENT = "GET_CONTENT";
	private static final String GET_CONTENTS = "GET_CONTENTS";
	private static final String GET_LATEST_STATUS_IDS = "GET_LATEST_STATUS_IDS";
	private static final String GET_STATUS_MID_BY_ID = "GET_STATUS_MID_BY_ID";
	private static final String SAVE_TIMELINE = "SAVE_TIMELINE";
	private static final String UPDATE_TIMELINE_STATE = "UPDATE_TIMELINE_STATE";
	private static final String DELETE_DUPLICATE_TIMELINE_ID = "DELETE_DUPLICATE_TIMELINE_ID";
	private static final String DELETE_TIMELINE = "DELETE_TIMELINE";
	private static final String GET_TIMELINE_COUNTER_BY_STATE = "GET_TIMELINE_COUNTER_BY_STATE";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW = "GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW";
	private static final String GET_STATUS_POS_IN_TL = "GET_STATUS_POS_IN_TL";
	private static final String GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW ="GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL = "GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL";
	private static final String GET_TIMELINE_COUNTER_ALL = "GET_TIMELINE_COUNTER_ALL";
	private static final String GET_TIMELINE_COUNTER_CAN_SHOW ="GET_TIMELINE_COUNTER_CAN_SHOW";
	private static final String GET_FIRST_STATUS ="GET_FIRST_STATUS";
	private static final String UPDATE_TIMELINE_SI = "UPDATE_TIMELINE_SI";
	private static final String RESET_TIMELINE_SI = "RESET_TIMELINE_SI";
	private static final String GET_TIMELINE_SI = "GET_TIMELINE_SI";
	@Override
	public boolean saveContent(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		// The status id is both routing values, so a status's content row is found again by id
		// alone in getRawStatus and deleteContent.
		TableChannel channel = tableContainer.getTableChannel("status", SAVE_CONTENT, status.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			// A missing template or SQL only logs an error and returns false, without throwing.
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.error(new StringBuilder(128)
				.append("sql don't found insert status_content, id/mid=")
				.append(status.id).append("/").append(status.mid));
			} else {
				// Parameter order is id, then the encoded content; true only when at least one row
				// was affected.
				result = template.update(sql, 
						new Object[]{status.id, 
						StatusPBUtil.toDbPB(status)}) > 0;
			}
		} catch (DataAccessException e) {
			// Only a duplicate-key failure is swallowed, so saving the same status twice returns
			// false with an info log rather than an exception; any other DataAccessException
			// propagates.
			if (!DaoUtil.isDuplicateInsert(e)) {
				throw e;
			}
			ApiLogger.info(new StringBuilder(128)
					.append("Duplicate insert status_content, id/mid=")
					.append(status.id).append("/").append(status.mid));
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	@Override
	public boolean deleteContent(long statusId) {
		TableChannel channel = tableContainer.getTableChannel("status", DELETE_CONTENT, statusId, statusId);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// Returns true when at least one row was removed, so deleting an id that has no row gives
		// false.
		return template.update(sql, new Object[]{statusId}) > 0;
	}

	@Override
	public boolean updateContent(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		TableChannel channel = tableContainer.getTableChannel("status", UPDATE_CONTENT, status.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		
		// Same missing-channel handling as saveContent, but logged at info level; no exception is
		// caught here, so update failures reach the caller.
		if (template == null || StringUtils.isEmpty(sql)) {
			ApiLogger.info(new StringBuilder(128)
					.append("sql don't found update status_content, id/mid=")
					.append(status.id).append("/").append(status.mid));
		} else {
			// Parameter order is reversed from saveContent: content first, then id for the row
			// match.
			result = template.update(sql, 
					new Object[]{StatusPBUtil.toDbPB(status), status.id}) > 0;
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	@Override
	public String getMidById(long id) {
		// Ids that UuidHelper flags as isUuidAfterUpdate are returned as their own decimal string
		// with no database read.
		if (UuidHelper.isUuidAfterUpdate(id)) {
			return String.valueOf(id);
		}
		TableChannel channel = tableContainer.getTableChannel("status_base", GET_STATUS_MID_BY_ID, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		return (String) template.query(sql, new Long[] {id}, new ResultSetExtractor() {			
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				// Reads only the first row; an id with no row gives null.
				return rs.next() ? rs.getString("mid") : null;
			}
		});
	}

	 
	@Override
	public boolean saveTimeline(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		// Timeline rows are routed by author id, with the status id as the second routing value,
		// so every timeline method needs status.author to be set.
		TableChannel channel = tableContainer.getTableChannel("timeline", SAVE_TIMELINE, status.author.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result =  false;
		try {
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128)
						.append("sql don't found insert status_timeline, id/mid=")
						.append(status.id).append("/").append(status.mid));
			} else {
				// Six parameters: author id, vflag, status id, source id, fflag, mflag.
				result = template.update(sql, 
						new Object[]{status.author.id, status.vflag, status.id, status.postSource.id, status.fflag, status.mflag}) > 0;
			}
		} catch (DataAccessException e) {
			if (!DaoUtil.isDuplicateInsert(e)) {
				throw e;
			}
			ApiLogger.info(new StringBuilder(128)
			.append("Duplicate insert status_timeline, id/mid=")
			.append(status.id).append("/").append(status.mid));
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	@Override
	public boolean updateTimelineState(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		TableChannel channel = tableContainer.getTableChannel("timeline", UPDATE_TIMELINE_STATE, status.author.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128)
						.append("sql don't found update timeline, id/mid=")
						.append(status.id).append("/").append(status.id));
			} else {
				// Here the author id and status id come last, after the four values written.
				result = template.update(sql, 
						new Object[]{status.vflag, status.postSource.id, status.fflag, status.mflag, status.author.id, status.id}) > 0;
			}
		} catch (DataAccessException e) {
			// A duplicate-key failure during the update leads to deleteDuplicateTimelineId; every
			// other failure is only logged, so this method never throws from the update and
			// returns false in those cases.
			if(DaoUtil.isDuplicateInsert(e)){
				deleteDuplicateTimelineId(status);
				ApiLogger.info(new StringBuilder(64)
				.append("Del status duplicate ids,id/mid")
				.append(status.id).append("/").append(status.mid));
			}else{
				ApiLogger.info(new StringBuilder(64)
				.append("update timeline state failed,id/mid")
				.append(status.id).append("/").append(status.mid));
			}
		}catch(Exception e){
			ApiLogger.error("update timeline state failed,", e);
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}
	
	/**
	 * Called only from updateTimelineState. It builds its template and SQL through TableItemHlper
	 * instead of a TableChannel: the template is picked by author id, the SQL by author id and
	 * status id. Any exception is logged and turned into a false result.
	 */
	private boolean deleteDuplicateTimelineId(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		boolean result = false;
		try{
			TableItem tableItem = tableContainer.getTableItem("timeline");
			JdbcTemplate template = TableItemHlper.getJdbcTemplate(tableItem, status.author.id); 
			String sql = TableItemHlper.getSql(tableItem, DELETE_DUPLICATE_TIMELINE_ID, status.author.id, status.id);
			
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128)
						.append("sql don't found delete timeline, id/author.Id=")
						.append(status.id).append("/").append(status.author.id));
			} else {
				// Binds author id, vflag, status id, source id and fflag; mflag is not passed.
				result = template.update(sql, 
						new Object[]{status.author.id, status.vflag, status.id, status.postSource.id, status.fflag}) > 0;
			}
			dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		}catch(Exception e){
			ApiLogger.error("delete duplicate timeline id failed,", e);
		}
		return result;
	}

	@Override
	public boolean deleteTimeline(Status status) {
		// Uses the same TableItemHlper routing as deleteDuplicateTimelineId, keyed on author id
		// and status id.
		TableItem tableItem = tableContainer.getTableItem("timeline");
		JdbcTemplate template = TableItemHlper.getJdbcTemplate(tableItem, status.author.id); 
		String sql = TableItemHlper.getSql(tableItem, DELETE_TIMELINE, status.author.id, status.id);
		return template.update(sql, new Object[]{status.author.id, status.id}) > 0;
	}
	
	 
	@Override
	public Status getRawStatus(final long id, final boolean loadDeleted) {
		// Ids below 1 and ids that UuidHelper rejects return null before any routing, so callers
		// get null both for bad ids and for ids without a row.
		if (id < 1) {
			ApiLogger.debug("found negative ig in getRawStatus, id=" + id);
			return null;
		} else if (!UuidHelper.isValidId(id)) {			
			ApiLogger.error("getRawStatus invalid id, id=" + id);
			return null;
		}
		
		TableChannel channel = tableContainer.getTableChannel("status", GET_CONTENT, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		Status status = (Status) template.query(sql, new Long[] {id}, new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				if (rs.next()) {
					// loadDeleted is handed to the parser, which may return null; a null parse
					// result is reported the same as a missing row.
					Status status = StatusPBUtil.parseFromPB(rs.getBytes("content"), loadDeleted);
					if (status != null) {
						// The id from the query key overwrites whatever id the parsed content
						// carries.
						status.id = id;
						return status;
					}
				}
				return null;
			}
		});
		return status;
	}

	@Override
	public List<Status> getRawStatuses(long[] statusIds) {
		// Invalid ids are filtered first; if none remain, an empty list is returned rather than
		// null.
		statusIds = getValidIds(statusIds);
		if (statusIds == null || statusIds.length == 0) {
			ApiLogger.error("getRawStatuses statusIds is null");
			return new ArrayList<Status>();
		}
		
		List<Status> statuses = new ArrayList<Status>(statusIds.length);
		// Ids are grouped by the channel they route to, so each shard gets one multi-id query
		// instead of one query per id.
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(statusIds, "status", GET_CONTENTS);
		List<Future<List<Status>>> futures = new ArrayList<Future<List<Status>>>(statusIds.length/2+1);
		
		for (Map.Entry<TableChannel, Set<Long>> idsInSameId : channelIdsMap.entrySet()) {
			TableChannel tableChannel = idsInSameId.getKey();
			JdbcTemplate template = tableChannel.getJdbcTemplate();
			String sql = DaoUtil.createMutiGetSql(tableChannel.getSql(), idsInSameId.getValue().size());
			// All query futures are created before any is awaited, so the per-channel queries can
			// overlap.
			Future<List<Status>> future = StatusDaoHelper.getStatusesPbQueryFuture(template, sql, idsInSameId.getValue().toArray());
			futures.add(future);
		}
		
		for (Future<List<Status>> future : futures) {
			// Results are appended channel by channel, so the output order does not follow
			// statusIds, and ids with no row are simply absent.
			List<Status> ss = StatusDaoHelper.getStatusesFromFuture(future);
			if (ss != null && ss.size() > 0) {
				statuses.addAll(ss);
			}
		}
		
		return statuses;
	}	

	@Override
	public boolean updateTimelineSI(long uid, Date createdAt,
			long statusId, int selfIncCount, int incCount) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		// Counter rows are routed by uid alone; the month comes from
		// DaoUtil.toStatMonth(createdAt) as the second parameter.
		TableChannel channel = tableContainer.getTableChannel("timeline_si", UPDATE_TIMELINE_SI, uid, uid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result=false;
		// With both counts zero or positive, each count is bound twice, in the order incCount,
		// selfIncCount, incCount, selfIncCount; any exception here reaches the caller.
		if(selfIncCount>=0 && incCount>=0){
			result = template.update(sql, 
					new Object[] {uid, DaoUtil.toStatMonth(createdAt), statusId, incCount,	selfIncCount, incCount, selfIncCount}) > 0;
		}else{
			try{
				// a negative count is applied as an increment; on failure the counters are recounted
				result = template.update(sql, new Object[] { uid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0, incCount, selfIncCount }) > 0;
			}catch(Exception e){
				ApiLogger.warn(new StringBuilder(64)
					.append("in updateTimelineSI, uid=").append(uid)
					.append(",ctime=").append(createdAt)
					.append(", statusId=").append(statusId)
					.append(", selfInc=").append(selfIncCount)
					.append(",incC=").append(incCount)
					.append(", selfCount/count=0"));
				
				// The reset runs only after a failed update in the negative branch, and the
				// returned result stays false.
				resetTimelineSI(uid, createdAt, statusId, selfIncCount, incCount);
			}
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}
	
	/**
	 * At least one count is negative when this is reached. If both are negative it logs and stops.
	 * Otherwise exactly one side is recounted: for example selfIncCount = -1 and incCount = 2
	 * recounts the self side with state 2 and calls updateTimelineSI with that count and 2. Both
	 * values are now non-negative, so that call takes the first branch and cannot come back here.
	 */
	private void resetTimelineSI(long uid, Date createdAt,
			long statusId, int selfIncCount, int incCount){
		if(selfIncCount<0 && incCount<0){
			ApiLogger.error(new StringBuilder(64)
					.append("Error: selfIncCount/incCount are both 0, uid=")
					.append(uid).append(", statusId=").append(statusId)
					.append(", selfInc=").append(selfIncCount)
					.append(",incCount=").append(incCount));
			return;
		}
		// The recounted side of the month row is set to 0 first, so the recount added below
		// replaces the stored value instead of adding to it.
		TableChannel channel = tableContainer.getTableChannel("timeline_si", RESET_TIMELINE_SI, uid, uid);
		// The two booleans tell the reset SQL which side is recounted: incCount's side first, then
		// selfIncCount's, followed by uid and month.
		channel.getJdbcTemplate().update(channel.getSql(), new Object[] { incCount<0, selfIncCount<0, uid, DaoUtil.toStatMonth(createdAt) });
		if(selfIncCount<0){
			int selfCount = getStatusCounterFromTimeline(uid, createdAt, (byte)2);
			updateTimelineSI(uid, createdAt, statusId, selfCount, incCount);
		}else if(incCount<0){
			// State 3 is not matched in getVflagStringByApiState, so it uses that method's last
			// branch.
			int showCount = getStatusCounterFromTimeline(uid, createdAt, (byte)3);
			updateTimelineSI(uid, createdAt, statusId, selfIncCount, showCount);
		}
	}

	@Override
	public int getStatusCounterFromTimeline(long uid, Date time, byte apiState) {
		// The vflag list is bound as one string parameter next to uid; routing uses uid and the
		// given time.
		String vflagString = getVflagStringByApiState(apiState);
		TableChannel tableChannel = tableContainer.getTableChannel(
				"timeline", GET_TIMELINE_COUNTER_BY_STATE, uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		return  template.queryForInt(sql, new Object[] { uid, vflagString });
	}
	
	/**
	 * States 1 and 2 give fixed strings; any other state value, such as 0 or 3, falls to the last
	 * branch.
	 */
	private String getVflagStringByApiState(byte apiState){
		if(apiState==1)
			return String.valueOf(7);
		else if(apiState==2)
			return "6,16";
		else
			return "0,5,4,15";
	}

	 
	@Override
	public List<MonthTableWithSelfSI> getTimelineSI(long uid, int count) {
		// A count below 1, including 0 or a negative value, becomes 120 before it is bound to the
		// query.
		if (count < 1) {
			count = 120;
		}
		final List<MonthTableWithSelfSI> statCounters = new ArrayList<MonthTableWithSelfSI>();
		TableChannel channel = tableContainer.getTableChannel("timeline_si", GET_TIMELINE_SI, uid, uid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// The mapper fills statCounters itself and returns null, so the list built by
		// template.query is ignored.
		template.query(sql, new Object[] { uid, count }, new RowMapper() {
			@Override
			public Object mapRow(java.sql.ResultSet rs, int i)
					throws java.sql.SQLException {
				MonthTableWithSelfSI mtw = new MonthTableWithSelfSI();
				// idShard is taken from the uid argument, not from a column.
				mtw.setIdShard(uid);
				mtw.setStatDate(rs.getDate("stat_date"));
				mtw.setMinStatId(rs.getLong("min_status_id"));
				mtw.setCount(rs.getInt("count"));
				mtw.setSelfCount(rs.getInt("self_count"));
				statCounters.add(mtw);
				return null;
			};
		});
		List<MonthTableWithSelfSI> grouupedTimelineSIs = groupTimelineSIByMonth(statCounters);
		return grouupedTimelineSIs;
	}
	
	/**
	 * Merges rows that fall in the same calendar month. If the grouping yields as many groups as
	 * there were rows, no month repeats and the original list is returned as is.
	 */
	private List<MonthTableWithSelfSI> groupTimelineSIByMonth(List<MonthTableWithSelfSI> statCounters) {
		if(CollectionUtils.isEmpty(statCounters)){
			return statCounters;
		}
		List<List<MonthTableWithSelfSI>> groupSi = map(statCounters);
		if(statCounters.size() == groupSi.size()){
			return statCounters;
		}
		return reduce(groupSi);
	}

	/**
	 * Groups of one are kept as they are. For a larger group, count and selfCount are summed,
	 * while idShard, statDate and minStatId come from the last row in the group: rows with counts
	 * 3 and 4 become one row with count 7.
	 */
	private List<MonthTableWithSelfSI> reduce(List<List<MonthTableWithSelfSI>> groupSi) {
		if(CollectionUtils.isEmpty(groupSi)){
			return Collections.emptyList();
		}
		List<MonthTableWithSelfSI> reduces = new ArrayList<MonthTableWithSelfSI>(groupSi.size());
		for (List<MonthTableWithSelfSI> sis : groupSi) {
			int size = sis.size();
			if(size == 1){
				reduces.add(sis.get(0));
			}else if(size >1){
				
				MonthTableWithSelfSI reducedSi = new MonthTableWithSelfSI(0L, null, 0L, 0, 0);
				for (MonthTableWithSelfSI si : sis) {
					reducedSi.setIdShard(si.getIdShard());
					reducedSi.setStatDate(si.getStatDate());
					reducedSi.setMinStatId(si.getMinStatId());
					reducedSi.setCount(reducedSi.getCount()+si.getCount());
					reducedSi.setSelfCount(reducedSi.getSelfCount()+si.getSelfCount());
				}
				reduces.add(reducedSi);
			}else{
				ApiLogger.error("Un Reachable Location Reached.");
			}
		}
		return reduces;
	}

	/**
	 * Buckets rows by their yyyyMM month string, keeping groups in order of each month's first
	 * appearance; indexes maps a month string to its position in groupSi.
	 */
	private List<List<MonthTableWithSelfSI>> map(List<MonthTableWithSelfSI> statCounters) {
		List<List<MonthTableWithSelfSI>> groupSi = new ArrayList<List<MonthTableWithSelfSI>>(statCounters.size());
		String format = "yyyyMM";
		Map<String, Integer> indexes = new HashMap<String, Integer>();
		Integer index;
		for (MonthTableWithSelfSI si : statCounters) {
			String formatedMonth = DateFormatUtils.format(si.getStatDate(), format);
			// A month not yet seen gives -1, which starts a new group at the current end of
			// groupSi.
			index = MapUtils.getInteger(indexes, formatedMonth, -1);
			if(index>=0){
				if(ApiLogger.isDebugEnabled()){
					String msg = String.format("TIMELINE_SI_DUPLICATE. UID:%d,MONTH:%s.", si.getIdShard(), formatedMonth);
					ApiLogger.debug(msg);
				}
				groupSi.get(index).add(si);
			}else{
				indexes.put(formatedMonth, groupSi.size());
				List<MonthTableWithSelfSI>  sis = new ArrayList<MonthTableWithSelfSI>();
				sis.add(si);
				groupSi.add(sis);
			}
		}
		return groupSi;
	}

	@Override
	public List<IdFlag> getTimelineAllWithFlag(long uid, Date time,final boolean orderById) {
		final List<IdFlag> idFlags = new ArrayList<IdFlag>();
		String sqlName = GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW;
		TableChannel channel = tableContainer.getTableChannel("timeline", sqlName, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		// Only the uid and a fixed state value are bound; orderById does not change the SQL or the
		// order.
		template.query(sql, 
				new Object[] {uid, (byte) 7}, 
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						idFlags.add(new IdFlag(statusId, getOldFlagFromTimeline(uid, rs)));
						return null;
					}
				});
		// Rows are gathered in the order the query returns them and then reversed before
		// returning.
		Collections.reverse(idFlags);
		return idFlags;
	}
	
	 
	/**
	 * Combines the row's vflag, fflag and source into a StatusFlag and returns its parserToOldFlag
	 * value.
	 */
	private long getOldFlagFromTimeline(long uid, ResultSet rs)
			throws SQLException {
		byte vflag = rs.getByte("vflag");
		int fflag = rs.getInt("fflag");
		int source = getSourceValue(uid, rs.getLong("source"));
		StatusFlag sf = new StatusFlag(vflag, fflag, source);
		return sf.parserToOldFlag();
	}
	private int getSourceValue(long uid, long source){
		// A source above Integer.MAX_VALUE cannot fit the int that StatusFlag takes, so it is
		// logged and replaced with 1.
		if (source > Integer.MAX_VALUE) {
			ApiLogger.warn(new StringBuilder(128)
					.append("invalid source, uid=").append(uid)
					.append(" source=").append(source));
			source = 1;
		}
		return (int)source;
	}
	
	@Override
	public int getStatusPosInTl(long uid, Date time, long compareStatusId) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline",
				GET_STATUS_POS_IN_TL, uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		// The count comes from the SQL stored under GET_STATUS_POS_IN_TL, with compareStatusId as
		// the third parameter after uid and the fixed state.
		return template.queryForInt(sql, new Object[]{uid,(byte)7,compareStatusId});
	}
	
	@Override
	public List<Long> getRandomLastestStatusIds(final int count) {
		// The routing key is an id built from the current date, so the table chosen depends on
		// when the call runs.
		Long id = UuidHelper.getIdByDate(new Date());
		TableChannel channel = tableContainer.getTableChannel("status", GET_LATEST_STATUS_IDS, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
	
		final List<Long> ids = new ArrayList<Long>(count);
		// count is bound as the only parameter and also used as the list's initial capacity.
		template.query(sql, new Object[]{count}, 
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						ids.add(rs.getLong("id"));
						return null;
					}
				});
		return ids;
	}
	
	@Override
	public List<IdFlag> getTimelineWithFlag(long uid, Date time, int offsetInMonth, int count, boolean orderById){
		final List<IdFlag> idFlags = new ArrayList<IdFlag>();
		String sqlName = GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW;
		
		TableChannel channel = tableContainer.getTableChannel("timeline", sqlName, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		// offsetInMonth and count are bound after uid and the fixed state; the rows are reversed
		// afterwards as in getTimelineAllWithFlag.
		template.query(sql, 
				new Object[] {uid, (byte) 7, 
					offsetInMonth, count}, 
							new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						idFlags.add(new IdFlag(statusId, getOldFlagFromTimeline(uid, rs)));
						return null;
					}
				});
		Collections.reverse(idFlags);
		return idFlags;
	}
	
	@Override
	public int getAllStatusCounterFromTimeLine(long uid, Date time) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", GET_TIMELINE_COUNTER_ALL, uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		// Only uid is bound, with no state filter, unlike getStatusCounterFromTimeline.
		return template.queryForInt(sql, new Object[] {uid});
	}
	
	@Override
	public List<IdFlag> getTimelineAllIncludeNotShowWithFlag(long uid,
			Date time, boolean orderById, int offset, int count) {
		final List<IdFlag> idFlags = new ArrayList<IdFlag>();
		TableChannel channel = tableContainer.getTableChannel("timeline", 
				GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		
		// This query binds no state value, and its rows are returned in query order without
		// reversing.
		template.query(sql, 
				new Object[] {uid, offset, count},
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						long flag = getOldFlagFromTimeline(uid, rs);
						idFlags.add(new IdFlag(statusId, flag));
						return null;
					}
				});

		return idFlags;
	}

	@Override
	public int getStatusCounterFromTimeline(long uid, Date time) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", 
				GET_TIMELINE_COUNTER_CAN_SHOW, uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		// Binds uid and the same fixed state value used by the timeline list queries above.
		return template.queryForInt(sql, new Object[] {uid, (byte) 7});
	}

	@Override
	public List<IdFlag> getFirstStatusWithFlag(long uid, Date time) {
		final List<IdFlag> idFlags = new ArrayList<IdFlag>();

		TableChannel channel = tableContainer.getTableChannel("timeline",
				GET_FIRST_STATUS, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		
		// Every returned row is added, so the list can hold more than one entry if the SQL returns
		// several.
		template.query(sql, 
				new Object[] {uid, (byte) 7},
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						long flag = getOldFlagFromTimeline(uid, rs);
						idFlags.add(new IdFlag(statusId, flag));
						return null;
					}
				});
		
		return idFlags;
	}
}
