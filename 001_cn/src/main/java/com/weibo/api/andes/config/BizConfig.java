package com.weibo.api.andes.config;

/**
 * 数据库、分页配置信息实体类
 */
public class BizConfig {
	// 数据库、分页配置信息实体类
	private ContextBean contextBean;

	// 表结构元数据信息实体类
	private MetaBean metaBean;

	// c3p0配置信息实体类
	private C3p0Bean c3p0Bean;

	/**
	 * All three beans are held by reference and never copied, so the setters on this class write
	 * straight into the shared ContextBean, MetaBean and C3p0Bean instances.
	 */
	public BizConfig(ContextBean contextBean, MetaBean metaBean,
			C3p0Bean c3p0Bean) {
		this.contextBean = contextBean;
		this.metaBean = metaBean;
		this.c3p0Bean = c3p0Bean;
	}

	/**
	 * get driver class
	 * 
	 * @return
	 */
	public String getDriverClass() {
		// Every connection-pool accessor delegates to c3p0Bean, so a null c3p0Bean makes any of
		// these calls throw NullPointerException.
		return c3p0Bean.getDriverClass();
	}

	public void setDriverClass(String driverClass) {
		c3p0Bean.setDriverClass(driverClass);
	}

	public int getMinPoolSize() {
		return c3p0Bean.getMinPoolSize();
	}

	public void setMinPoolSize(int minPoolSize) {
		c3p0Bean.setMinPoolSize(minPoolSize);
	}

	public int getMaxPoolSize() {
		return c3p0Bean.getMaxPoolSize();
	}

	public void setMaxPoolSize(int maxPoolSize) {
		c3p0Bean.setMaxPoolSize(maxPoolSize);
	}

	public int getIdleConnectionTestPeriod() {
		return c3p0Bean.getIdleConnectionTestPeriod();
	}

	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		c3p0Bean.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
	}

	public int getMaxIdleTime() {
		return c3p0Bean.getMaxIdleTime();
	}

	public void setMaxIdleTime(int maxIdleTime) {
		c3p0Bean.setMaxIdleTime(maxIdleTime);
	}

	public boolean isBreakAfterAcquireFailure() {
		return c3p0Bean.isBreakAfterAcquireFailure();
	}

	public void setBreakAfterAcquireFailure(boolean breakAfterAcquireFailure) {
		c3p0Bean.setBreakAfterAcquireFailure(breakAfterAcquireFailure);
	}

	public int getAcquireRetryAttempts() {
		return c3p0Bean.getAcquireRetryAttempts();
	}

	public void setAcquireRetryAttempts(int acquireRetryAttempts) {
		c3p0Bean.setAcquireRetryAttempts(acquireRetryAttempts);
	}

	public int getAcquireRetryDelay() {
		return c3p0Bean.getAcquireRetryDelay();
	}

	public void setAcquireRetryDelay(int acquireRetryDelay) {
		c3p0Bean.setAcquireRetryDelay(acquireRetryDelay);
	}

	public int getMaxConnectionAge() {
		return c3p0Bean.getMaxConnectionAge();
	}

	public void setMaxConnectionAge(int maxConnectionAge) {
		c3p0Bean.setMaxConnectionAge(maxConnectionAge);
	}

	public String getUsername() {
		return c3p0Bean.getUsername();
	}

	public void setUsername(String username) {
		c3p0Bean.setUsername(username);
	}

	public String getPassword() {
		return c3p0Bean.getPassword();
	}

	public void setPassword(String password) {
		c3p0Bean.setPassword(password);
	}

	/**
	 * Table-metadata accessors delegate to metaBean; arrays are returned as the same instances, so
	 * a caller that mutates them changes the stored config.
	 */
	public String[] getPrimary() {
		return metaBean.getPrimary();
	}

	public void setPrimary(String[] primary) {
		metaBean.setPrimary(primary);
	}

	/**
	 * Each inner array is one index group, split from the ";"-separated "index" value and then on
	 * ",", e.g. "a,b;c" gives {{"a","b"},{"c"}}.
	 */
	public String[][] getIndex() {
		return metaBean.getIndex();
	}

	public void setIndex(String[][] index) {
		metaBean.setIndex(index);
	}

	public int getTableCount() {
		return metaBean.getTableCount();
	}

	public void setTableCount(int tableCount) {
		metaBean.setTableCount(tableCount);
	}

	public int getDbCount() {
		return metaBean.getDbCount();
	}

	public void setDbCount(int dbCount) {
		metaBean.setDbCount(dbCount);
	}

	public ContextBean getContextBean() {
		return contextBean;
	}

	public void setContextBean(ContextBean contextBean) {
		this.contextBean = contextBean;
	}

	public MetaBean getMetaBean() {
		return metaBean;
	}

	public void setMetaBean(MetaBean metaBean) {
		this.metaBean = metaBean;
	}

	public C3p0Bean getC3p0Bean() {
		return c3p0Bean;
	}

	public void setC3p0Bean(C3p0Bean c3p0Bean) {
		this.c3p0Bean = c3p0Bean;
	}

	/**
	 * Holds the param names joined with ",", built in the order of getParamNames(), not
	 * getFieldsName().
	 */
	public String getFieldsString() {
		return metaBean.getFieldsString();
	}

	/**
	 * @return the type
	 */
	public String getType() {
		// Routing and URL accessors delegate to contextBean, so they need a non-null contextBean.
		return contextBean.getType();
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		contextBean.setType(type);
	}

	/**
	 * @return the keyField
	 */
	public String getKeyField() {
		return contextBean.getKeyField();
	}

	/**
	 * @param keyField
	 *            the keyField to set
	 */
	public void setKeyField(String keyField) {
		contextBean.setKeyField(keyField);
	}

	/**
	 * @return the idField
	 */
	public String getIdField() {
		return contextBean.getIdField();
	}

	/**
	 * @param idField
	 *            the idField to set
	 */
	public void setIdField(String idField) {
		contextBean.setIdField(idField);
	}

	/**
	 * @return the dbSplitField
	 */
	public String getDbSplitField() {
		return contextBean.getDbSplitField();
	}

	/**
	 * @param dbSplitField
	 *            the dbSplitField to set
	 */
	public void setDbSplitField(String dbSplitField) {
		contextBean.setDbSplitField(dbSplitField);
	}

	/**
	 * @return the tableSplitField
	 */
	public String getTableSplitField() {
		return contextBean.getTableSplitField();
	}

	/**
	 * @param tableSplitField
	 *            the tableSplitField to set
	 */
	public void setTableSplitField(String tableSplitField) {
		contextBean.setTableSplitField(tableSplitField);
	}

	/**
	 * @return the fieldsName
	 */
	public String[] getFieldsName() {
		return metaBean.getFieldsName();
	}

	/**
	 * @param fieldsName
	 *            the fieldsName to set
	 */
	public void setFieldsName(String[] fieldsName) {
		metaBean.setFieldsName(fieldsName);
	}

	/**
	 * @return the fieldsType
	 */
	public String[] getFieldsType() {
		return metaBean.getFieldsType();
	}

	/**
	 * @param fieldsType
	 *            the fieldsType to set
	 */
	public void setFieldsType(String[] fieldsType) {
		metaBean.setFieldsType(fieldsType);
	}

	/**
	 * @return the ports
	 */
	public String[] getPorts() {
		// Ports, master URLs and slave URLs are filled with the same length by the loader, one
		// entry per port position.
		return contextBean.getPorts();
	}

	/**
	 * @param ports
	 *            the ports to set
	 */
	public void setPorts(String[] ports) {
		contextBean.setPorts(ports);
	}

	/**
	 * @return the dbPrefix
	 */
	public String getDbPrefix() {
		return contextBean.getDbPrefix();
	}

	/**
	 * @param dbPrefix
	 *            the dbPrefix to set
	 */
	public void setDbPrefix(String dbPrefix) {
		contextBean.setDbPrefix(dbPrefix);
	}

	/**
	 * @return the tableNamePrefix
	 */
	public String getTableNamePrefix() {
		return contextBean.getTableNamePrefix();
	}

	/**
	 * @param tableNamePrefix
	 *            the tableNamePrefix to set
	 */
	public void setTableNamePrefix(String tableNamePrefix) {
		contextBean.setTableNamePrefix(tableNamePrefix);
	}

	/**
	 * @return the masterUrl
	 */
	public String[] getMasterUrl() {
		// Each entry is already a full JDBC URL with its prefix and query suffix, not a bare host.
		return contextBean.getMasterUrl();
	}

	/**
	 * @param masterUrl
	 *            the masterUrl to set
	 */
	public void setMasterUrl(String[] masterUrl) {
		contextBean.setMasterUrl(masterUrl);
	}

	/**
	 * @return the slaveUrl
	 */
	public String[] getSlaveUrl() {
		return contextBean.getSlaveUrl();
	}

	/**
	 * @param slaveUrl
	 *            the slaveUrl to set
	 */
	public void setSlaveUrl(String[] slaveUrl) {
		contextBean.setSlaveUrl(slaveUrl);
	}

	/**
	 * @return the dbSplitStrategy
	 */
	public String getDbSplitStrategy() {
		return contextBean.getDbSplitStrategy();
	}

	/**
	 * @param dbSplitStrategy
	 *            the dbSplitStrategy to set
	 */
	public void setDbSplitStrategy(String dbSplitStrategy) {
		contextBean.setDbSplitStrategy(dbSplitStrategy);
	}

	/**
	 * @return the tableSplitStrategy
	 */
	public String getTableSplitStrategy() {
		return contextBean.getTableSplitStrategy();
	}

	/**
	 * @param tableSplitStrategy
	 *            the tableSplitStrategy to set
	 */
	public void setTableSplitStrategy(String tableSplitStrategy) {
		contextBean.setTableSplitStrategy(tableSplitStrategy);
	}

	/**
	 * @return the paramNames
	 */
	public String[] getParamNames() {
		// Same names as getFieldsName() but reordered so the first field comes first and idField
		// second.
		return metaBean.getParamNames();
	}

	/**
	 * @param paramNames
	 *            the paramNames to set
	 */
	public void setParamNames(String[] paramNames) {
		metaBean.setParamNames(paramNames);
	}

	/**
	 * @return the paramTypes
	 */
	public String[] getParamTypes() {
		// Types line up index by index with getParamNames(); there is no setter here, so only
		// MetaBean can change them.
		return metaBean.getParamTypes();
	}

	/**
	 * @return the minRange
	 */
	public String getMinRange() {
		// Kept as the raw configured string; no number parsing is done here.
		return contextBean.getMinRange();
	}

	/**
	 * @return the maxRange
	 */
	public String getMaxRange() {
		return contextBean.getMaxRange();
	}

	/**
	 * Calls toString on all three beans, so it throws NullPointerException if any of them is null.
	 */
	@Override
	public String toString() {
		// The label reads "BasicConfig" rather than the class name, so log searches must use that
		// text.
		return "BasicConfig [contextBean=" + contextBean.toString()
				+ ", metaBean=" + metaBean.toString() + ", c3p0Bean="
				+ c3p0Bean.toString() + "]";
	}

}
