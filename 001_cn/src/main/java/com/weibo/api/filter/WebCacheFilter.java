/*
 * Caches OK responses of marked requests in one process-wide cache and serves them back from the
 * request side. A request is marked when its onParam value equals onValue, and the lookup also
 * needs the URI enabled, the global switch open and the URI's sub switch open. The lookup key is
 * an MD5 of the URI plus selected query parameters. On a miss, a thread-local flag tells the
 * response filter to store the entity. On a hit, the first maxPassCount requests still run the
 * resource; later ones throw the cache-filter exception carrying the stored entity, so the
 * resource is skipped. The cache and the global switch are static and shared by every instance.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.WeiboCacheFilterException;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.platform.commons.conf.ConfigLoader;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class WebCacheFilter implements ResourceFilter, ContainerRequestFilter,ContainerResponseFilter{

    /**
     * Default marker parameter and value; the config keys web.cache.onParam and web.cache.onValue
     * override them.
     */
    private static final String DEFAULT_REQUEST_CACHE_ONPARAM  =  "featurecode";
    private static final String DEFAULT_REQUEST_CACHE_ONVALUE = " 10000087";
    private static final boolean HAS_OPPORTUNITY_TO_UPDATE_CACHE = true;
    private static final ConfigLoader configLoader = ConfigLoaderFactory.getConfigLoader();
    
    private static final int DEFAULT_MAX_PASS_COUNT = 10;
    private static final String  WEB_CACHE_KEY_FORMAT = "%s?%s";
	public static final String  WEB_CACHE_NAME = "webCache";
	public static final long    CACHE_LIFE_TIME = 30000L;
	/**
	 * 128 * 1024 * 1024 = 134217728 bytes, which still fits in the int arithmetic before it is
	 * widened to long.
	 */
	public static final long    CACHE_MAX_SIZE = 128 * 1024 * 1024; // 128M
	private static Cache<String, WebCacheObject> cache;
	public final static String WEB_CACHE_SWITCH_NAME = "feature.web.enable_web_cache";
    private static SwitcherManager swManager  = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
	private static Switcher switcher; 
	
    static{
        // The lifetime (30000 ms) and size properties are set on the cache name before the cache
        // with that name is created.
        CacheFactory.setMaxLifetimeProperty(WEB_CACHE_NAME,CACHE_LIFE_TIME );
        CacheFactory.setMaxSizeProperty(WEB_CACHE_NAME, CACHE_MAX_SIZE);
        cache = CacheFactory.<String, WebCacheObject>createCache(WEB_CACHE_NAME);
        switcher = swManager.registerSwitcher(WEB_CACHE_SWITCH_NAME, HAS_OPPORTUNITY_TO_UPDATE_CACHE);
    
    }


	/**
	 * An instance built this way never uses the cache, because uriCacheEnable is false; it takes
	 * the global switch as its sub switch.
	 */
	public WebCacheFilter() {
		paramsList=Collections.EMPTY_LIST;
		this.uriCacheEnable=false;
		this.uri="";
        this.maxPassCount =DEFAULT_MAX_PASS_COUNT;
		this.onParam=configLoader.getProperty("web.cache.onParam",DEFAULT_REQUEST_CACHE_ONPARAM);
		this.onValue=	configLoader.getProperty("web.cache.onValue",DEFAULT_REQUEST_CACHE_ONVALUE);
		
		subSwitcher = switcher;
	}

	/**
	 * Caching is enabled only for a non-blank uri that matches web.cache.uri.
	 * web.cache.max_pass_count is read only in that case and falls back to 10 if it is missing or
	 * not an integer. A null paramList becomes an empty list.
	 */
	public WebCacheFilter(String uri, List<String> paramList) {
		int maxPassCount = DEFAULT_MAX_PASS_COUNT;
		if (StringUtils.isBlank(uri)) {
			this.uriCacheEnable=false;
			this.uri = "";
		} else {
			this.uriCacheEnable=shouldCacheUri(uri);
			this.uri = uri;
			try{
				maxPassCount = Integer.parseInt(configLoader.getProperty("web.cache.max_pass_count"));
			}catch (Exception e) {
				maxPassCount = DEFAULT_MAX_PASS_COUNT;
			}
		}
		this.maxPassCount = maxPassCount;
		this.onParam=configLoader.getProperty("web.cache.onParam",DEFAULT_REQUEST_CACHE_ONPARAM);
		this.onValue=	configLoader.getProperty("web.cache.onValue",DEFAULT_REQUEST_CACHE_ONVALUE);
		this.subSwitcher =  registerSubSwitcher(uri);
		this.paramsList = paramList == null ? Collections.EMPTY_LIST : paramList;
	}
	

    /**
     * Chooses a sub switch by URI prefix: "/2/users/show.json" registers
     * "feature.web.enable_web_cache.users". Any other URI reuses the global switch, so that switch
     * alone gates it.
     */
    private Switcher registerSubSwitcher(String uri) {
        String subSwitcherName = WEB_CACHE_SWITCH_NAME;
        if (StringUtils.startsWith(uri, "/2/users")) {
            subSwitcherName = "feature.web.enable_web_cache.users";
        } else if (StringUtils.startsWith(uri, "/2/statuses")) {
            subSwitcherName = "feature.web.enable_web_cache.statuses";
        } else if(StringUtils.startsWith(uri, "/2/comments")) {
            subSwitcherName = "feature.web.enable_web_cache.comments";
        } else {
            return switcher;
        }
    
        ApiLogger.info("SubWebCacheName:" + subSwitcherName);
        return swManager.registerSwitcher(subSwitcherName, HAS_OPPORTUNITY_TO_UPDATE_CACHE);
    }

    /**
     * A blank web.cache.uri lets every URI qualify. Otherwise the value is a comma-separated list
     * of prefixes, so "/2/statuses,/2/users" accepts "/2/users/show.json".
     */
    private boolean shouldCacheUri(String uri){
		String urlStr = configLoader.getProperty("web.cache.uri", "");
		if(StringUtils.isBlank(urlStr)){
			return true;
		}
		String[] urls = urlStr.split(",");
		for(String url : urls) {
			if(StringUtils.startsWith(uri, url)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public ContainerResponse filter(ContainerRequest request,
			ContainerResponse response) {
		// The thread-local flag is the only link from the request half: an entity is stored only
		// when that half saw a miss on this thread and the status is OK.
		if(RequestThreadLocal.getUpdateCachedRequestLocal() && response.getStatusType() == Response.Status.OK ){
			try{
				Object entity = response.getEntity();
				Type entityType = response.getEntityType();
				long time= System.currentTimeMillis();
				WebCacheObject webCacheObject = new WebCacheObject( entity,entityType,time);
				
				// The key is rebuilt from the same request, so it matches the key used for the
				// lookup.
				String cachedKey= getCacheKey(request);
				if(cachedKey != null && webCacheObject != null){
					cache.put(cachedKey, webCacheObject);
				}
			}catch (Exception e) {
				ApiLogger.error("set cache fail:", e);
			}
			
		}
		return response;
	}


	/**
	 * 1. 先判断开关是否打开: 总开关and子开关
	 * 2. 再判断请求参数是否包含特定参数
	 * 3. 最后根据uri从缓存中拿到数据
	 */
	@Override
	public ContainerRequest filter(ContainerRequest request) {
		if (isUsingRequestCache() && isCachedRequest(request) ) { // 请求会被缓存
			try {
				//每20次命中，输出一次统计
				long cacheHits = cache.getCacheHits();
				if(cacheHits % 20 ==0){
	                ApiLogger.info(String.format("web cache hit:%s,miss:%s",cacheHits,cache.getCacheMisses()));
				}
				String cachedKey= getCacheKey(request);
				WebCacheObject cachedResult = cache.get(cachedKey);
				boolean updateOpportunityFlag = hasOpportunityToUpdate(request,cachedResult);
				if(true == updateOpportunityFlag){ // 没有缓存
					RequestThreadLocal.setUpdateCachedRequestLocal(true);
				}else{ // 有缓存 
					// getAndIncrCounter returns the value before incrementing. With maxPassCount
					// 10, the first ten hits (0 to 9) still reach the resource and the eleventh
					// and later ones are answered from the cache.
					int cacheHitcounter = cachedResult.getAndIncrCounter();
					if(cacheHitcounter >= maxPassCount){ // 判断计数器是否满足提供缓存
						ApiLogger.info("hit cache:key:" + request.getRequestUri().toString() + " , uri:" + uri + " ,md5:" + cachedKey);
						RequestThreadLocal.setUpdateCachedRequestLocal(false);
						// Throwing skips the resource method; the first catch rethrows it so the
						// generic catch below cannot swallow it.
						throw new WeiboCacheFilterException(cachedResult.getEntity(),cachedResult.getEntityType()); // 抛缓存异常
					}else{
						ApiLogger.info(String.format("uri:%s, requestUri:%s,cacheHitCounter:%s,md5:%s",uri,request.getRequestUri(),cacheHitcounter,cachedKey));
					}
					
				}
			} catch (WeiboCacheFilterException e) {
				throw e;
			}catch (Exception e) {
			    // On any other failure the store flag is cleared, so this response is not cached,
			    // and the request goes on to the resource.
			    RequestThreadLocal.setUpdateCachedRequestLocal(false);
				ApiLogger.error("get cache fail:", e);
			}
			
		}
		return request;
	}

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return  this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return this;
	}
	
    /**
     * True exactly when nothing is cached under the key.
     */
    private boolean hasOpportunityToUpdate(ContainerRequest request,WebCacheObject cachedResult) {
        if(cachedResult == null)
        return true;
        
        return false;
    }

    
    /**
     * All three conditions must hold; the global switch is checked even when the sub switch is
     * that same object.
     */
    private boolean isUsingRequestCache() {
    	return uriCacheEnable && switcher.isOpen() && subSwitcher.isOpen();
    }
    
    
    /**
     * Example: with paramsList [id] and query id=5&featurecode=v on /2/statuses/show.json, the key
     * text is "/2/statuses/show.json?id=5&featurecode=v&", which is then MD5-hashed. Other
     * parameters are ignored, so requests differing only in them share an entry. Values are taken
     * undecoded, in paramsList order followed by onParam. On error the full request URI is hashed
     * instead.
     */
    private String getCacheKey(ContainerRequest request){
        HttpServletRequest httpRequest = RequestThreadLocal.getRequest();
        String requestUri = "";
        try{
            String uri = httpRequest.getRequestURI();
            StringBuilder queryStr = new StringBuilder();
            MultivaluedMap<String, String> paramMap = request.getQueryParameters(false);
            for(String param : paramsList) {
           	    if(paramMap.containsKey(param)) {
           		    List<String> values = paramMap.get(param);
                    for(String value : values) {
                        queryStr.append(param).append("=").append(value).append("&");
                    }
                }
            }
            if(paramMap.containsKey(onParam)) {
           	    List<String> values = paramMap.get(onParam);
                for(String value : values) {
                    queryStr.append(onParam).append("=").append(value).append("&");
                }
            }
            requestUri = String.format(WEB_CACHE_KEY_FORMAT,uri,queryStr.toString());
        }catch(Exception e){
            ApiLogger.error("[WebCacheFilter]get cache key failed", e);
            requestUri = request.getRequestUri().toString();
        }
        return DigestUtils.md5Hex(requestUri);
    }
    
    private final boolean uriCacheEnable;
    private final String uri;//  /2/statuses/user_timeline.json
    private   String onParam;
    private   String onValue;
    private   List<String> paramsList;
    private final int maxPassCount;
    private final Switcher subSwitcher;
    /**
     * Compares the first decoded onParam value with onValue; if the parameter is absent, null is
     * compared and the request does not match.
     */
    private boolean isCachedRequest(ContainerRequest request){ // 是否为特定的请求
    	return StringUtils.equals((CharSequence)request.getQueryParameters().getFirst(onParam), onValue); // 是否为需要特殊处理的请求
    }
	/**
	 * A cache entry holding the entity, its generic type, the time it was stored and an atomic
	 * count of hits, shared by the threads that read it.
	 */
	private static class WebCacheObject implements Serializable {

		private Object entity;
		private Type entityType;
		private long lastUpdateTime;
		private AtomicInteger counter;
		
		public Object getEntity() {
			return entity;
		}

		public Type getEntityType() {
			return entityType;
		}

		public long getLastUpdateTime() {
			return lastUpdateTime;
		}

		public WebCacheObject(Object entity, Type entityType,long lastUpdateTime) {
			this.entity = entity;
			this.entityType = entityType;
			this.lastUpdateTime = lastUpdateTime;
			counter = new AtomicInteger(0);
		}

		@Override
		public String toString() {
			return "WebCacheObject [entity=" + entity + ", entityType="
					+ entityType + ", lastUpdateTime=" + lastUpdateTime + "]";
		}
		
		public int getAndIncrCounter(){
			return this.counter.getAndIncrement();
		}

	}
}
