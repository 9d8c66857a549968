package com.weibo.api.andes.config;

import java.util.Arrays;

/**
 * Plain holder for routing and connection settings; setters keep arrays by reference.
 */
public class ContextBean {

	/**
	 * type
	 */
	private String type;
	/**
	 * 主键名
	 */
	private String keyField;
	/**
	 * 作为唯一ID的字段名
	 */
	private String idField;
	/**
	 * 用于库拆分字段名
	 */
	private String dbSplitField;
	/**
	 * 库拆分策略
	 */
	private String dbSplitStrategy;
	/**
	 * 库名前缀
	 */
	private String dbPrefix;
	/**
	 * 用于表拆分字段名
	 */
	private String tableSplitField;
	/**
	 * 表拆分策略
	 */
	private String tableSplitStrategy;
	/**
	 * 表名前缀
	 */
	private String tableNamePrefix;
	/**
	 * 表名后缀
	 */
	private String tableNamePostfix;
	/**
	 * ports
	 */
	private String[] ports;
	/**
	 * master url
	 */
	private String[] masterUrl;
	/**
	 * slave url
	 */
	private String[] slaveUrl;
	/**
	 * min page range
	 */
	private String minRange;
	/**
	 * max page range
	 */
	private String maxRange;

	/**
	 * get
	 * 
	 * @return the type
	 */
	public String getType() {
		// Filled from the "type" value without a toString call, so it may be null here, unlike the
		// other fields.
		return type;
	}

	/**
	 * set
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * get 获取value的主键名
	 * 
	 * @return
	 */
	public String getKeyField() {
		return this.keyField;
	}

	/**
	 * 设置主键名
	 * 
	 * @param keyField
	 */
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}

	/**
	 * get 获取作为唯一ID的字段名
	 * 
	 * @return
	 */
	public String getIdField() {
		return this.idField;
	}

	/**
	 * 设置作为唯一ID的字段名
	 * 
	 * @param idField
	 */
	public void setIdField(String idField) {
		this.idField = idField;
	}

	/**
	 * get 获取用于库拆分字段名
	 * 
	 * @return
	 */
	public String getDbSplitField() {
		return this.dbSplitField;
	}

	/**
	 * 设置用于库拆分字段名
	 * 
	 * @param dbSplitField
	 */
	public void setDbSplitField(String dbSplitField) {
		this.dbSplitField = dbSplitField;
	}

	/**
	 * get 获取库拆分策略
	 * 
	 * @return
	 */
	public String getDbSplitStrategy() {
		return this.dbSplitStrategy;
	}

	/**
	 * 设置库拆分策略
	 * 
	 * @param dbSplitStrategy
	 */
	public void setDbSplitStrategy(String dbSplitStrategy) {
		this.dbSplitStrategy = dbSplitStrategy;
	}

	/**
	 * get 获取库名前缀
	 * 
	 * @return
	 */
	public String getDbPrefix() {
		// Loaded from the "dbNamePrefix" config key, not "dbPrefix".
		return this.dbPrefix;
	}

	/**
	 * 设置库名前缀
	 * 
	 * @param dbPrefix
	 */
	public void setDbPrefix(String dbPrefix) {
		this.dbPrefix = dbPrefix;
	}

	/**
	 * get 获取用于表拆分字段名
	 * 
	 * @return
	 */
	public String getTableSplitField() {
		return this.tableSplitField;
	}

	/**
	 * 设置用于表拆分字段名
	 * 
	 * @param tableSplitField
	 */
	public void setTableSplitField(String tableSplitField) {
		this.tableSplitField = tableSplitField;
	}

	/**
	 * get 获取表拆分策略
	 * 
	 * @return
	 */
	public String getTableSplitStrategy() {
		return this.tableSplitStrategy;
	}

	/**
	 * 设置表拆分策略
	 * 
	 * @param tableSplitStrategy
	 */
	public void setTableSplitStrategy(String tableSplitStrategy) {
		this.tableSplitStrategy = tableSplitStrategy;
	}

	/**
	 * get 获取表名前缀
	 * 
	 * @return
	 */
	public String getTableNamePrefix() {
		return this.tableNamePrefix;
	}

	/**
	 * 设置表名前缀
	 * 
	 * @param tableNamePrefix
	 */
	public void setTableNamePrefix(String tableNamePrefix) {
		this.tableNamePrefix = tableNamePrefix;
	}

	/**
	 * get 获取表名后缀
	 * 
	 * @return
	 */
	public String getTableNamePostfix() {
		// The loader never sets this field, so it stays null unless someone calls the setter.
		return this.tableNamePostfix;
	}

	/**
	 * 设置表名后缀
	 * 
	 * @param tableNamePostfix
	 */
	public void setTableNamePostfix(String tableNamePostfix) {
		this.tableNamePostfix = tableNamePostfix;
	}

	/**
	 * @return the ports
	 */
	public String[] getPorts() {
		// Each port position lines up with the same position in masterUrl and slaveUrl.
		return ports;
	}

	/**
	 * @param ports
	 *            the ports to set
	 */
	public void setPorts(String[] ports) {
		this.ports = ports;
	}

	/**
	 * @return the masterUrl
	 */
	public String[] getMasterUrl() {
		return masterUrl;
	}

	/**
	 * @param masterUrl
	 *            the masterUrl to set
	 */
	public void setMasterUrl(String[] masterUrl) {
		this.masterUrl = masterUrl;
	}

	/**
	 * @return the slaveUrl
	 */
	public String[] getSlaveUrl() {
		return slaveUrl;
	}

	/**
	 * @param slaveUrl
	 *            the slaveUrl to set
	 */
	public void setSlaveUrl(String[] slaveUrl) {
		this.slaveUrl = slaveUrl;
	}

	/**
	 * 
	 * @return the minRange
	 */
	public String getMinRange() {
		// Stored as a string; any number parsing is left to the caller.
		return minRange;
	}

	/**
	 * 
	 * @param minRange
	 *            the minRange to set
	 */
	public void setMinRange(String minRange) {
		this.minRange = minRange;
	}

	/**
	 * 
	 * @return the maxRange
	 */
	public String getMaxRange() {
		return maxRange;
	}

	/**
	 * 
	 * @param maxRange
	 *            the maxRange to set
	 */
	public void setMaxRange(String maxRange) {
		this.maxRange = maxRange;
	}

	/**
	 * Arrays go through Arrays.toString so their contents are printed; a null array prints as
	 * "null".
	 */
	@Override
	public String toString() {
		// The password lives in C3p0Bean, so it does not show up in this output.
		return "ContextBean [type=" + type + ", keyField=" + keyField
				+ ", idField=" + idField + ", dbSplitField=" + dbSplitField
				+ ", dbSplitStrategy=" + dbSplitStrategy + ", dbPrefix="
				+ dbPrefix + ", tableSplitField=" + tableSplitField
				+ ", tableSplitStrategy=" + tableSplitStrategy
				+ ", tableNamePrefix=" + tableNamePrefix + ", tableNamePostfix="
				+ tableNamePostfix + ", ports=" + Arrays.toString(ports)
				+ ", masterUrl=" + Arrays.toString(masterUrl) + ", slaveUrl="
				+ Arrays.toString(slaveUrl) + ", minRange=" + minRange
				+ ", maxRange=" + maxRange + "]";
	}
}
