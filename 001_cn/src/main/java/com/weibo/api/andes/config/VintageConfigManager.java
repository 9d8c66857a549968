package com.weibo.api.andes.config;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.andes.idc.DefaultIDCServiceImpl;
import com.weibo.api.andes.idc.IDCService;
import com.weibo.vintage.client.StaticsConfigServiceClient;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.model.VintageConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 配置文件管理类
 * 
 */
public class VintageConfigManager implements ConfigFacade {

	/**
	 * url前缀
	 */
	private final String urlPrefix = "jdbc:mysql://";

	/**
	 * url后缀
	 */
	private final String urlPostfix = "/?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true";

	/**
	 * Field分隔符
	 */
	private final String FIELDS_SEPARATE = ",";

	/**
	 * index组分隔符
	 */
	private final String INDEXGROUP_SEPARATE = ";";

	/**
	 * 数据中心服务接口
	 */
	private IDCService idcService;
	/**
	 * 配置管理器服务地址
	 */
	private String configServerAddr;

	/**
	 * group 前缀
	 */
	private String groupPrefix;

	/**
	 * bizType, 业务类型
	 */
	private String bizType;

	/**
	 * 配置信息结果集
	 */
	private Map<String, BizConfig> configMap = new HashMap<String, BizConfig>();

	/**
	 * Only a ConfigKvException carrying the exact "config kv error!" message is rethrown; any
	 * other ConfigKvException is logged and dropped, leaving configMap possibly empty. A
	 * RuntimeException from fillConfigMap is not caught here.
	 */
	public void init() throws ConfigKvException {
		try {
			String idc = getIdc();
			ApiLogger.info("IDC is " + idc);
			fillConfigMap(configServerAddr, groupPrefix.concat(bizType), idc);
		} catch (ConfigKvException e) {
			ApiLogger.warn("config kvs don't match: ", e);
			if (null != e.getMessage()
					&& e.getMessage().equals("config kv error!")) {
				throw new ConfigKvException("config kv error!");
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void fillConfigMap(String configServerAddr, String groupId,
			String idc) throws ConfigKvException {

		VintageConfig config = new VintageConfig();
		config.setHeartbeatInterval(5000);
		config.setConnectionTimeout(5000);
		config.setSocketTimeout(5000);
		config.setPullServerAddress(configServerAddr);

		StaticsConfigServiceClient configClient = new StaticsConfigServiceClient(
				config);
		configClient.start();

		// 重试标志
		int configRetry = 0;
		// 重试次数
		int maxConfigRetry = 3;

		// Retry count: the loop runs at most four lookups (counts 0..3), sleeping 2 s after an
		// empty result or 5 s after a VintageException.
		while (configRetry <= maxConfigRetry) {
			try {
				long start1 = System.currentTimeMillis();

				Map<String, String> configDatas = configClient.lookup(groupId);

				long end = System.currentTimeMillis();

				// An empty result is treated the same as a missing one and retried.
				if (configDatas == null || configDatas.isEmpty()) {
					configRetry++;
					ApiLogger.info("config service retry:" + configRetry);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the sleep short; the retry count has already gone
						// up, so the loop still ends.
						continue;
					}
				} else {
					// A ConfigKvException thrown here skips the close below and leaves the client
					// open.
					convertMap(configDatas, groupId, idc);
					ApiLogger.info("andes config key-value pairs is "
							+ configMap.size());
					ApiLogger.info("the lookup action cost " + (end - start1)
							+ " ms");
					break;
				}
			} catch (VintageException ex) {
				configRetry++;
				ApiLogger.info("VintageException config service retry:"
						+ configRetry);
				ApiLogger.error("code=" + ex.getFactor().getErrorCode()
						+ ",message=" + ex.getMessage());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
		if (configClient != null) {
			configClient.close();
		}
		// Only reached once all retries are used up, and it is a RuntimeException, so init does
		// not catch it.
		if (configRetry > maxConfigRetry) {
			throw new RuntimeException("Vintage error");
		}
	}

	/**
	 * 配置信息转换，置入ConfigMap中
	 * 
	 * @param stringMap
	 */
	private void convertMap(Map<String, String> stringMap, String groupId,
			String idc) throws ConfigKvException {
		ConfigCheck configCheck = new ConfigCheck();

		configCheck.checkConfigKey(stringMap, groupId);

		ContextBean contextConfig = new ContextBean();
		C3p0Bean c3p0Config = new C3p0Bean();
		MetaBean metaConfig = new MetaBean();

		contextConfig = createContextBean(stringMap, idc);
		c3p0Config = createC3p0Bean(stringMap);
		metaConfig = createMetaBean(stringMap);

		// The map key is the second dot-separated part of groupId. A groupId with no "." throws
		// ArrayIndexOutOfBoundsException.
		configMap.put(groupId.split("\\.")[1], new BizConfig(contextConfig,
				metaConfig, c3p0Config));
	}

	/**
	 * 元表的配置信息
	 * 
	 * @param serviceConfig
	 * @return
	 */
	private MetaBean createMetaBean(Map<String, String> serviceConfig) {
		MetaBean metaBean = new MetaBean();

		// Values are assumed to be present because checkConfigKey ran first; split leaves empty
		// trailing pieces out.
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

		metaBean.setTableCount(Integer.valueOf(serviceConfig.get("tableCount")
				.toString()));
		metaBean.setDbCount(Integer.valueOf(serviceConfig.get("dbCount")
				.toString()));

		String idField = serviceConfig.get("idField").toString();
		int len = fieldNames.length;
		String[] paramNames = new String[len];
		String[] paramTypes = new String[len];

		int idIndex;
		// If idField is not in fieldNames, idIndex ends as len and fieldTypes[idIndex] throws.
		for (idIndex = 0; idIndex < len; idIndex++) {
			if (idField.equals(fieldNames[idIndex])) {
				break;
			}
		}
		// Needs at least two field names, or paramNames[1] is out of bounds. The first field stays
		// first and idField comes second.
		paramNames[0] = fieldNames[0];
		paramNames[1] = idField;

		paramTypes[0] = fieldTypes[0];

		paramTypes[1] = fieldTypes[idIndex];
		int i = 1;
		// Fills the rest in order, skipping idField's original slot. Example: fields a,b,id,c with
		// idIndex 2 gives a,id,b,c. If idIndex is 0, the first field appears twice and the last
		// one is dropped.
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

		// Joins the names with "," and no trailing separator, e.g. "a,id,b,c".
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
	private ContextBean createContextBean(Map<String, String> serviceConfig,
			String idc) {
		String[] ports = serviceConfig.get("ports").toString()
				.split(FIELDS_SEPARATE);

		// The IDC string is pasted into the key name, so the IDC value must match the key
		// spelling, e.g. "TC" gives "IDC_URL_TC_MASTER".
		String idcUrlMasterKey = "IDC_URL_" + idc + "_MASTER";
		String idcUrlSlaveKey = "IDC_URL_" + idc + "_SLAVE";

		String[] idcUrlMasterDomain = serviceConfig.get(idcUrlMasterKey)
				.toString().split(FIELDS_SEPARATE);
		String[] idcUrlSlaveDomain = serviceConfig.get(idcUrlSlaveKey)
				.toString().split(FIELDS_SEPARATE);

		// The URL arrays are sized by port count, so each domain list needs at least as many
		// entries as ports; extra domains are ignored. The ports themselves do not appear in the
		// URLs.
		String[] masterUrl = new String[ports.length];
		String[] slaveUrl = new String[ports.length];
		for (int i = 0; i < ports.length; i++) {
			masterUrl[i] = urlPrefix + idcUrlMasterDomain[i] + urlPostfix;
			slaveUrl[i] = urlPrefix + idcUrlSlaveDomain[i] + urlPostfix;
		}

		ContextBean contextBean = new ContextBean();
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
	private C3p0Bean createC3p0Bean(Map<String, String> serviceConfig) {
		C3p0Bean c3p0Bean = new C3p0Bean();
		c3p0Bean.setDriverClass(serviceConfig.get("driverClass").toString());
		// Integer.valueOf throws NumberFormatException on non-numeric text, and nothing in this
		// class catches it.
		c3p0Bean.setMinPoolSize(Integer.valueOf(serviceConfig.get("minPoolSize")
				.toString()));
		c3p0Bean.setMaxPoolSize(Integer.valueOf(serviceConfig.get("maxPoolSize")
				.toString()));
		c3p0Bean.setIdleConnectionTestPeriod(Integer.valueOf(serviceConfig.get(
				"idleConnectionTestPeriod").toString()));
		c3p0Bean.setMaxIdleTime(Integer.valueOf(serviceConfig.get("maxIdleTime")
				.toString()));
		// Boolean.valueOf treats anything other than "true", ignoring case, as false.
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

	@Override
	public BizConfig getConfig(String bizType) {
		// Returns null for an unknown bizType or when init never filled the map.
		return configMap.get(bizType);
	}

	@Override
	public List<String> getAllBizType() {
		List<String> bizTypes = new ArrayList<String>();
		for (Map.Entry<String, BizConfig> entry : configMap.entrySet()) {
			bizTypes.add(entry.getKey());
		}
		return bizTypes;
	}

	/**
	 * get
	 * 
	 * @return the bizType
	 */
	public String getBizType() {
		return bizType;
	}

	/**
	 * set
	 * 
	 * @param bizType
	 *            the bizType to set
	 */
	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	/**
	 * get
	 * 
	 * @return the configServerAddr
	 */
	public String getConfigServerAddr() {
		return configServerAddr;
	}

	/**
	 * set
	 * 
	 * @param configServerAddr
	 *            the configServerAddr to set
	 */
	public void setConfigServerAddr(String configServerAddr) {
		this.configServerAddr = configServerAddr;
	}

	/**
	 * get
	 * 
	 * @return the groupPrefix
	 */
	public String getGroupPrefix() {
		return groupPrefix;
	}

	/**
	 * 
	 * @param groupPrefix
	 *            the groupPrefix to set
	 */
	public void setGroupPrefix(String groupPrefix) {
		this.groupPrefix = groupPrefix;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public String getUrlPostfix() {
		return urlPostfix;
	}

	/**
	 * 获取IDC字符串
	 * 
	 * @return
	 */
	private String getIdc() {
		// Falls back to a new DefaultIDCServiceImpl on each call when no service was injected.
		if (getIdcService() == null) {
			return new DefaultIDCServiceImpl().getIDC();
		}
		return getIdcService().getIDC();
	}

	public IDCService getIdcService() {
		return idcService;
	}

	public void setIdcService(IDCService idcService) {
		this.idcService = idcService;
	}
}
