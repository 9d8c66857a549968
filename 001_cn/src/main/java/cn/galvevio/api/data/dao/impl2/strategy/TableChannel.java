package cn.galvevio.api.data.dao.impl2.strategy;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

/**
 * 一次访问的通道：某张表所在库的 JdbcTemplate，以及已换好库名、表名的 sql。
 * 两个通道的 template 和 sql 都相同时相等，BaseDaoImpl.aggregationIds 据此把同表的 id 归到一起。
 */
public class TableChannel {

	private final JdbcTemplate jdbcTemplate;
	private final String sql;

	public TableChannel(JdbcTemplate jdbcTemplate, String sql) {
		this.jdbcTemplate = jdbcTemplate;
		this.sql = sql;
	}

	/**
	 * Null when no template is configured for the database.
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * Null when the table has no statement of the asked name.
	 */
	public String getSql() {
		return sql;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TableChannel)) {
			return false;
		}
		TableChannel other = (TableChannel) obj;
		return jdbcTemplate == other.jdbcTemplate && (sql == null ? other.sql == null : sql.equals(other.sql));
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(jdbcTemplate) + (sql == null ? 0 : sql.hashCode());
	}

	@Override
	public String toString() {
		return "TableChannel[" + sql + "]";
	}
}
