/*
 * Builds a c3p0 pooled DataSource from a JDBC URL and credentials, with fixed pool sizing and
 * retry settings.
 */
package com.weibo.api.auth.util;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

public class DataSourceUtils {

	public static DataSource createDataSource(String url, String user, String password) {
		return createDataSource(url, null, user, password);
	}

	public static DataSource createDataSource(String url, String driver, String user, String password) {
		if (StringUtils.isBlank(url)) {
			// The URL must be non-blank. The user and password may be empty strings, but not null.
			throw new IllegalArgumentException("miss datasource property jdbcUrl");
		}
		if (user == null || password == null) {
			throw new IllegalArgumentException("miss datasource property user or password");
		}
		if (StringUtils.isBlank(driver)) {
			// A blank driver falls back to the MySQL JDBC driver class.
			driver = "com.mysql.jdbc.Driver";
		}
		try {
			ComboPooledDataSource dataSource = new ComboPooledDataSource();
			dataSource.setUser(user);
			dataSource.setPassword(password);
			dataSource.setDriverClass(driver);
			dataSource.setJdbcUrl(url);
			// The pool holds 3 to 50 connections. Idle ones are tested every 25 s and dropped
			// after 300 s. A checkout waits at most 6000 ms.
			dataSource.setMinPoolSize(3);
			dataSource.setMaxPoolSize(50);
			dataSource.setIdleConnectionTestPeriod(25);
			dataSource.setMaxIdleTime(300);
			// With false, the pool stays usable after a failed acquisition round of 30 attempts
			// spaced 1000 ms apart.
			dataSource.setBreakAfterAcquireFailure(false);
			dataSource.setCheckoutTimeout(6000);
			dataSource.setAcquireRetryAttempts(30);
			dataSource.setAcquireRetryDelay(1000);
			return dataSource;
		} catch (Exception e) {
			// Checked exceptions from configuring the pool, such as from setDriverClass, are
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
