/*
 * Resolves a request to a uid from login cookies, trying the SUB cookie first, then the main-site
 * parser, then the wireless parser, and keeping the first non-null uid. Once a uid is found, a
 * present Referer is checked for non-GET requests outside intranet mode. A blank Referer blocks
 * numeric sources that are neither in CookieLimit nor whitelisted under "cookie_auth" from the
 * write paths in urls. In intranet mode, sources listed in postsourceApps that send proxy_source
 * have the request's source attribute swapped. Injecting the whitelist service also hands it to
 * SubCookieAuth.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.ApiVersion;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CookieSpi")
public class CookieAuthSpi extends AbstractAuthSpi {
	public static final String SPI_NAME = "cookie";
	public static final String ORIGINAL_SOURCE = "original_source";
	private static final String PROXY_SOURCE_KEY = "proxy_source";
	private static final String ATTR_SOURCE_KEY = "source";
	private static final String HEADER_RERFER = "Referer";
	/**
	 * Request attribute name that doSubCookieAuth reads after SubCookieAuth has run, to override
	 * the per-thread user check.
	 */
	public static final String CHECK_WEI_USER="checkWeiboUser";

	private WhiteListService whiteListService;

	public CookieAuthSpi() {
		// A missing property falls back to "true", which turns the check on; any other value, such
		// as "TRUE" or "yes", turns it off because the comparison is exact.
		super("true".equals(ApiEnv.getProperty(AUTH_CHECK_USER, "true")));
	}

	@Override
	public String getName() {
		return SPI_NAME;
	}

	@Override
	protected boolean checkCanAuth(AuthRequest request) {
		String sue = request.getCookie(CookieAuthSpiUtlils.SUE);
		String sup = request.getCookie(CookieAuthSpiUtlils.SUP);
		String suw = request.getCookie(CookieAuthSpiUtlils.SUW);
		String sub = request.getCookie(CookieAuthSpiUtlils.SUB);

		// Accepts SUW alone, SUB alone, or SUE together with SUP; SUE without SUP returns false.
		return (suw != null) || (sue != null && sup != null) || sub != null;
	}

	@Override
	protected long doAuth(AuthRequest request) {
		String sub = request.getCookie(CookieAuthSpiUtlils.SUB);
		String sue = request.getCookie(CookieAuthSpiUtlils.SUE);
		String sup = request.getCookie(CookieAuthSpiUtlils.SUP);
		String suw = request.getCookie(CookieAuthSpiUtlils.SUW);
		// Repeats the canAuth condition so that a direct call to doAuth without the needed cookies
		// still fails with an explicit message.
		if (!(sub != null || (sue != null && sup != null) || suw != null)) {
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth failed,miss Cookie var.");
		}
		// Resets the flag to true on every call, discarding any value left on this thread by an
		// earlier request; only doSubCookieAuth can switch it off again.
		setCheckWeiboUser(true);
		Long uid = null;

		// 1. app 解析 SUB
		if (sub != null) {
			uid = doSubCookieAuth(request);
		}

		// 2. 主站解析
		if (uid == null)
			uid = doMainSiteCookieAuth(request);

		// 3. 无线解析
		if (uid == null)
			uid = doWireLessCookieAuth(request);

		if (uid != null) {
			String referer = request.getHeader(HEADER_RERFER);
			// A present Referer is validated only when canCheckReferer allows it; for GET or
			// intranet requests it is accepted without checking.
			if (StringUtils.isNotBlank(referer)) {
				if (canCheckReferer(request) && (!AuthUtils.checkReferer(referer))) {
					ApiLogger.warn("COOKIE_REFERER_CHECK"
							+ " fail. ip:"+request.getRemoteIp()+" uid:" + uid + " source:"
							+ request.getSource() + " url:"
							+ request.getApiPath() + " referer:" + referer);
					throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
				}
			} else {
				// Applies only outside intranet mode and only to all-digit sources. For example,
				// source "123", not in CookieLimit and not whitelisted, is rejected on
				// "/statuses/update" and allowed on any path not in urls.
				if (!ApiEnv.isIntranetMode() && StringUtils.isNumeric(request.getSource())) {
					boolean whiteCookieAuth = CookieLimit.contains(request.getSource())
							|| whiteListService.isWhiteUID("cookie_auth",
									NumberUtils.toLong(request.getSource()));
					if (!whiteCookieAuth && urls.contains(request.getApiPath())) {
						ApiLogger.warn("COOKIE_REFERER_CHECK" + " fail. ip:" + request.getRemoteIp()
								+ " uid:" + uid + " source:" + request.getSource() + " url:" + request.getApiPath()
								+ " referer:" + referer);
						throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
					}
				}
			}

			String proxy_source = request.getParameter(PROXY_SOURCE_KEY);
			String source = request.getSource();
			// The caller's source is kept under ORIGINAL_SOURCE before the source attribute is
			// replaced by proxy_source.
			if (ApiEnv.isIntranetMode() && StringUtils.isNotBlank(proxy_source) && postsourceApps.contains(source)) {
				request.setAttribute(ORIGINAL_SOURCE, source);
				request.setAttribute(ATTR_SOURCE_KEY, proxy_source);
			}
			return uid;
		}
		// Reached when all three parsers returned null, that is, cookies were present but none
		// produced a uid.
		throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
				"Auth failed,Cookie expires or invalid.");
	}
	
	private Long doMainSiteCookieAuth(AuthRequest request) {
		return MainSiteCookieAuth.authCookie(request);
	}
	
	private Long doWireLessCookieAuth(AuthRequest request) {
		return WireLessCookieAuth.authCookie(request);
	}

	private Long doSubCookieAuth(AuthRequest request) {
		Long uid = SubCookieAuth.authCookie(request);
		// The attribute is read only when SUB yields a uid; if it is absent, the flag stays true
		// as set by doAuth.
		Boolean check = (Boolean)request.getAttribute(CHECK_WEI_USER);
		if(uid!=null&&check!=null)
		{
			setCheckWeiboUser(check);
		}
		return uid;
	}

	/**
	 * Path set used both by canCheckReferer for V1 requests and by the blank-Referer rule in
	 * doAuth.
	 */
	static Set<String> urls = new HashSet<String>();

	static {
		urls.add("/statuses/update");
		urls.add("/statuses/repost");
		urls.add("/statuses/upload");
		urls.add("/comments/create");
		urls.add("/direct_messages/new");
		urls.add("/direct_messages/destroy");
		urls.add("/direct_messages/sent");
		urls.add("/direct_messages");
		urls.add("/direct_messages/user_list");
		urls.add("/friendships/destroy");
		urls.add("/friendships/create");
	}
	
	/**
	 * Source app ids that may substitute proxy_source for their source in intranet mode.
	 */
	static Set<String> postsourceApps;
	
	static {
		postsourceApps = new HashSet<String>();
		postsourceApps.add("482488748");
		postsourceApps.add("44202873");
		postsourceApps.add("8003029170");
		postsourceApps.add("2191225368");
		postsourceApps.add("1076491991");
		postsourceApps.add("4098244135");
		postsourceApps.add("2331954988");
		postsourceApps.add("2788144312");
		postsourceApps.add("3845272542");
		postsourceApps.add("2013364002");
		postsourceApps.add("4041596055");
		postsourceApps.add("3386639645");
		postsourceApps.add("838486247");
		postsourceApps.add("757169608");
		postsourceApps.add("1841842318");
		postsourceApps.add("2293144485");
		postsourceApps.add("2105216813");
	}

	/**
	 * True only outside intranet mode and for non-GET methods; V1 requests are further limited to
	 * paths in urls. For example, a V1 POST to "/statuses/show" gives false, while a POST under
	 * another API version gives true for any path.
	 */
	private boolean canCheckReferer(AuthRequest request) {
		boolean result = (!ApiEnv.isIntranetMode())
				&& (!"GET".equalsIgnoreCase(request.getMethod()));
		if (result && request.getApiVersion() == ApiVersion.V1) {
			result = urls.contains(request.getApiPath());
		}
		return result;
	}

	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
		// SubCookieAuth receives the same instance through its static setter, so both classes use
		// one whitelist service.
		SubCookieAuth.setWhiteListService(this.whiteListService);
	}

}
