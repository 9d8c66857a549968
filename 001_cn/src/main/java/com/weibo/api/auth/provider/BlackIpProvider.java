/*
 * Keeps a local cache of blocked IPs, mapping each IP as a number to an end time in epoch seconds.
 * Once init is called, a timer task fetches the list from a remote endpoint right away and then
 * every 300000 ms (five minutes), and the JSON elements are written into the cache. isBlackIp
 * treats an address as blocked while the end time of either its exact entry or its x.x.x.0 segment
 * entry is still in the future.
 */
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

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Required;

public class BlackIpProvider {
	
	private Cache<Long, Long> localBlackIpCache = CacheFactory.createCache("LOCAL_BLACK_IP_CACHE");
	
	private ApiHttpClient httpclient;

	@Required
	@Resource(name = "authHttpClient")
	public void setHttpclient(ApiHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	private static String MONITOR_BLACK_IP_URL = "http://monitor.admin.example/api/sass/blackips.php?source=platform&type=crawler";
	
	public BlackIpProvider() {
        // Holds up to 2097152 entries, each with a maximum lifetime of 600000.
        this.localBlackIpCache.setMaxCacheSize(2097152);
        this.localBlackIpCache.setMaxLifetime(600000);
	}
	
	public void init(){
		ApiLogger.info("init method");
		Timer timer = new Timer();
		timer.schedule(new GetBlackipTask(), 0, 300000);
	}
	
	class GetBlackipTask extends TimerTask{
		public void run() {
			getBlackIpFromRemote();
		}
	}
	
	private void getBlackIpFromRemote() {
		String rt = httpclient.get(MONITOR_BLACK_IP_URL);
		
		// A blank response leaves the existing entries in place.
		if (StringUtils.isBlank(rt)) {
			return;
		}
		
		jsonToIp(rt);
	}
	
	private void jsonToIp(String rt) {
		try {
			JsonWrapper msg = new JsonWrapper(rt);
			JsonNode node = msg.getRootNode();
            if (node != null) {  
            	Iterator<JsonNode> it = node.getElements();
            	while (it.hasNext()) {
            		JsonNode ipNode = it.next();
    				// Each element needs numeric "ip" and "end_time" fields; an exception partway
    				// stops the loop, keeps the entries already stored, and is logged with the raw
    				// response.
    				localBlackIpCache.put(ipNode.get("ip").getLongValue(), ipNode.get("end_time").getLongValue());
    			}
            }
		} catch (Exception e) {
			ApiLogger.error("get black ip error:" + rt + e.getMessage());
		}
	}

	public boolean isBlackIp(String ip){
		if(ip == null || ip.length() == 0){
			return false;
		}else{
			long ipInt = IPUtils.ipToLong(ip);
			if(localBlackIpCache.get(ipInt) != null){ 
				long end_time= localBlackIpCache.get(ipInt);
				long current_time =System.currentTimeMillis()/1000;
				// Strictly later than now: an end time equal to the current second no longer
				// blocks.
				if(end_time > current_time){
					return true;
				}
			}
			// also check the x.x.x.0 segment the ip belongs to
			int lastDot = ip.lastIndexOf(".");
			if(lastDot < 0){
				return false;
			}
			String secIp= ip.substring(0, lastDot);
			long ipSecInt = IPUtils.ipToLong(secIp + ".0");
			if(localBlackIpCache.get(ipSecInt) != null){ 
				long end_time= localBlackIpCache.get(ipSecInt);
				long current_time =System.currentTimeMillis()/1000;
				if(end_time > current_time){
					return true;
				}
			}
			
		}
		return false;
	}
}
