/*
 * Loads one business type's configuration from a Vintage config server, converts the key-value
 * pairs into a BizConfig, and serves lookups from an in-memory map. configServerAddr, groupPrefix
 * and bizType must be set before init, since the group id is groupPrefix concatenated with
 * bizType. The IDC string comes from the injected service or a default one and is passed into the
 * conversion.
 */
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
	 * A ConfigKvException carrying the "config kv error!" message is rethrown, while any other one
	 * is only logged and leaves configMap unfilled. The RuntimeException thrown when retries run
	 * out is not caught here.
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

		// Allows up to four lookups, because configRetry starts at 0 and the bound is inclusive of
		// 3. An empty result waits 2 s and a VintageException waits 5 s before the next try. After
		// the fourth failure configRetry is 4, the loop ends and the RuntimeException below fires.
		while (configRetry <= maxConfigRetry) {
			try {
				long start1 = System.currentTimeMillis();

				Map<String, String> configDatas = configClient.lookup(groupId);

				long end = System.currentTimeMillis();

				if (configDatas == null || configDatas.isEmpty()) {
					configRetry++;
					ApiLogger.info("config service retry:" + configRetry);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						continue;
					}
				} else {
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
		// The client is closed once the loop ends, before the exhaustion check.
		if (configClient != null) {
			configClient.close();
		}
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
		// The map key is the segment after the first dot, so "andes.feed" gives "feed". A group id
		// without a dot throws ArrayIndexOutOfBoundsException.
		configMap.put(groupId.split("\\.")[1], ConfigConverter.convert(stringMap, groupId, idc));
	}

	@Override
	public BizConfig getConfig(String bizType) {
		return configMap.get(bizType);
	}

	@Override
	public List<String> getAllBizType() {
		// Keys come in HashMap order, which is unspecified, and callers get a fresh list that is
		// separate from configMap.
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
		// Falls back to a new DefaultIDCServiceImpl when no service was injected.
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
