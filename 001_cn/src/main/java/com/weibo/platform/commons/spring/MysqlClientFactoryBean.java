/*
 * Builds a JdbcTemplate wired to one pooled master DataSource and zero or more pooled slave
 * DataSources. All of them are made from the url, slaveUrls, user, password and maxPoolSize set on
 * this bean before creation. doCreateInstance and doDestroyInstance are the creation and teardown
 * hooks it overrides from CacheableObjectFactoryBean, and getKeyPrefix supplies that class's
 * prefix.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * &lt;weibo:mysql&gt;：一个主库加若干从库的JdbcTemplate（读走从库，写走主库）。
 * url为主库的JDBC URL，slaveUrls为从库的JDBC URL（逗号分隔，可不设），各库使用同一个user、password。
 */
public class MysqlClientFactoryBean extends CacheableObjectFactoryBean<JdbcTemplate> {

	private static final String KEY_PREFIX = "MYSQL_CLIENT_";

	private static final String DRIVER = "com.mysql.jdbc.Driver";

	private String url;

	private String slaveUrls;

	private String user;

	private String password;

	/**
	 * Upper bound for each pool, applied to the master and to every slave alike, so N slaves allow
	 * up to 20 × (N + 1) connections by default.
	 */
	private int maxPoolSize = 20;

	@Override
	protected String getKeyPrefix() {
		return KEY_PREFIX;
	}

	@Override
	protected JdbcTemplate doCreateInstance() throws Exception {
		// Only the master URL is required; a null or blank url fails before any pool is created.
		if (StringUtils.isBlank(url)) {
			throw new IllegalArgumentException("MysqlClientFactoryBean create instance error: url is null");
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		jdbcTemplate.setDataSource(createDataSource(url));
		List<DataSource> slaves = new ArrayList<DataSource>();
		// Blank entries are skipped and the rest trimmed, so "u1, ,u2" yields two slave pools for
		// "u1" and "u2". With no slaveUrls the template gets an empty list, not null.
		if (StringUtils.isNotBlank(slaveUrls)) {
			for (String slaveUrl : slaveUrls.split(",")) {
				if (StringUtils.isNotBlank(slaveUrl)) {
					slaves.add(createDataSource(slaveUrl.trim()));
				}
			}
		}
		jdbcTemplate.setDataSourceSlaves(slaves);
		return jdbcTemplate;
	}

	/**
	 * Every pool shares the same driver, user, password and maxPoolSize, so the setters must run
	 * before creation for their values to be used.
	 */
	private DataSource createDataSource(String jdbcUrl) throws Exception {
		ComboPooledDataSource dataSource = new ComboPooledDataSource();
		dataSource.setDriverClass(DRIVER);
		dataSource.setJdbcUrl(jdbcUrl);
		dataSource.setUser(user);
		dataSource.setPassword(password);
		dataSource.setMaxPoolSize(maxPoolSize);
		return dataSource;
	}

	/**
	 * The cast holds for data sources built by createDataSource, which always makes a
	 * ComboPooledDataSource.
	 */
	@Override
	protected void doDestroyInstance(JdbcTemplate instance) throws Exception {
		((ComboPooledDataSource) instance.getDataSource(true)).close();
	}

	@Override
	public Class<?> getObjectType() {
		return JdbcTemplate.class;
	}

	/**
	 * Records url in the inherited properties with a no-op apply, besides storing it in the field
	 * that doCreateInstance reads.
	 */
	public void setUrl(String url) {
		this.properties.add(new BeanProperty<String>("url", url) {
			@Override
			public void apply(Object target) {
				//do nothing
			}
		});
		this.url = url;
	}

	public void setSlaveUrls(String slaveUrls) {
		this.properties.add(new BeanProperty<String>("slaveUrls", slaveUrls) {
			@Override
			public void apply(Object target) {
				//do nothing
			}
		});
		this.slaveUrls = slaveUrls;
	}

	public void setUser(String user) {
		this.properties.add(new BeanProperty<String>("user", user) {
			@Override
			public void apply(Object target) {
				//do nothing
			}
		});
		this.user = user;
	}

	/**
	 * Unlike url, slaveUrls and user, the password is only stored in the field and not added to
	 * properties; the same holds for maxPoolSize.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
}
