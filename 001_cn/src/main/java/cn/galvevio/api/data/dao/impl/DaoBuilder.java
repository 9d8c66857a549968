/*
 * Collects the settings a concrete builder needs to create a DAO: database name, table name, a
 * non-empty list of JdbcTemplate instances and a strategy config. Each setter rejects null at once
 * through Guava Preconditions and returns the builder for chaining. build() is left to subclasses,
 * which read the values through the getters; a getter returns null until its setter has run.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.google.common.base.Preconditions;

import java.util.List;

public abstract class DaoBuilder<DAO> {
	
	private String dbName;
	
	private String tableName;
	
	private List<JdbcTemplate> jdbcTemplates;
	
	private DaoStrategyConfig daoStrategyConfig;
	
	public String getDbName() {
		return dbName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public List<JdbcTemplate> getJdbcTemplates() {
		return jdbcTemplates;
	}
	
	public DaoStrategyConfig getDaoStrategyConfig() {
		return daoStrategyConfig;
	}
	
	public abstract DAO build();
	
	public DaoBuilder setDBName(final String dbName) {
		this.dbName = Preconditions.checkNotNull(dbName, "DB name");
		return this;
	}
	
	public DaoBuilder setTableName(final String tableName) {
		this.tableName = Preconditions.checkNotNull(tableName, "Table name");
		return this;
	}
	
	public DaoBuilder setJdbcTemplates(final List<JdbcTemplate> jdbcTemplates) { 
		// A null list throws NullPointerException here. An empty list is stored first and then
		// rejected with IllegalArgumentException.
		this.jdbcTemplates = Preconditions.checkNotNull(jdbcTemplates, "JDBC templates");
		
		Preconditions.checkArgument(!this.jdbcTemplates.isEmpty(), "JDBC templates must not be empty");
		
		return this;
	}
	
	public DaoBuilder setDaoStrategyConfig(final DaoStrategyConfig daoStrategyConfig) {
		this.daoStrategyConfig = Preconditions.checkNotNull(daoStrategyConfig, "DAO strategy configuration");
		return this;
	}
}
