/*
 * Rejects requests to one API path while blocking is switched on, by throwing a WeiboApiException
 * built from the configured factor. The rules come from enable(...): a comma-separated uid list,
 * IP prefixes, appkeys, a uid-based ratio and a query-string substring. Each non-empty rule is
 * checked in that order against the AuthResponse held in RequestThreadLocal, and the first match
 * throws. When judgeType is 1, the IP and ratio rules skip users that isCommonUser reports as not
 * common. With no match, or while disabled, the request is returned unchanged.
 */
package com.weibo.api.filter;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.user.service.UserService;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.servlet.RequestThreadLocal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class BlockApiFilter implements ResourceFilter,ContainerRequestFilter {
    //路径，如/2/statues/xxx
	private String uri;
	//屏蔽的用户id，格式如1,2,3
	private String uids;
	//屏蔽的ip地址前缀，格式如 127.0.,10.
	private String ip;
	//屏蔽的appkey，格式如 asas,ddd
	private String appkeys;
	
	private ExcepFactor factor;
	
	/**
	 * Atomic flag, so a switch made by enable() or disable() on one thread is seen by request
	 * threads; the field itself is only assigned in the constructor.
	 */
	private volatile AtomicBoolean enable;
	
	/**  读路径需要屏蔽的比例，0-100， 大于100全部屏蔽*/
    private int ratio;
    
    /** 判断类型：1帐号 */
    private int judgeType;

    private UserService userService;
    
    /**
     * Filled only by enable() with a non-empty ip; contains() walks this array of prefixes.
     */
    private String[] ips;
    
    /**需要屏蔽的请求的模式，包含此模式的请求就屏蔽。这里其实不是pattern，就是普通的字符串。格式如：status=， 下面的rn=都会被屏蔽*/
    private String pattern;
    
    /**
     * Appkeys that the appkey rule never blocks, even when they appear in appkeys; the uid, IP,
     * ratio and pattern rules still apply to them.
     */
    private static Set<String> no_block_appkeys = new HashSet<String>();
    static{
    	no_block_appkeys.add("4526198296");
    	no_block_appkeys.add("3818214747");
    	no_block_appkeys.add("3439264077");
    	no_block_appkeys.add("7501641714"); 
    	no_block_appkeys.add("5786724301");
    	no_block_appkeys.add("1833255580");
    	no_block_appkeys.add("266717418");
    }

	/**
	 * UserService is fetched from the application context once; isCommonUser uses it only when
	 * judgeType is 1.
	 */
	public BlockApiFilter(String uri, boolean enable, ExcepFactor factor) {
		this.uri = uri;
		this.enable = new AtomicBoolean(enable);
		this.factor = factor;
		userService = ApplicationContextHolder.getBean(UserService.class);
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		if(enable.get()){
			AuthResponse authResponse = RequestThreadLocal.getAuthResponse();
			// Each comma-separated entry is compared exactly with the uid as a string; a request
			// without an AuthResponse is compared as uid 0, so an entry "0" would block it.
			if (StringUtils.isNotEmpty(uids)) {
                long uid = authResponse == null ? 0 : authResponse.getUid();
                if (ArrayUtils.contains(uids.split(","), String.valueOf(uid))){
                    throw new WeiboApiException(factor);
                }
            }
			if (StringUtils.isNotEmpty(ip)) {
                // Without an AuthResponse the client IP is read from the servlet request;
                // otherwise the IP recorded during authentication is used.
                String ipaddr = authResponse == null ? IPUtils.getRealIpAddr(RequestThreadLocal.getRequest()) : authResponse.getIp();
                long uid = authResponse == null ? 0 : authResponse.getUid();
                if (contains(ipaddr) && isCommonUser(uid)){
                    throw new WeiboApiException(factor);
                }
            }
			if (StringUtils.isNotEmpty(appkeys)) {
                // "none" stands for a request with no AuthResponse, so such a request is blocked
                // only if appkeys lists "none".
                String appkey = authResponse == null ? "none" : authResponse.getMblogAuth().getApp_key();
                if (ArrayUtils.contains(appkeys.split(","),appkey) && !no_block_appkeys.contains(appkey)){
                    throw new WeiboApiException(factor);
                }
            }
			if(ratio > 0){
				long uid = authResponse == null ? 0 : authResponse.getUid();
				// Picks a bucket from 0 to 99: uids under 100 are their own bucket, larger ones
				// use uid / 10 % 100, e.g. 123456 gives 12345 % 100 = 45, which is blocked when
				// ratio is above 45; a ratio of 100 or more catches every bucket.
				long judgeNum = uid < 100 ? uid : uid / 10 % 100;
				if(judgeNum < ratio && isCommonUser(uid)){
					throw new WeiboApiException(factor);
				}
			}
			
			if(StringUtils.isNotEmpty(pattern)){
				 // Only the query string is searched, as a plain substring; a request with no
				 // query string passes this rule.
				 String requestUri = request.getRequestUri().getQuery();
				 if(requestUri != null && requestUri.indexOf(pattern) >= 0){
					 throw new WeiboApiException(factor);
				 }
			}
		}
		return request;
	}
	
	//IP是否是需要屏蔽
	public boolean contains(String ipaddr){
		for(String ip : this.ips){
			if(ipaddr.startsWith(ip)){
				return true;
			}
		}
		return false;
	}
	
	//不是大v\明星号id
	public boolean isCommonUser(long uid){
		// Any judgeType other than 1 treats every uid as common, so the IP and ratio rules then
		// apply to everyone.
		if (judgeType == 1) {
			try {
				SinaUser user = userService.getSinaUser(uid);
				// Levels 2, 6 and 7, or an mbtype above 10, mark the user as not common, which
				// exempts them from the IP and ratio rules.
				if(user.level != 2 && user.level != 6 && user.level != 7
						&& user.mbtype <= 10)
					return true;
				else
					return false;
			} catch (Exception e) {
				// A failed lookup counts as a common user, so the block still applies.
				return true;
			}
		}
		
		return true;
	}
	

	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return null;
	}
	
	/**
	 * Turns the filter on and replaces every rule setting at once; a null or empty string turns
	 * that rule off, and a ratio of 0 turns off the ratio rule.
	 */
	public void enable(String uids, String ip, String appkeys, int ratio, int judgeType, String pattern){
		this.enable.set(true);
		this.uids = uids;
		this.ip = ip;
		this.appkeys = appkeys;
		this.ratio = ratio;
		this.judgeType = judgeType;
		this.pattern = pattern;
		if(StringUtils.isNotEmpty(ip)){
			ips = ip.split(",");
		}
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAppkeys() {
		return appkeys;
	}

	public void setAppkeys(String appkeys) {
		this.appkeys = appkeys;
	}

	/**
	 * Only clears the flag; the stored rule values are kept but are not checked while it is off.
	 */
	public void disable() {
		this.enable.set(false);
	}

    public boolean isEnable() {
        return enable.get();
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getJudgeType() {
        return judgeType;
    }

    public void setJudgeType(int judgeType) {
        this.judgeType = judgeType;
    }

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
}
