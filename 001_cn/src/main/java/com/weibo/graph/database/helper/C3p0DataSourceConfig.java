/*
 * Describes how to configure a C3P0 connection pool for a MySQL or H2 database, and is built only
 * through the nested Builder. create() returns a Builder that starts with fixed pool defaults;
 * callers set a DriverClass and override any values, and build() copies them into an instance that
 * has only getters. The DriverClass enum supplies both the JDBC driver name and the way each
 * database's connection URL is put together from host, port and database name.
 */
package com.weibo.graph.database.helper;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * C3p0数据源的配置类
 */
public class C3p0DataSourceConfig {

	/** 默认的MySQL数据源配置 **/
	public static C3p0DataSourceConfig MySQL = create().setDriverClass(
			DriverClass.MYSQL).build();

	/** 默认的H2数据源配置 **/
	public static C3p0DataSourceConfig H2 = create().setDriverClass(
			DriverClass.H2).build();

	/**
	 * 支持的驱动类
	 */
	public enum DriverClass {
		MYSQL("com.mysql.jdbc.Driver") {
			@Override
			@Nonnull
			String getJdbcUrlPrefix() {
				return "jdbc:mysql://";
			}

			@Override
			@Nonnull
			String getJdbcUrlAdditionalParams() {
				return "?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true";
			}

			@Override
			@Nonnull
			public String getJdbcUrl(@Nonnull String host, int port,
					@Nonnull String database) {
				return this.getJdbcUrlPrefix()
						+ Preconditions.checkNotNull(host, "host") + ":"
						+ port + "/" + database
						+ this.getJdbcUrlAdditionalParams();
			}
		},
		H2("org.h2.Driver") {
			@Override
			@Nonnull
			String getJdbcUrlPrefix() {
				return "jdbc:h2:tcp://";
			}

			@Override
			@Nonnull
			String getJdbcUrlAdditionalParams() {
				return "";
			}

			@Override
			@Nonnull
			public String getJdbcUrl(@Nonnull String host, int port,
					@Nonnull String database) {
				return this.getJdbcUrlPrefix()
						+ Preconditions.checkNotNull(host, "host") + ":"
						+ port + "/~/h2/data/" + database
						+ this.getJdbcUrlAdditionalParams();
			}
		};

		/**
		 * The fully qualified JDBC driver class name, which the provider passes to the pool's
		 * setDriverClass; the constructor rejects null.
		 */
		private final String driverClass;

		private DriverClass(@Nonnull String driverClass) {
			this.driverClass = Preconditions.checkNotNull(driverClass,
					"driver class");
		}

		@Nonnull
		public String getDriverClassName() {
			return this.driverClass;
		}

		/**
		 * Each constant builds the URL as prefix + host + ":" + port + path + database +
		 * parameters, and a null host fails with a NullPointerException naming "host". The port is
		 * not checked here.
		 */
		@Nonnull
		public abstract String getJdbcUrl(@Nonnull String host, int port,
				@Nonnull String database);

		@Nonnull
		abstract String getJdbcUrlPrefix();

		@Nonnull
		abstract String getJdbcUrlAdditionalParams();
	}

	/**
	 * 建造者
	 */
	public static final class Builder implements
			cn.galvevio.api.data.dao.helper.Builder<C3p0DataSourceConfig> {

		/**
		 * This is the only required setting: build() refuses to run while it is null, and the pool
		 * settings below all have defaults.
		 */
		private DriverClass driverClass;

		private int minPoolSize;

		private int maxPoolSize;

		private int idleConnectionTestPeriod;
		
		private int maxIdleTime;

		private boolean breakAfterAcquireFailure;

		private int checkoutTimeout;

		private int acquireRetryAttempts;

		private int acquireRetryDelay;

		/**
		 * The defaults follow C3P0 units: the idle test runs every 25 seconds, idle connections
		 * are dropped after 180 seconds, a checkout waits 3000 ms, and a failed acquire is retried
		 * 30 times, 1000 ms apart, before it is given up.
		 */
		public Builder() {
			this.minPoolSize = 2;
			this.maxPoolSize = 10;
			this.idleConnectionTestPeriod = 25;
			this.maxIdleTime = 180;
			this.breakAfterAcquireFailure = false;
			this.checkoutTimeout = 3 * 1000;
			this.acquireRetryAttempts = 30;
			this.acquireRetryDelay = 1 * 1000;
		}

		@Override
		public C3p0DataSourceConfig build() {
			// Fails with a NullPointerException naming "driver class" if setDriverClass was never
			// called or was given null.
			Preconditions.checkNotNull(this.driverClass, "driver class");
			return new C3p0DataSourceConfig(this);
		}

		public Builder setDriverClass(DriverClass driverClass) {
			this.driverClass = driverClass;
			return this;
		}

		public Builder setMinPoolSize(int minPoolSize) {
			this.minPoolSize = minPoolSize;
			return this;
		}

		public Builder setMaxPoolSize(int maxPoolSize) {
			this.maxPoolSize = maxPoolSize;
			return this;
		}
		
		public Builder setMaxIdleTime(int maxIdleTime) {
			this.maxIdleTime = maxIdleTime;
			return this;
		}

		public Builder setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
			this.idleConnectionTestPeriod = idleConnectionTestPeriod;
			return this;
		}

		public Builder setBreakAfterAcquireFailure(
				boolean breakAfterAcquireFailure) {
			this.breakAfterAcquireFailure = breakAfterAcquireFailure;
			return this;
		}

		public Builder setCheckoutTimeout(int checkoutTimeout) {
			this.checkoutTimeout = checkoutTimeout;
			return this;
		}

		public Builder setAcquireRetryAttempts(int acquireRetryAttempts) {
			this.acquireRetryAttempts = acquireRetryAttempts;
			return this;
		}

		public Builder setAcquireRetryDelay(int acquireRetryDelay) {
			this.acquireRetryDelay = acquireRetryDelay;
			return this;
		}
	}

	/**
	 * 新建建造者
	 * 
	 * @return 建造者
	 */
	public static Builder create() {
		return new Builder();
	}

	private DriverClass driverClass;

	private int minPoolSize;

	private int maxPoolSize;

	private int idleConnectionTestPeriod;

	private int maxIdleTime;

	private boolean breakAfterAcquireFailure;

	private int checkoutTimeout;

	private int acquireRetryAttempts;

	private int acquireRetryDelay;

	/**
	 * The values are copied at build time, so changing or reusing the builder later does not alter
	 * configs it has already built.
	 */
	private C3p0DataSourceConfig(Builder builder) {
		this.driverClass = builder.driverClass;
		this.minPoolSize = builder.minPoolSize;
		this.maxPoolSize = builder.maxPoolSize;
		this.maxIdleTime = builder.maxIdleTime;
		this.idleConnectionTestPeriod = builder.idleConnectionTestPeriod;
		this.breakAfterAcquireFailure = builder.breakAfterAcquireFailure;
		this.checkoutTimeout = builder.checkoutTimeout;
		this.acquireRetryAttempts = builder.acquireRetryAttempts;
		this.acquireRetryDelay = builder.acquireRetryDelay;
	}

	public DriverClass getDriverClass() {
		return this.driverClass;
	}

	public int getMinPoolSize() {
		return this.minPoolSize;
	}

	public int getMaxPoolSize() {
		return this.maxPoolSize;
	}

	public int getIdleConnectionTestPeriod() {
		return this.idleConnectionTestPeriod;
	}

	public int getMaxIdleTime() {
		return this.maxIdleTime;
	}

	public boolean isBreakAfterAcquireFailure() {
		return this.breakAfterAcquireFailure;
	}

	public int getCheckoutTimeout() {
		return this.checkoutTimeout;
	}

	public int getAcquireRetryAttempts() {
		return this.acquireRetryAttempts;
	}

	public int getAcquireRetryDelay() {
		return this.acquireRetryDelay;
	}
}
