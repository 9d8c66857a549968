package cn.galvevio.api.data.dao.impl2.strategy;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.Date;
import java.util.Map;

/**
 * 一个表别名的配置（见 table-container.properties）：库名、分库数与分库方式、分表方式、各库的
 * JdbcTemplate，以及各语句名对应的 sql。sql 中的 $db$ 换成库名，$tsf$ 换成表后缀。
 * <p>
 * 库序号由第一个 key 算出：hash 为 crc32(key) % dbCount（与 DaoUtil.getShardDbHash 同算法），
 * mod 为 key % dbCount。表后缀由第二个 key 算出：hash 分表为 crc32(key) % tableCount 的两位十六进制
 * （与 DaoUtil.getShardDbTblHash 同算法）；month 分表为所在月 yyyyMM，key 为 id 时取 id 中的时间；
 * 不分表时没有后缀。
 */
public class TableItem {

	public enum DbRoute {
		hash, mod
	}

	public enum Split {
		none, hash, month
	}

	private final String alias;
	private final String dbName;
	private final int dbCount;
	private final DbRoute dbRoute;
	private final Split split;
	private final int tableCount;
	private final Map<Integer, JdbcTemplate> jdbcTemplates;
	private final Map<String, String> sqls;

	/**
	 * @param dbName 库名，其中的 {db} 换成库序号，如 status_{db}
	 * @param jdbcTemplates 库序号 -> JdbcTemplate
	 * @param sqls 语句名 -> sql
	 */
	public TableItem(String alias, String dbName, int dbCount, DbRoute dbRoute, Split split, int tableCount,
			Map<Integer, JdbcTemplate> jdbcTemplates, Map<String, String> sqls) {
		if (dbCount < 1) {
			throw new IllegalArgumentException("dbCount must be at least 1, alias=" + alias);
		}
		if (split == Split.hash && tableCount < 1) {
			throw new IllegalArgumentException("tableCount must be at least 1 for a hash split, alias=" + alias);
		}
		this.alias = alias;
		this.dbName = dbName;
		this.dbCount = dbCount;
		this.dbRoute = dbRoute;
		this.split = split;
		this.tableCount = tableCount;
		this.jdbcTemplates = jdbcTemplates;
		this.sqls = sqls;
	}

	public int getDbIndex(long key) {
		if (dbCount == 1) {
			return 0;
		}
		if (dbRoute == DbRoute.mod) {
			return (int) Math.abs(key % dbCount);
		}
		return ApiUtil.getHash4split(key, dbCount);
	}

	public String getDbName(int dbIndex) {
		return dbName.replace("{db}", String.valueOf(dbIndex));
	}

	/**
	 * Null when no template is configured for the database.
	 */
	public JdbcTemplate getJdbcTemplate(int dbIndex) {
		return jdbcTemplates.get(dbIndex);
	}

	public String getTableSuffix(long key) {
		switch (split) {
		case hash:
			return ApiUtil.getAttentionHash(key, tableCount);
		case month:
			return DaoUtil.getMonthTableSuffix(UuidHelper.getDateFromId(key));
		default:
			return "";
		}
	}

	public String getTableSuffix(Date date) {
		switch (split) {
		case month:
			return DaoUtil.getMonthTableSuffix(date);
		case hash:
			throw new IllegalArgumentException("table " + alias + " is split by hash, not by date");
		default:
			return "";
		}
	}

	/**
	 * The statement with the database name and table suffix filled in; null, with a warning, when
	 * the table has no statement of that name.
	 */
	public String getSql(String sqlName, int dbIndex, String tableSuffix) {
		String sql = sqls.get(sqlName);
		if (sql == null) {
			ApiLogger.warn("TableItem: no sql " + sqlName + " for table " + alias);
			return null;
		}
		return sql.replace("$db$", getDbName(dbIndex)).replace("$tsf$", tableSuffix);
	}
}
