/*
 * Both directions go through two private helpers driven by a sharding type and an SQL template.
 * The inherited dmClusterDatabases resolves database and table suffix per id, and generateSql puts
 * them into $db$ and $suffix$. Each save writes only its own direction's table.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.dao.Mid2UUIDDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * mid与uuid的映射，两个方向各一张表：mid2uuid按mid分库分表(类型"mid2uuid")，uuid2mid按uuid分库分表(类型"uuid2mid")。
 */
public class Mid2UUIDDaoImpl extends BaseDao implements Mid2UUIDDao {

	private static final String MID2UUID = "mid2uuid";
	private static final String UUID2MID = "uuid2mid";

	private static final String GET_UUID_BY_MID = "select mid, uuid from $db$.mid2uuid_$suffix$ where mid in ";
	private static final String GET_MID_BY_UUID = "select uuid, mid from $db$.uuid2mid_$suffix$ where uuid in ";
	private static final String SAVE_MID_TO_UUID = "insert into $db$.mid2uuid_$suffix$ (mid, uuid) values (?, ?) on duplicate key update uuid=?";
	private static final String SAVE_UUID_TO_MID = "insert into $db$.uuid2mid_$suffix$ (uuid, mid) values (?, ?) on duplicate key update mid=?";

	@Override
	public long getUUIDByMid(long mid) {
		// The unboxing cannot hit null, because getMapping gives every requested id an entry; 0
		// means no mapping.
		return getUUIDsByMids(new long[] { mid }).get(mid);
	}

	@Override
	public long getMidByUUID(long uuid) {
		return getMidsByUUIDs(new long[] { uuid }).get(uuid);
	}

	@Override
	public Map<Long, Long> getMidsByUUIDs(long[] uuids) {
		return getMapping(uuids, UUID2MID, GET_MID_BY_UUID);
	}

	@Override
	public Map<Long, Long> getUUIDsByMids(long[] mids) {
		return getMapping(mids, MID2UUID, GET_UUID_BY_MID);
	}

	@Override
	public boolean saveMidToUUID(long mid, long uuid) {
		return save(mid, uuid, MID2UUID, SAVE_MID_TO_UUID);
	}

	@Override
	public boolean saveUUIDToMid(long uuid, long mid) {
		return save(uuid, mid, UUID2MID, SAVE_UUID_TO_MID);
	}

	private boolean save(long key, long value, String type, String sql) {
		try {
			// The parameters fill the insert's two values and then the update clause's value. An
			// affected-row count above 0 counts as success, and any runtime failure is logged and
			// reported as false.
			return getJt(key, type).update(generateSql(sql, key, type), new Object[] { key, value, value }) > 0;
		} catch (RuntimeException e) {
			ApiLogger.error("Mid2UUIDDaoImpl save " + type + " fail, key=" + key + ", value=" + value, e);
			return false;
		}
	}

	/**
	 * Every id gets an entry, 0 where the table has no mapping for it.
	 */
	private Map<Long, Long> getMapping(long[] ids, String type, String sql) {
		final Map<Long, Long> result = new LinkedHashMap<Long, Long>();
		// Keyed by "database.suffix", so ids that land in the same table share one query.
		Map<String, List<Long>> byTable = new LinkedHashMap<String, List<Long>>();
		for (long id : ids) {
			// Pre-filled with 0 so unmapped ids still appear, and rows found later overwrite it.
			// Example: ids [5, 9] with only 5 stored give {5=its value, 9=0}, in request order.
			result.put(id, 0L);
			String table = dmClusterDatabases.getDBName(id, type) + "." + dmClusterDatabases.getTableSuffix(id, type);
			List<Long> tableIds = byTable.get(table);
			if (tableIds == null) {
				tableIds = new ArrayList<Long>();
				byTable.put(table, tableIds);
			}
			tableIds.add(id);
		}
		for (List<Long> tableIds : byTable.values()) {
			// All ids in a group share database and suffix, so the first one picks the
			// JdbcTemplate and the table name for the whole group.
			long first = tableIds.get(0);
			JdbcTemplate jt = getJt(first, type);
			String tableSql = DaoUtil.createMutiGetSql(generateSql(sql, first, type), tableIds.size());
			jt.query(tableSql, tableIds.toArray(), new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					// In both SELECT templates column 1 is the looked-up key and column 2 the
					// mapped value.
					result.put(rs.getLong(1), rs.getLong(2));
				}
			});
		}
		return result;
	}

	private String generateSql(String sql, long id, String type) {
		return sql.replace("$db$", dmClusterDatabases.getDBName(id, type)).replace("$suffix$",
				dmClusterDatabases.getTableSuffix(id, type));
	}
}
