/*
 * Reads the node pool name and deploy path into an immutable value, either from the shared program
 * config or from a separate file loaded on each call. Lookups go through ConfigLoader.getProperty,
 * so system properties with the same keys win.
 */
package com.weibo.platform.commons.conf;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 节点池：本机所属的节点池名和部署路径。
 * <p>
 * 节点配置为properties格式，配置项 node.pool.name（节点池名）和 node.deploy.path（部署路径），
 * 同名系统属性优先。
 */
public class NodePool {

	public static final String NAME_KEY = "node.pool.name";
	public static final String DEPLOY_PATH_KEY = "node.deploy.path";

	/**
	 * 配置目录下默认的节点配置文件
	 */
	public static final String DEFAULT_NODE_CONF = "node.properties";

	private final String name;
	private final String deployPath;

	private NodePool(String name, String deployPath) {
		this.name = name;
		this.deployPath = deployPath;
	}

	public String getName() {
		return name;
	}

	public String getDeployPath() {
		return deployPath;
	}

	/**
	 * 读取节点配置
	 * 
	 * @param nodeConfPath 节点配置文件，null时取程序配置（ConfigLoaderFactory）
	 * @param encoding 节点配置文件的编码，null为properties文件的标准编码
	 * @return 节点池，没有配置节点池名时返回null
	 */
	public static NodePool loadNodePool(String nodeConfPath, String encoding) {
		ConfigLoader configLoader;
		if (nodeConfPath == null) {
			configLoader = ConfigLoaderFactory.getConfigLoader();
		} else {
			configLoader = new PropertiesConfigLoader(nodeConfPath, encoding);
			configLoader.load();
		}
		String name = configLoader.getProperty(NAME_KEY);
		// A missing, empty or whitespace-only name means no pool, so callers must handle null. The
		// name is trimmed, but the deploy path is returned as read and may be null.
		if (StringUtils.isBlank(name)) {
			return null;
		}
		return new NodePool(name.trim(), configLoader.getProperty(DEPLOY_PATH_KEY));
	}

	/**
	 * 读取配置目录下的默认节点配置文件 node.properties
	 * 
	 * @param confPath 配置目录
	 * @return 节点池，没有配置节点池名时返回null
	 */
	public static NodePool loadDefaultNodeConf(String confPath) {
		// Uses the standard properties encoding, e.g. confPath /conf reads /conf/node.properties.
		return loadNodePool(new File(confPath, DEFAULT_NODE_CONF).getPath(), null);
	}
}
