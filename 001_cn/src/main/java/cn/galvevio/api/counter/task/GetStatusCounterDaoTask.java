/*
 * Runs one SQL query on a JdbcTemplate as a Callable and collects each row's "id" and "count"
 * columns into a map from id to count. A failure is logged and rethrown as
 * StatusCounterDaoException with the SQL text attached.
 */
package cn.galvevio.api.counter.task;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.StatusCounterDaoException;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.jdbc.core.RowMapper;

public class GetStatusCounterDaoTask implements Callable<Map<Long, Integer>> {
	
	private JdbcTemplate jdbcTemplate;
	private String sql;
	
	public GetStatusCounterDaoTask(JdbcTemplate jdbcTemplate, String sql) {
		this.jdbcTemplate = jdbcTemplate;
		this.sql = sql;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, Integer> call() throws Exception {
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		try {
			jdbcTemplate.query(sql, new RowMapper() {

				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					int count = rs.getInt("count");
					long id = rs.getLong("id");
					map.put(id, count);
					return null;
				}
			});
		} catch (Exception e) {
			ApiLogger.error("GetStatusCounterDaoTask error sql: " + sql, e);
			throw new StatusCounterDaoException("GetStatusCounterDaoTask sql: " + sql, e);
		}
		return map;
	}
}
