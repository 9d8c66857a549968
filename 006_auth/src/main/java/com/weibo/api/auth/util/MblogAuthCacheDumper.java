/*
 * A command-line tool that connects to a cache server and prints the properties stored for one app
 * key. The first argument names the servers and falls back to the memcache.servers config
 * property. The second names the app key and falls back to a placeholder.
 */
package com.weibo.api.auth.util;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.weibo.api.core.service.MblogAuth;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.util.Map;

/**
 * 输出缓存中应用的MblogAuth属性
 */
public class MblogAuthCacheDumper {
	
	/**
	 * Suffix appended to the app key to form the cache key that is read.
	 */
	static final String APP_KEY_BASE = ".NEW.V4.APP";
	
	public static void main(String args[]) {
		String ip = args.length == 0 ? ConfigLoaderFactory.getConfigLoader().getProperty("memcache.servers") : args[0];
		String appkey = args.length < 2 ? "YOUR_APP_KEY" : args[1];
		VikaCacheClient client = new VikaCacheClient();
		client.setServerPort(ip);
		client.init();
		
		// The cached value is cast directly to MblogAuth; a missing entry prints "null" and the
		// tool exits.
		MblogAuth mblogAuth = (MblogAuth) client.get(appkey+APP_KEY_BASE);
		if (mblogAuth == null) {
			System.out.println("null");
			return;
		}
		Map<String, Object> properties = mblogAuth.getProperties();
		for (Map.Entry<String, Object> set : properties .entrySet()) {
			System.out.println(set.getKey() + ":" + set.getValue());
		}
	}
}
