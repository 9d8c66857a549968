package com.weibo.api.auth.provider;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.weibo.api.auth.util.IPUtils;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Resource;

import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Required;

/**
 * 定时拉取黑名单IP并在本地缓存<br/>
 */
public class BlackIpProvider {
	private Cache<Long, Long> localBlackIpCache = CacheFactory.createCache("LOCAL_BLACK_IP_CACHE");
	private ApiHttpClient httpclient;
	/** 黑名单IP列表的地址（设置 auth.blackip.url） */
	private static String MONITOR_BLACK_IP_URL = ConfigLoaderFactory.getConfigLoader().getProperty("auth.blackip.url");
	
	@Required
    @Resource(name = "authHttpClient")
    public void setHttpclient(ApiHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	public BlackIpProvider() {
		localBlackIpCache.setMaxCacheSize(1024 * 1024 * 2);
		// The max lifetime is twice the fetch period used in init.
		localBlackIpCache.setMaxLifetime(1000 * 60 * 10);
	}
	
	public void init() {
		ApiLogger.info("init method");
		Timer timer = new Timer();
		// Timer periods are in milliseconds: the first run is now, then one every five minutes on
		// the timer's own thread.
		timer.schedule(new GetBlackipTask(), 0, 1000 * 60 * 5);
	}
	
	class GetBlackipTask extends TimerTask {
        @Override
        public void run() {
        	BlackIpProvider.this.getBlackIpFromRemote();
        }
    }
	
	private void getBlackIpFromRemote() {
		String rt = httpclient.get(MONITOR_BLACK_IP_URL);
		
        if (StringUtils.isBlank(rt)) {
            return;
        }
        jsonToIp(rt);
	}
	
	private void jsonToIp(String rt) {
		try {
			JsonWrapper msg = new JsonWrapper(rt);
			JsonNode node = msg.getRootNode();
			if (node == null) {
				return;
			}
			Iterator<JsonNode> it = node.getElements();
			while (it.hasNext()) {
				JsonNode ipNode = it.next();
				// Each element needs numeric ip and end_time fields; a bad element stops the loop,
				// and entries already stored are kept.
				localBlackIpCache.put(ipNode.get("ip").getLongValue(), ipNode.get("end_time").getLongValue());
			}
		} catch(Exception e) {
			ApiLogger.error("get black ip error:" + rt + e.getMessage());
		}
	}
	
	public boolean isBlackIp(String ip) {
		if (ip == null || ip.length() == 0) {
			return false;
		}
		long ipInt = IPUtils.ipToLong(ip);
		
		if (localBlackIpCache.get(ipInt) != null) {
			long end_time = localBlackIpCache.get(ipInt);
			long current_time = System.currentTimeMillis() / 1000;
			
			// end_time is compared in seconds, so a ban that has already ended is ignored.
			if (end_time > current_time) {
				return true;
			}
		}
		
		// 黑名单IP的网段判断
		int lastDot = ip.lastIndexOf(".");
		// Strings without a dot are not checked as blocks.
		if (lastDot < 0) {
			return false;
		}
		String secIp = ip.substring(0, lastDot);
		long ipSecInt = IPUtils.ipToLong(secIp + ".0");
		if (localBlackIpCache.get(ipSecInt) != null) {
			long end_time = localBlackIpCache.get(ipSecInt);
			long current_time = System.currentTimeMillis() / 1000;
			
			if (end_time > current_time) {
				return true;
			}
		}
		return false;
	}
}
