/*
 * Builds one JdbcTemplate per configured port for each business type, each with a c3p0 master pool
 * and a list of slave pools. init reads every biz type from configFacade and fills jtsMap, so
 * setConfigFacade must run before init, and init must run before any lookup. getJdbcTeplate and
 * getJdbcTemplateByDb turn a database index into a port by splitting the databases into equal
 * consecutive groups, one group per port.
 */
package com.weibo.api.andes.mysql.jdbc;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.weibo.api.andes.config.BizConfig;
import com.weibo.api.andes.config.ConfigFacade;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class BizTemplates {
	/**
	 * Maps each biz type to its templates, indexed by port position. Only init writes it. Before
	 * init has run, a lookup finds null here and indexing that null throws NullPointerException.
	 */
	private Map<String, JdbcTemplate[]> jtsMap = new ConcurrentHashMap<String, JdbcTemplate[]>();
	private ConfigFacade configFacade;
	
	public void init() {
		List<String> bizTypes = configFacade.getAllBizType();
		for(String bizType : bizTypes) {
			BizConfig bizConfig = configFacade.getConfig(bizType);
			// Entry i of masterUrl and slaveUrl is read for port i, so each array needs at least
			// this many entries.
			int portCount = bizConfig.getPorts().length;
			JdbcTemplate[] jts = new JdbcTemplate[portCount];
			for(int i = 0; i < portCount; i++) {
				JdbcTemplate template = new JdbcTemplate();
				// The master list built by getDataSource holds exactly one pool, so get(0) takes
				// it.
				template.setDataSource(getDataSource(bizConfig, true, i).get(0));
				template.setDataSourceSlaves(getDataSource(bizConfig, false, i));
				jts[i] = template;
			}
			jtsMap.put(bizType, jts);
		}
	}
	
	public JdbcTemplate getJdbcTeplate(String bizType, Object key) {
		BizConfig bizConfig = configFacade.getConfig(bizType);
		int portCount = bizConfig.getPorts().length;
		String dbSharding = bizConfig.getDbSplitStrategy();
		// Only the hash strategy is routed; any other strategy, null included, makes the method
		// return null.
		if("hash".equals(dbSharding)) {
			int dbcount = bizConfig.getDbCount();
			// key must be a Long, or the cast throws ClassCastException.
			int hash = ApiUtil.getHash4split((Long)key, dbcount);
			// dbcount/portCount is the number of databases per port. For example, 8 databases on 2
			// ports gives 4 per port, so hash 5 lands on port 5/4 = 1. With fewer databases than
			// ports the divisor is 0 and this throws ArithmeticException.
			return jtsMap.get(bizType)[hash/(dbcount/portCount)];
		}
		return null;
	}
	
	/**
	 * The template of the port that holds database dbIndex, by the same grouping as getJdbcTeplate.
	 */
	public JdbcTemplate getJdbcTemplateByDb(String bizType, int dbIndex) {
		BizConfig bizConfig = configFacade.getConfig(bizType);
		int portCount = bizConfig.getPorts().length;
		return jtsMap.get(bizType)[dbIndex / (bizConfig.getDbCount() / portCount)];
	}

	private List<DataSource> getDataSource(BizConfig bizConfig, boolean isMaster, int index) {
		List<DataSource> list = new ArrayList<DataSource>();
		if(isMaster) {
			String jdbcUrl = genMasterJdbcUrl(bizConfig, index);
			ComboPooledDataSource dataSource = genDataSource(bizConfig, jdbcUrl);
			list.add(dataSource);
		} else {
			String[] jdbcUrls = genSlaveJdbcUrl(bizConfig, index);
			for(String jdbcUrl : jdbcUrls) {
				list.add(genDataSource(bizConfig, jdbcUrl));
			}
		}
		
		return list;
	}
	
	private String[] genSlaveJdbcUrl(BizConfig bizConfig, int index) {
		// Each port has one slave URL; wrapping it in an array lets getDataSource treat slaves as
		// a list.
		String url = bizConfig.getSlaveUrl()[index];
		return new String[]{ url };
	}
	
	private String genMasterJdbcUrl(BizConfig bizConfig, int index) {
		return bizConfig.getMasterUrl()[index];
	}
	
	private ComboPooledDataSource genDataSource(BizConfig bizConfig, String jdbcUrl) {
		// Each call creates a new pool, so the master and slave of a port never share connections.
		ComboPooledDataSource dataSource = preDealDataSource(bizConfig);
		ApiLogger.info("MysqlClientFactoryBean create instance with jdbc url:" + jdbcUrl);
		dataSource.setJdbcUrl(jdbcUrl);
		return dataSource;
	}
	
	private ComboPooledDataSource preDealDataSource(BizConfig bizConfig) {
		ComboPooledDataSource dataSource = new ComboPooledDataSource();
		try {
			dataSource.setDriverClass(bizConfig.getDriverClass());
		} catch (PropertyVetoException e) {
			ApiLogger.error("getDriverClass wrong!");
		}
		dataSource.setUser(bizConfig.getUsername());
		dataSource.setPassword(bizConfig.getPassword());
		dataSource.setMinPoolSize(bizConfig.getMinPoolSize());
		dataSource.setMaxPoolSize(bizConfig.getMaxPoolSize());
		dataSource.setIdleConnectionTestPeriod(bizConfig.getIdleConnectionTestPeriod());
		dataSource.setMaxIdleTime(bizConfig.getMaxIdleTime());
		dataSource.setBreakAfterAcquireFailure(bizConfig.isBreakAfterAcquireFailure());
		dataSource.setAcquireRetryAttempts(bizConfig.getAcquireRetryAttempts());
		dataSource.setAcquireRetryDelay(bizConfig.getAcquireRetryDelay());
		dataSource.setMaxConnectionAge(bizConfig.getMaxConnectionAge());
		return dataSource;
	}

	public ConfigFacade getConfigFacade() {
		return configFacade;
	}

	public void setConfigFacade(ConfigFacade configFacade) {
		this.configFacade = configFacade;
	}
	
	
}
