/*
 * Process-wide holder through which code that is not injected reaches the auth, base-auth and
 * white-list services, via getInstance(). Spring fills the services through the @Autowired setters
 * and supplies the ApplicationContext.
 */
package com.weibo.api.auth;

import com.weibo.api.auth.service.AuthService;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.BaseAuthService;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public final class AuthFactory implements InitializingBean, ApplicationContextAware {

	private static AuthFactory factory = new AuthFactory();

	private BaseAuthService baseAuthService;
	
	

	private WhiteListService whiteListService;
	
	private AuthService authService;

	private ApplicationContext applicationContext;
	

	private AuthFactory() {
	}

	/**
	 * Returns the static instance. Its services are set only if the container wires this same
	 * object, for example by building the bean through getInstance(), because a second instance
	 * would receive the injections instead.
	 */
	public static AuthFactory getInstance() {
		return factory;
	}

	@Autowired
	public void setBaseAuthService(BaseAuthService baseAuthService) {
		this.baseAuthService = baseAuthService;
	}

	public BaseAuthService getBaseAuthService() {
		return baseAuthService;
	}


	public AuthService getAuthService() {
		return authService;
	}
	

	@Autowired
	@Required
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public WhiteListService getWhiteListService() {
		return whiteListService;
	}
	
	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	public void afterPropertiesSet() throws Exception {
		
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

}
