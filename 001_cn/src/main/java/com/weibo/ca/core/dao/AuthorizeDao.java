/*
 * Fetches the password stored for an appkey from a SQL source.
 */
package com.weibo.ca.core.dao;

import java.sql.SQLException;

public interface AuthorizeDao{
	String queryPassword(long appkey) throws SQLException;
}
