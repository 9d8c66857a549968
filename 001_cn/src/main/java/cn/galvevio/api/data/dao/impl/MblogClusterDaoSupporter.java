/*
 * Routes ids and dates to JdbcTemplate instances held by an injected MblogClusterDatabases.
 * Content, feature and repost lookups take the id modulo the shard count; index lookups also pick
 * a data level from id boundaries, timeline lookups from date boundaries. setClusterDatabases must
 * be called before init, which copies the content table, computes the boundary maps and schedules
 * an hourly recomputation. The four TreeMaps are the shared state read by getShardIdxJt and
 * getShardTimelineJt.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Assert;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.impl.MblogClusterDatabases.DataLevel;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.BaseStatus.Type;
import cn.galvevio.api.util.ScheduledTaskWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@Deprecated
public class MblogClusterDaoSupporter {
	/**
	 * loadDataLevel updates an id map only when it has at least DATA_LEVEL_COUNT - 1, i.e. 3,
	 * boundaries.
	 */
	private static final int DATA_LEVEL_COUNT = 4;
	private static final int CONTENT_DB_COUNT = 100, IDX_DB_COUNT = 8;
	
	private MblogClusterDatabases clusterDatabases;
	/**
	 * 所有Content数据库映射 路由方式为 id 对数据库数量取余
	 */
	private Map<Integer, JdbcTemplate> mblogContentJts = new HashMap<Integer, JdbcTemplate>();
	
	// 空间数据管理
	private TreeMap<Long, DataLevel> dataLevel4Date = new TreeMap<Long, DataLevel>();
	/**
	 * Each id map sends an id to the level of the smallest key not below it.
	 */
	private TreeMap<Long, DataLevel> dataLevel4CmtId = new TreeMap<Long, DataLevel>();

	private TreeMap<Long, DataLevel> dataLevel4StatusId = new TreeMap<Long, DataLevel>();

	private TreeMap<Long, DataLevel> dataLevel4DmId = new TreeMap<Long, DataLevel>();

	/**
	 * initMblogDBConfig runs first so the content map is filled before routing; with it empty,
	 * getContentJt's modulo by zero throws ArithmeticException.
	 */
	public void init() throws Exception {
			initMblogDBConfig();
			initDataLevel();
	}

	public JdbcTemplate getDefaultJt() {
		return clusterDatabases.getDefaultJdbcTemplate();
	}

	// mblogcontentJts
	
	/**
	 * 获取jt
	 * 
	 * @param id
	 * @return
	 */
	public JdbcTemplate getContentJt(long id) {
		// E.g. with 100 content entries, id 12345 gives hash 45; a negative id gives a negative
		// hash.
		int hash = (int) (id % mblogContentJts.size());
		return mblogContentJts.get(hash);
	}

	public JdbcTemplate getContentJtByHash(int hash) {
		return mblogContentJts.get(hash);
	}
	
	// Get AttitudeJts
	
	/**
	 * Att content jt
	 * @param dbHash
	 * @return
	 */
	public JdbcTemplate getAttitudeContentJt(int dbHash) {
		return clusterDatabases.getAttitudeContentJts().get(dbHash);
	}
	
	/**
	 * Att timeline jt
	 * @param dbHash
	 * @return
	 */
	public JdbcTemplate getAttritubeTimelineJt(int dbHash) {
		return clusterDatabases.getAttitudeTimelineJts().get(dbHash);
	}
	
	public JdbcTemplate getIdsMappingJt(int dbHash){
		return clusterDatabases.getIdsMappingJts().get(dbHash);
	}

	/**
	 * 讲id分组成几个jdbcTemplate
	 * 
	 * @param ids
	 * @return
	 */
	public Map<JdbcTemplate, Map<Integer, List<Long>>> getContentJtsByIds(
			long[] ids) {
		// Result is template to (hash to ids). setMblogContentJts can give one template a range of
		// hashes, so the inner key keeps each hash's ids, and so each mblogN database, apart. E.g.
		// with 100 entries, ids 5, 105 and 7 give hash 5 with [5, 105] and hash 7 with [7], in one
		// inner map if both hashes share a template.
		Map<JdbcTemplate, Map<Integer, List<Long>>> searchJts = new HashMap<JdbcTemplate, Map<Integer, List<Long>>>();
		for (long id : ids) {
			// 跳过不合法的id
			if (id > 0) {
				JdbcTemplate jt = getContentJt(id);
				Map<Integer, List<Long>> idsInSameDB = searchJts.get(jt);
				int idHash = (int) (id % mblogContentJts.size());
				if (idsInSameDB == null) {
					idsInSameDB = new HashMap<Integer, List<Long>>();
					idsInSameDB.put(idHash, new ArrayList<Long>());
					searchJts.put(jt, idsInSameDB);
				} else if (idsInSameDB.get(idHash) == null) {
					idsInSameDB.put(idHash, new ArrayList<Long>());
				}

				idsInSameDB.get(idHash).add(id);
			}
		}

		return searchJts;
	}

	public JdbcTemplate getFeatureJt(long id) {
		// Unlike getContentJt, a missing shard is logged and returned as null, so callers must
		// check.
		int hash = (int) (id % clusterDatabases.getFeatureJts().size());
		JdbcTemplate jt = clusterDatabases.getFeatureJts().get(hash);
		if (jt != null)
			return jt;
		
		ApiLogger.warn(new StringBuilder(32).append("Cannot found jt in mblogFetureJts for bad id=").append(id));
		return null;
	}

	public JdbcTemplate getRepostJt(long id) {
		int hash = (int) (id % clusterDatabases.getRepostJts().size());
		JdbcTemplate jt = clusterDatabases.getRepostJts().get(hash);
		if (jt != null)
			return jt;
		
		ApiLogger.warn(new StringBuilder(32).append("Cannot found jt in mblogRepostJts for bad id=").append(id));
		return null;
	}

	public JdbcTemplate getCommentCmtJt(int dbHash) {
		return clusterDatabases.getCommonCmtJts().get(dbHash);
	}

	@Deprecated
	public JdbcTemplate getStatusIndexJt() {
		throw new UnsupportedOperationException(
				"Should not use this method, after remove statusDao/cmtDao/dmDao, remove it");
	}

	/**
	 * get mblog content db name
	 * 
	 * @param id
	 * @return
	 */
	public String getMblogContentDBName(long id) {
		return "mblog" + (id % mblogContentJts.size());
	}

	public String getFeatureDBName(long id) {
		return "mblog" + (id % clusterDatabases.getFeatureJts().size());
	}

	public String getRepostDBName(long id) {
		return "mblog" + (id % clusterDatabases.getRepostJts().size());
	}

	@Deprecated
	public JdbcTemplate getCommentIndexJt() {
		throw new UnsupportedOperationException(
				"Should not use this method, after remove statusDao/cmtDao/dmDao, remove it");
	}

	@Deprecated
	public JdbcTemplate getDMIndexJt() {
		throw new UnsupportedOperationException(
				"Should not use this method, after remove statusDao/cmtDao/dmDao, remove it");
	}

	public void setClusterDatabases(MblogClusterDatabases clusterDatabases) {
		this.clusterDatabases = clusterDatabases;
	}
	
	// IdxJts & TimelineJts related method
	
	public JdbcTemplate getShardIdxJt(Type baseStatusType, long baseStatusId, int dbHash){
		Map<DataLevel, JdbcTemplate> jts = null;
		TreeMap<Long, DataLevel> dLevels = null;
		
		// Any other type, including null, uses the direct-message maps.
		if(Type.status == baseStatusType){
			jts = clusterDatabases.getStatusIdxJts().get(dbHash);
			dLevels = this.dataLevel4StatusId;
		} else if(Type.comment == baseStatusType){
			jts = clusterDatabases.getCmtIdxJts().get(dbHash);
			dLevels = this.dataLevel4CmtId;
		} else{ // 默认
			jts = clusterDatabases.getDmIdxJts().get(dbHash);
			dLevels = this.dataLevel4DmId;
		}
		
		// tailMap keeps keys not below the id, so firstKey is the nearest boundary at or above it.
		// E.g. keys 100 freezing, 200 cold, 300 warm, MAX hot: id 250 and id 300 pick warm, id 301
		// hot.
		Long dataLevelKey = dLevels.tailMap(baseStatusId).firstKey();
		DataLevel level = dLevels.get(dataLevelKey);
		
		// An unconfigured dbHash leaves jts null and throws NullPointerException; a level without
		// a template yields null.
		return jts.get(level);
	}
	
	// Timeline is related with date, same to jts
	public JdbcTemplate getShardTimelineJt(Type baseStatusType, int dbHash, Date date){
		DataLevel dLevel = getDataLevel(date);
		Map<DataLevel, JdbcTemplate> jts = null;
		
		if(Type.status == baseStatusType){
			jts = clusterDatabases.getStatusTimelineJts().get(dbHash);
		} else if(Type.comment == baseStatusType){
			jts = clusterDatabases.getCmtTimelineJts().get(dbHash);
		} else{ // 默认
			jts = clusterDatabases.getDmTimelineJts().get(dbHash);
		}
		
		return jts.get(dLevel);
	}
	
	// 若没有数据，默认是最新的数据（假设这应该是个空的数据库）
	private DataLevel getDataLevel(Date date){
		if(date == null) {
			return dataLevel4Date.lastEntry().getValue();
		}
		
		// Picks the level of the smallest date key not earlier than the date; a date after every
		// key falls back to the largest key. E.g. keys t1 < t2 < t3 < t4 and a date between t2 and
		// t3 give t3's level.
		SortedMap<Long, DataLevel> dLevels = dataLevel4Date.tailMap(date.getTime());
		long key = dLevels.isEmpty() ? dataLevel4Date.lastKey() : dLevels.firstKey();
		
		return dataLevel4Date.get(key);
	}

	/**
	 * Copies the entries at init, so content shards set on clusterDatabases later are not seen by
	 * getContentJt.
	 */
	private void initMblogDBConfig() throws Exception {
		// content库的路由表来自clusterDatabases的配置（setMblogContentJts）
		mblogContentJts.putAll(clusterDatabases.getMblogContentJts());
	}

	private void initDataLevel() {
		// The first reset runs synchronously so the maps are filled before init returns; the
		// scheduled task first runs one hour later, then every hour.
		resetDataLevel();
		// 每小时重新计算一次数据等级
		ScheduledTaskWorker.scheduled(new Runnable() {
			@Override
			public void run() {
				resetDataLevel();
			}
		}, 1 * 60 * 60 * 1000, 1 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
	}

	private void resetDataLevel() {
		// Keys are epoch milliseconds; put adds or replaces and nothing is removed, so keys from
		// earlier hourly runs stay in the map.
		dataLevel4Date.put(ApiUtil.getFirstDayInMonth(-3).getTime(),
				DataLevel.freezing);
		dataLevel4Date.put(ApiUtil.getFirstDayInMonth(-2).getTime(),
				DataLevel.cold);
		dataLevel4Date.put(ApiUtil.getFirstDayInMonth(-1).getTime(),
				DataLevel.warm);
		dataLevel4Date.put(ApiUtil.getFirstDayInMonth(12).getTime(),
				DataLevel.hot);

		loadDataLevel(Type.comment);
		loadDataLevel(Type.status);
		loadDataLevel(Type.directMessage);
	}

	private void loadDataLevel(Type baseStatusType) {

		List<Long> ids = new ArrayList<Long>();
		// The first id issued in each month boundary of resetDataLevel: ids below a boundary
		// belong to the older level.
		long freezeId = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-3));
		long coldId = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-2));
		long warmId = UuidHelper.getIdByDate(ApiUtil.getFirstDayInMonth(-1));

		// Each add inserts at index 0, so the list ends as [warmId, coldId, freezeId] and get(2)
		// below is freezeId.
		ids.add(0, freezeId);
		ids.add(0, coldId);
		ids.add(0, warmId);

		Map<Long, DataLevel> tmpDataLevel = null;
		if (Type.status == baseStatusType) {
			tmpDataLevel = this.dataLevel4StatusId;
		} else if (Type.comment == baseStatusType) {
			tmpDataLevel = this.dataLevel4CmtId;
		} else {
			// Only directMessage may reach this branch; any other type fails the Assert.
			Assert.isTrue(Type.directMessage == baseStatusType);
			tmpDataLevel = this.dataLevel4DmId;
		}

		// DataLevel确定的标识
		if (ids.size() >= DATA_LEVEL_COUNT - 1) {
			tmpDataLevel.put(ids.get(2), DataLevel.freezing);
			tmpDataLevel.put(ids.get(1), DataLevel.cold);
			tmpDataLevel.put(ids.get(0), DataLevel.warm);
			// Long.MAX_VALUE is at or above any id, so tailMap in getShardIdxJt always has a first
			// key and every id gets a level.
			tmpDataLevel.put(Long.MAX_VALUE, DataLevel.hot);
		}
		// 长度不够的不做调整

		ApiLogger.info(new StringBuilder(256).append("LoadDataLevel for ")
				.append(baseStatusType).append(":").append(tmpDataLevel));
	}
}
