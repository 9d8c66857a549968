/*
 * Base class for authentication SPIs that times each subclass's parameter check and credential
 * check with performance sessions and adds an optional follow-up check on the resolved uid.
 * canAuth calls checkCanAuth, and any exception there becomes false. auth calls doAuth and then,
 * if the global switch is open, this thread's checkWeiboUser flag is true and the uid is positive,
 * asks weiboUserProvider.isWeiboUser and rejects the uid when it answers false. The two-argument
 * auth either lets AuthException through or logs it and returns 0. Providers and the cache are set
 * by Spring setter injection.
 */
package com.weibo.api.auth.spi;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.log.PerfLogSession;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.provider.SsoAuthProvider;
import com.weibo.api.auth.provider.WeiboUserProvider;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractAuthSpi implements AuthSpi{
	
	protected MblogAuthProvider mblogAuthProvider;
	protected SsoAuthProvider ssoAuthProvider;
	protected WeiboUserProvider weiboUserProvider;
	protected CacheDataSource defaultAuthCache;
	
	/**
	 * Switch key read on every auth call; the static block below registers it at class load with
	 * default true, so the uid lookup runs unless the switch is turned off.
	 */
	private static final String SWITCHER_CHECK_WEIBO_USER = "feature.auth.check.weiboUser";
	private static final SwitcherManager SWITCH_MANAGER;
	
	static
	{
		SWITCH_MANAGER = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
		SWITCH_MANAGER.registerSwitcher(SWITCHER_CHECK_WEIBO_USER, true);
	}
	/**
	 * Per-thread flag read by auth after doAuth returns; any thread that never called
	 * setCheckWeiboUser sees false, and a value set while handling one request stays on that
	 * thread until it is set again.
	 */
	protected final ThreadLocal<Boolean> checkWeiboUser=new ThreadLocal<Boolean>()
	{
		@Override
		protected Boolean initialValue(){
			return false;
		}
	};
	
	protected void setCheckWeiboUser(boolean switcher)
	{
		checkWeiboUser.set(switcher);
	}
	/**
	 * The value goes through the ThreadLocal, so it is stored only for the thread that runs this
	 * constructor.
	 */
	public AbstractAuthSpi(boolean checkWeiUser)
	{
		setCheckWeiboUser(checkWeiUser);
	}

	@Autowired
	public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
		this.mblogAuthProvider = mblogAuthProvider;
	}
	
	@Autowired
	public void setWeiboUserProvider(WeiboUserProvider weiboUserProvider)
	{
		this.weiboUserProvider = weiboUserProvider;
	}
	
	@Autowired
	public void setSsoAuthProvider(SsoAuthProvider ssoAuthProvider) {
		this.ssoAuthProvider = ssoAuthProvider;
	}
	@Autowired
	@Resource(name="defaultAuthCacheDataSource")
	public void setDefaultAuthCache(CacheDataSource defaultAuthCache) {
		this.defaultAuthCache = defaultAuthCache;
	}
	@Override
	public boolean canAuth(AuthRequest request)
	{
		try
		{
			// The perf key embeds getName(), so each SPI's canAuth timing is recorded separately.
			PerfLogSession perfSession = ApiLogger.perf("auth-spi-"+this.getName()+"-canAuth", 10);
			perfSession.start();
			boolean result = checkCanAuth(request);
			perfSession.stop();
			if(ApiLogger.isTraceEnabled())
				ApiLogger.trace(this.getName()+" can auth:"+result);
			return result;
		}
		catch(Exception e)
		{
			// Any exception, including runtime ones from subclass parsing, is logged and reported
			// as "cannot authenticate", so SPI selection passes over this SPI instead of failing.
			ApiLogger.error("check can auth error:", e);
			return false;
		}
	}
	
	/**
	 * 判断请求参数中是否有当前认证方式所用到的所有参数。
	 * @param request
	 * @return
	 */
	protected abstract boolean checkCanAuth(AuthRequest request);
	
	/**
	 * 认证方法
	 * @param request
	 * @return
	 */
	@Override
	public long auth(AuthRequest request) throws AuthException
	{
		PerfLogSession perfSession = ApiLogger.perf("auth-spi-"+this.getName()+"-doAuth", 10);
		perfSession.start();
		long result = doAuth(request);
		perfSession.stop();
		// All three conditions must hold; a uid of 0 or below skips the lookup, so for example a
		// doAuth result of 0 is returned as is with no provider call.
		if(SWITCH_MANAGER.getSwitcher(SWITCHER_CHECK_WEIBO_USER).isOpen()&&this.checkWeiboUser.get()&&result>0)
		{
			perfSession = ApiLogger.perf("auth-isWeiboUser", 10);
			perfSession.start();
			boolean isWeiboUser = weiboUserProvider.isWeiboUser(result);
			perfSession.stop();
			// A positive uid that the provider does not recognise is rejected with E_USER_NOTOPEN
			// instead of being returned.
			if(!isWeiboUser)
				throw new AuthException(AuthExcepFactor.E_USER_NOTOPEN);
		}
		return result;
	}
	
	@Override
	public long auth(AuthRequest request, boolean required) {
		// This method declares no throws clause yet calls auth, which throws AuthException, so
		// AuthException is unchecked; with required true it reaches the caller unchanged.
		if(required){
			return this.auth(request);
		}else{
			try{
				return this.auth(request);
			}catch(AuthException e){
				ApiLogger.warn("auth-fail code:"+e.getFactor().getErrorCode()+",msg"+e.getMessage());
				return 0;
			}
		}
	}
	
	
	protected abstract long doAuth(AuthRequest request) throws AuthException;

	@Override
	public void afterAuth(long uid, MblogAuth mblogAuth, AuthRequest authRequest) {
		return;
	}

}
