package com.weibo.ca.core.daoImpl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.ca.core.dao.AuthorizeDao;

import java.sql.SQLException;
import java.util.List;

/**
 * 授权应用的密码，存在authorize表中（appkey为主键）；appkey未授权时返回null
 */
public class AuthorizeDaoImpl implements AuthorizeDao {
	private JdbcTemplate jdbcTemplate;

	private final String QUERY_PASSWORD = "SELECT password FROM authorize WHERE appkey=?";

	@Override
	public String queryPassword(long appkey) throws SQLException {
		List<String> passwords = jdbcTemplate.queryForList(QUERY_PASSWORD, new Object[] { appkey }, String.class);
		return passwords.isEmpty() ? null : passwords.get(0);
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
}
