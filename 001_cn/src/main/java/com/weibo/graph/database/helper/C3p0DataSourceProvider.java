/*
 * Turns connection details and a C3p0DataSourceConfig into a configured ComboPooledDataSource. The
 * single static method validates its arguments, sets the driver class and the driver-specific JDBC
 * URL, copies every pool setting from the config, and returns the pool; closing it is left to the
 * caller.
 */
package com.weibo.graph.database.helper;

import com.google.common.base.Preconditions;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;

import javax.annotation.Nonnull;

/**
 * C3P0 数据源提供者
 */
public class C3p0DataSourceProvider {

	/**
	 * 生成C3P0数据源
	 * 
	 * @param host
	 *            数据库主机名
	 * @param port
	 *            端口号，必须 > 0
	 * @param database
	 *            数据库名
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param c3p0DataSourceConfig
	 *            配置
	 * @return 数据源对象
	 */
	public static ComboPooledDataSource provide(@Nonnull String host, int port,
			@Nonnull String database, @Nonnull String user,
			@Nonnull String password,
			@Nonnull C3p0DataSourceConfig c3p0DataSourceConfig) {
		Preconditions.checkNotNull(host, "host");
		// Zero or a negative port fails here with IllegalArgumentException, before any pool object
		// is created.
		Preconditions.checkArgument(port > 0, "port > 0");
		Preconditions.checkNotNull(database, "database");
		Preconditions.checkNotNull(user, "user");
		Preconditions.checkNotNull(password, "password");
		Preconditions.checkNotNull(c3p0DataSourceConfig,
				"c3p0 dataSource config");
		ComboPooledDataSource pooledDataSource = new ComboPooledDataSource();
		try {
			// The config's DriverClass decides both the driver class name and, in the next
			// statement, the URL format.
			pooledDataSource.setDriverClass(c3p0DataSourceConfig
					.getDriverClass().getDriverClassName());
		} catch (PropertyVetoException ignored) {
		}
		// The URL is built by the enum constant, so MySQL and H2 differ only in this string; see
		// C3p0DataSourceConfig.DriverClass.
		pooledDataSource.setJdbcUrl(c3p0DataSourceConfig.getDriverClass()
				.getJdbcUrl(host, port, database));
		pooledDataSource.setUser(user);
		pooledDataSource.setPassword(password);
		// Each of the remaining setters takes the value from the config one to one, so the
		// config's units (seconds for the idle settings, milliseconds for checkout timeout and
		// retry delay) become the pool's units.
		pooledDataSource.setMinPoolSize(c3p0DataSourceConfig.getMinPoolSize());
		pooledDataSource.setMaxPoolSize(c3p0DataSourceConfig.getMaxPoolSize());
		pooledDataSource.setMaxIdleTime(c3p0DataSourceConfig.getMaxIdleTime());
		pooledDataSource
				.setIdleConnectionTestPeriod(c3p0DataSourceConfig
						.getIdleConnectionTestPeriod());
		pooledDataSource
				.setBreakAfterAcquireFailure(c3p0DataSourceConfig
						.isBreakAfterAcquireFailure());
		pooledDataSource.setCheckoutTimeout(c3p0DataSourceConfig
				.getCheckoutTimeout());
		pooledDataSource.setAcquireRetryAttempts(c3p0DataSourceConfig
				.getAcquireRetryAttempts());
		pooledDataSource.setAcquireRetryDelay(c3p0DataSourceConfig
				.getAcquireRetryDelay());
		return pooledDataSource;
	}
}
