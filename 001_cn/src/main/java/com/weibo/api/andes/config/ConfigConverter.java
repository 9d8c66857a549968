/*
 * Turns one flat string map of settings into a BizConfig made of connection, pool and table-layout
 * parts. convert runs the key check first, then builds the three beans in turn. Each builder reads
 * required keys with get(...).toString(), so a missing key other than "type" ends in
 * NullPointerException. createMetaBean also fixes the parameter order used later: the first field,
 * then the id field, then the remaining fields.
 */
package com.weibo.api.andes.config;

import java.util.Map;

/**
 * 配置键值(配置服务的一个group，或本机设置)到BizConfig的转换，VintageConfigManager与SettingsConfigManager共用。
 */
class ConfigConverter {

	/**
	 * url前缀
	 */
	static final String urlPrefix = "jdbc:mysql://";

	/**
	 * url后缀
	 */
	static final String urlPostfix = "/?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true";

	/**
	 * Field分隔符
	 */
	private static final String FIELDS_SEPARATE = ",";

	/**
	 * index组分隔符
	 */
	private static final String INDEXGROUP_SEPARATE = ";";

	/**
	 * 配置信息转换，置入ConfigMap中
	 * 
	 * @param stringMap
	 */
	static BizConfig convert(Map<String, String> stringMap, String groupId,
			String idc) throws ConfigKvException {
		ConfigCheck configCheck = new ConfigCheck();

		// The key check runs before any value is parsed.
		configCheck.checkConfigKey(stringMap, groupId);

		ContextBean contextConfig = new ContextBean();
		C3p0Bean c3p0Config = new C3p0Bean();
		MetaBean metaConfig = new MetaBean();

		contextConfig = createContextBean(stringMap, idc);
		c3p0Config = createC3p0Bean(stringMap);
		metaConfig = createMetaBean(stringMap);

		return new BizConfig(contextConfig, metaConfig, c3p0Config);
	}

	/**
	 * 元表的配置信息
	 * 
	 * @param serviceConfig
	 * @return
	 */
	private static MetaBean createMetaBean(Map<String, String> serviceConfig) {
		MetaBean metaBean = new MetaBean();

		// Index groups are separated by ";" and the fields inside a group by ",", so "a;b,c" gives
		// [[a], [b, c]].
		String[] indexGroup = serviceConfig.get("index").toString()
				.split(INDEXGROUP_SEPARATE);
		String[][] index = new String[indexGroup.length][];
		for (int i = 0; i < indexGroup.length; i++) {
			index[i] = indexGroup[i].split(FIELDS_SEPARATE);
		}
		metaBean.setIndex(index);

		metaBean.setPrimary(serviceConfig.get("primary").toString()
				.split(FIELDS_SEPARATE));

		String[] fieldNames = serviceConfig.get("fieldsName").toString()
				.split(FIELDS_SEPARATE);
		metaBean.setFieldsName(fieldNames);

		String[] fieldTypes = serviceConfig.get("fieldsType").toString()
				.split(FIELDS_SEPARATE);
		metaBean.setFieldsType(fieldTypes);

		// Integer.valueOf throws NumberFormatException on a non-numeric count, and nothing here
		// catches it.
		metaBean.setTableCount(Integer.valueOf(serviceConfig.get("tableCount")
				.toString()));
		metaBean.setDbCount(Integer.valueOf(serviceConfig.get("dbCount")
				.toString()));

		String idField = serviceConfig.get("idField").toString();
		int len = fieldNames.length;
		String[] paramNames = new String[len];
		String[] paramTypes = new String[len];

		int idIndex;
		// Leaves idIndex at the id field's position. An idField that is not in fieldNames leaves
		// it at len, and the read of fieldTypes[idIndex] below then throws
		// ArrayIndexOutOfBoundsException.
		for (idIndex = 0; idIndex < len; idIndex++) {
			if (idField.equals(fieldNames[idIndex])) {
				break;
			}
		}
		// Needs at least two field names, because slots 0 and 1 are always written.
		paramNames[0] = fieldNames[0];
		paramNames[1] = idField;

		paramTypes[0] = fieldTypes[0];

		paramTypes[1] = fieldTypes[idIndex];
		int i = 1;
		// Fills the slots from 2 on by copying fieldNames in order while skipping idIndex:
		// fieldNames [uid, a, id, b] with idField id give paramNames [uid, id, a, b].
		for (int j = 2; j < len; j++) {
			if (j > idIndex) {
				paramNames[j] = fieldNames[i + 1];
				paramTypes[j] = fieldTypes[i + 1];
			} else {
				paramNames[j] = fieldNames[i];
				paramTypes[j] = fieldTypes[i];
			}
			i++;
		}
		metaBean.setParamNames(paramNames);
		metaBean.setParamTypes(paramTypes);

		// Joins paramNames with commas, giving "uid,id,a,b" for the example above; no separator
		// follows the last name.
		String fs = "";
		int k = 0;
		for (String entry : metaBean.getParamNames()) {
			fs = fs.concat(entry);
			k++;
			if (k < metaBean.getParamNames().length) {
				fs = fs.concat(FIELDS_SEPARATE);
			}
		}
		metaBean.setFieldsString(fs);

		return metaBean;
	}

	/**
	 * context的配置信息填充
	 * 
	 * @param serviceConfig
	 * @param idc
	 * @return
	 */
	private static ContextBean createContextBean(Map<String, String> serviceConfig,
			String idc) {
		// The number of ports sets how many master and slave urls are built. The port text itself
		// is stored through setPorts but is not put into any url.
		String[] ports = serviceConfig.get("ports").toString()
				.split(FIELDS_SEPARATE);

		// The idc argument selects which host lists are read, e.g. idc "x" reads IDC_URL_x_MASTER
		// and IDC_URL_x_SLAVE.
		String idcUrlMasterKey = "IDC_URL_" + idc + "_MASTER";
		String idcUrlSlaveKey = "IDC_URL_" + idc + "_SLAVE";

		String[] idcUrlMasterDomain = serviceConfig.get(idcUrlMasterKey)
				.toString().split(FIELDS_SEPARATE);
		String[] idcUrlSlaveDomain = serviceConfig.get(idcUrlSlaveKey)
				.toString().split(FIELDS_SEPARATE);

		String[] masterUrl = new String[ports.length];
		String[] slaveUrl = new String[ports.length];
		// Each host list needs at least as many comma-separated entries as there are ports, or the
		// array read throws.
		for (int i = 0; i < ports.length; i++) {
			masterUrl[i] = urlPrefix + idcUrlMasterDomain[i] + urlPostfix;
			slaveUrl[i] = urlPrefix + idcUrlSlaveDomain[i] + urlPostfix;
		}

		ContextBean contextBean = new ContextBean();
		// type is read without toString, so a missing type yields null here instead of an
		// exception.
		contextBean.setType(serviceConfig.get("type"));
		contextBean.setKeyField(serviceConfig.get("keyField").toString());
		contextBean.setIdField(serviceConfig.get("idField").toString());
		contextBean
				.setDbSplitField(serviceConfig.get("dbSplitField").toString());
		contextBean.setDbSplitStrategy(serviceConfig.get("dbSplitStrategy")
				.toString());
		contextBean.setDbPrefix(serviceConfig.get("dbNamePrefix").toString());
		contextBean.setTableSplitField(serviceConfig.get("tableSplitField")
				.toString());
		contextBean.setTableSplitStrategy(serviceConfig
				.get("tableSplitStrategy").toString());
		contextBean.setTableNamePrefix(serviceConfig.get("tableNamePrefix")
				.toString());
		contextBean.setPorts(ports);
		contextBean.setMasterUrl(masterUrl);
		contextBean.setSlaveUrl(slaveUrl);
		contextBean.setMinRange(serviceConfig.get("minRange").toString());
		contextBean.setMaxRange(serviceConfig.get("maxRange").toString());
		return contextBean;
	}

	/**
	 * c3p0的配置信息填充
	 * 
	 * @param serviceConfig
	 * @return c3p0 bean
	 */
	private static C3p0Bean createC3p0Bean(Map<String, String> serviceConfig) {
		C3p0Bean c3p0Bean = new C3p0Bean();
		c3p0Bean.setDriverClass(serviceConfig.get("driverClass").toString());
		c3p0Bean.setMinPoolSize(Integer.valueOf(serviceConfig.get("minPoolSize")
				.toString()));
		c3p0Bean.setMaxPoolSize(Integer.valueOf(serviceConfig.get("maxPoolSize")
				.toString()));
		c3p0Bean.setIdleConnectionTestPeriod(Integer.valueOf(serviceConfig.get(
				"idleConnectionTestPeriod").toString()));
		c3p0Bean.setMaxIdleTime(Integer.valueOf(serviceConfig.get("maxIdleTime")
				.toString()));
		c3p0Bean.setBreakAfterAcquireFailure(Boolean.valueOf(serviceConfig.get(
				"breakAfterAcquireFailure").toString()));
		c3p0Bean.setAcquireRetryAttempts(Integer.valueOf(serviceConfig.get(
				"acquireRetryAttempts").toString()));
		c3p0Bean.setAcquireRetryDelay(Integer.valueOf(serviceConfig.get(
				"acquireRetryDelay").toString()));
		c3p0Bean.setUsername(serviceConfig.get("username").toString());
		c3p0Bean.setPassword(serviceConfig.get("password").toString());
		return c3p0Bean;
	}
}
