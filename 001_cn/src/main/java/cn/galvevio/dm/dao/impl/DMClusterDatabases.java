/*
 * Sends each sharding question to a ShareStrategy picked by a type key from the injected map, so
 * callers can ask for database names, table suffixes and JdbcTemplates by id and type. The map
 * must be set through setShareStrategys before any lookup. Every lookup returns null when no
 * strategy is registered under the type.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.dao.ShareStrategy;

import java.util.List;
import java.util.Map;

/**
 * 集群管理工具类.
 * 
 */
public class DMClusterDatabases {
	/**
	 * Keyed by type string, such as "friend_opera" as used by DMFriendDaoImpl.
	 */
	private Map<String, ShareStrategy> shareStrategys;

	public String getDBName(long id, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getDBName(id);
	}

	public String getTableSuffix(long id, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getTableSuffix(id);
	}

	public JdbcTemplate getIdxJdbcTemplate(String dbname, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getIdxJdbcTemplate(dbname);
	}

	public JdbcTemplate getIdxJdbcTemplate(long id, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getIdxJdbcTemplate(id);
	}
	
	public JdbcTemplate getIdxJdbcTemplateByTable(long id, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getIdxJdbcTemplateByTable(id);
	}

	/**
	 * Returns ids grouped by database name and then by table name, ready for per-table "in"
	 * queries.
	 */
	public Map<String, Map<String, List<Long>>> getContentJtsByIds(long[] ids, String type) {
		ShareStrategy ss = shareStrategys.get(type);
		if (ss == null) {
			return null;
		}
		return ss.getContentJtsByIds(ids);
	}
	

	public void setShareStrategys(Map<String, ShareStrategy> shareStrategys) {
		this.shareStrategys = shareStrategys;
	}
}
