/*
 * Holds sharding settings injected by setters and resolves an id to a JdbcTemplate by looking up
 * the subclass's getDBName result in jdbcTemplates. Grouping by database and table is built from
 * the same two abstract methods, so a subclass only maps ids to database names and table suffixes.
 */
package cn.galvevio.dm.dao.impl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.dao.ShareStrategy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * 分库分表策略的公共部分：库名前缀、库数量和每个库的JdbcTemplate；子类决定id落在哪个库、哪张表。
 */
public abstract class AbstractShareStrategy implements ShareStrategy {

	/**
	 * Defaults to one database when the setter is not called; this class itself never reads it.
	 */
	protected int shareDBCount = 1;

	protected String shareDBPrefix;

	/**
	 * 库名 -> 该库的JdbcTemplate
	 */
	protected Map<String, JdbcTemplate> jdbcTemplates = new HashMap<String, JdbcTemplate>();

	@Override
	public abstract String getDBName(long id);

	@Override
	public abstract String getTableSuffix(long id);

	@Override
	public JdbcTemplate getIdxJdbcTemplate(long id) {
		return getIdxJdbcTemplate(getDBName(id));
	}

	@Override
	public JdbcTemplate getIdxJdbcTemplate(String dbname) {
		// Returns null for a database name that has no configured template.
		return jdbcTemplates.get(dbname);
	}

	/**
	 * Same lookup as getIdxJdbcTemplate(long): the table suffix plays no part in choosing the
	 * template.
	 */
	@Override
	public JdbcTemplate getIdxJdbcTemplateByTable(long id) {
		return getIdxJdbcTemplate(getDBName(id));
	}

	/**
	 * 按库名、表后缀给id分组，保持id的原有顺序。
	 */
	@Override
	public Map<String, Map<String, List<Long>>> getContentJtsByIds(long[] ids) {
		// Example: ids 4, 1, 7, where 4 and 7 map to database A with suffix x and 1 maps to
		// database B, give {A={x=[4,7]}, B={…=[1]}}. Databases and suffixes appear in first-seen
		// order, and a repeated id is listed twice.
		Map<String, Map<String, List<Long>>> result = new LinkedHashMap<String, Map<String, List<Long>>>();
		for (long id : ids) {
			String db = getDBName(id);
			Map<String, List<Long>> tables = result.get(db);
			if (tables == null) {
				tables = new LinkedHashMap<String, List<Long>>();
				result.put(db, tables);
			}
			String suffix = getTableSuffix(id);
			List<Long> tableIds = tables.get(suffix);
			if (tableIds == null) {
				tableIds = new ArrayList<Long>();
				tables.put(suffix, tableIds);
			}
			tableIds.add(id);
		}
		return result;
	}

	public void setShareDBCount(int shareDBCount) {
		this.shareDBCount = shareDBCount;
	}

	public void setShareDBPrefix(String shareDBPrefix) {
		this.shareDBPrefix = shareDBPrefix;
	}

	public void setJdbcTemplates(Map<String, JdbcTemplate> jdbcTemplates) {
		this.jdbcTemplates = jdbcTemplates;
	}
}
