/*
 * Carries the connection pool settings and database login for one business. ConfigConverter fills
 * it from configuration strings and passes it to BizConfig's constructor next to ContextBean and
 * MetaBean. Values are stored as given, with no range or consistency checks between them.
 */
package com.weibo.api.andes.config;

/**
 * c3p0连接池配置
 */
public class C3p0Bean {

	/**
	 * 驱动类
	 */
	private String driverClass;

	/**
	 * 最小连接数
	 */
	private int minPoolSize;

	/**
	 * 最大连接数
	 */
	private int maxPoolSize;

	/**
	 * 空闲连接检测周期(秒)
	 */
	private int idleConnectionTestPeriod;

	/**
	 * 最大空闲时间(秒)
	 */
	private int maxIdleTime;

	/**
	 * 获取连接失败后是否废弃数据源
	 */
	private boolean breakAfterAcquireFailure;

	/**
	 * 获取连接重试次数
	 */
	private int acquireRetryAttempts;

	/**
	 * 获取连接重试间隔(毫秒)
	 */
	private int acquireRetryDelay;

	/**
	 * 连接最长存活时间(秒)
	 */
	private int maxConnectionAge;

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * 密码
	 */
	private String password;

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	/**
	 * ConfigConverter fills this through Integer.valueOf, so a non-numeric setting fails there
	 * with NumberFormatException before it reaches this setter.
	 */
	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getIdleConnectionTestPeriod() {
		return idleConnectionTestPeriod;
	}

	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	}

	public int getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public boolean isBreakAfterAcquireFailure() {
		return breakAfterAcquireFailure;
	}

	/**
	 * ConfigConverter parses this with Boolean.valueOf, so any text other than "true", in any
	 * letter case, becomes false.
	 */
	public void setBreakAfterAcquireFailure(boolean breakAfterAcquireFailure) {
		this.breakAfterAcquireFailure = breakAfterAcquireFailure;
	}

	public int getAcquireRetryAttempts() {
		return acquireRetryAttempts;
	}

	public void setAcquireRetryAttempts(int acquireRetryAttempts) {
		this.acquireRetryAttempts = acquireRetryAttempts;
	}

	public int getAcquireRetryDelay() {
		return acquireRetryDelay;
	}

	public void setAcquireRetryDelay(int acquireRetryDelay) {
		this.acquireRetryDelay = acquireRetryDelay;
	}

	public int getMaxConnectionAge() {
		return maxConnectionAge;
	}

	public void setMaxConnectionAge(int maxConnectionAge) {
		this.maxConnectionAge = maxConnectionAge;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is kept as plain text in the bean; only toString hides it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// Lists every field except the password, which is printed as asterisks so the bean can be
		// logged without its secret.
		return "C3p0Bean [driverClass=" + driverClass + ", minPoolSize=" + minPoolSize + ", maxPoolSize=" + maxPoolSize + ", idleConnectionTestPeriod=" + idleConnectionTestPeriod + ", maxIdleTime=" + maxIdleTime + ", breakAfterAcquireFailure=" + breakAfterAcquireFailure + ", acquireRetryAttempts=" + acquireRetryAttempts + ", acquireRetryDelay=" + acquireRetryDelay + ", maxConnectionAge=" + maxConnectionAge + ", username=" + username + ", password=***]";
	}
}
