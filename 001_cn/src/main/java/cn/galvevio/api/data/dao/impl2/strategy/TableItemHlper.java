package cn.galvevio.api.data.dao.impl2.strategy;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.Date;

/**
 * 由表配置和 key 得到 JdbcTemplate 与 sql：dbKey 选库，tableKey 选表。
 */
public class TableItemHlper {

	public static JdbcTemplate getJdbcTemplate(TableItem tableItem, long dbKey) {
		return tableItem.getJdbcTemplate(tableItem.getDbIndex(dbKey));
	}

	public static String getSql(TableItem tableItem, String sqlName, long dbKey, long tableKey) {
		return tableItem.getSql(sqlName, tableItem.getDbIndex(dbKey), tableItem.getTableSuffix(tableKey));
	}

	public static String getSql(TableItem tableItem, String sqlName, long dbKey, Date tableKey) {
		return tableItem.getSql(sqlName, tableItem.getDbIndex(dbKey), tableItem.getTableSuffix(tableKey));
	}
}
