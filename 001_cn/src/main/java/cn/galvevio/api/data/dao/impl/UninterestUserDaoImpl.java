/*
 * Looks up one uuid string stored for a user in the user_unlike table, through a JdbcTemplate
 * given by setter. It returns "," when the user has no row.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.UninterestUserDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowCallbackHandler;

public class UninterestUserDaoImpl implements UninterestUserDao {

	private static final String SELECT_UNINTEREST = "select `uuid` from user_unlike where uid=? LIMIT 1";
	/**
	 * Assigned only by the setter, so it must be set before getUninterestUser runs, or the query
	 * call throws NullPointerException.
	 */
	private JdbcTemplate jdbcTemplateUninterestUser;

	/**
	 * @param jdbcTemplateUninterestUser
	 *            the jdbcTemplateUninterestUser to set
	 */
	public void setJdbcTemplateUninterestUser(
			JdbcTemplate jdbcTemplateUninterestUser) {
		this.jdbcTemplateUninterestUser = jdbcTemplateUninterestUser;
	}

	@Override
	public String getUninterestUser(long fromId) {
		final List<String> ret = new ArrayList<String>();
		// LIMIT 1 means the handler adds at most one value to ret.
		jdbcTemplateUninterestUser.query(SELECT_UNINTEREST,
				new Long[] { fromId }, new RowCallbackHandler() {
					@Override
					public void processRow(ResultSet paramResultSet)
							throws SQLException {
						ret.add(paramResultSet.getString("uuid"));
					}
				});

		// No matching row yields ",", not null or an empty string.
		String result = ret.size() > 0 ? ret.get(0) : ",";
		return result;
	}
}
