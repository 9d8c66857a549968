/*
 * Serves the settings of one business, given as a plain map through setters, as a ConfigFacade.
 * init must run after all four setters. It converts the map once and stores the result under a key
 * taken from the group id, so getConfig and getAllBizType see at most that one entry.
 */
package com.weibo.api.andes.config;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从本机设置读取andes配置：键值与配置服务中group(groupPrefix + bizType)的键值相同，由Spring配置给出，
 * 不经过配置服务的客户端。IDC取idc设置，选用IDC_URL_{idc}_MASTER/SLAVE。
 */
public class SettingsConfigManager implements ConfigFacade {

	private String groupPrefix;

	private String bizType;

	private String idc;

	private Map<String, String> config;

	private Map<String, BizConfig> configMap = new HashMap<String, BizConfig>();

	public void init() throws ConfigKvException {
		String groupId = groupPrefix.concat(bizType);
		// The key is the second dot-separated part of groupId: prefix "andes." and bizType "feed"
		// give "andes.feed" and the key "feed". A groupId with no dot makes index 1 throw.
		configMap.put(groupId.split("\\.")[1], ConfigConverter.convert(config, groupId, idc));
		ApiLogger.info("andes config from settings: " + groupId + ", idc " + idc);
	}

	@Override
	public BizConfig getConfig(String bizType) {
		return configMap.get(bizType);
	}

	@Override
	public List<String> getAllBizType() {
		return new ArrayList<String>(configMap.keySet());
	}

	public void setGroupPrefix(String groupPrefix) {
		this.groupPrefix = groupPrefix;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public void setIdc(String idc) {
		this.idc = idc;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}
}
