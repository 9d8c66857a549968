/*
 * Resolves the client IP for a request. An intranet address is replaced by the one IPUtils reads
 * for API forwarding. A public address may be replaced first through the sae_server_ip whitelist
 * and then through the remote_ip_appkey whitelist together with the app's bind_ip list. Any
 * exception is logged, and the IP found so far is returned.
 */
package com.weibo.api.auth.request;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * IP检测，内网IP自动转到公网IP，SAE进行处理，确保IP正确，有可能，API的IP被绑定了，也要取API
 */
@Component
public class DefaultRequestIPDetecter implements RequestIPDetecter {

	/**
	 * Names of the whitelists queried through WhiteListService.
	 */
	static final String SAE_SERVER_IP_WL = "sae_server_ip";
	static final String REMOTE_IP_APPKEY_WL = "remote_ip_appkey";

	private WhiteListService whiteListService;

	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	@Override
	public String getRequestIP(AuthRequest authRequest, MblogAuth mblogAuth) {
		String ip = authRequest.getRemoteIp();

		// bindip
		String source = mblogAuth.getApp_key();
		try {
			if (IPUtils.isIntranetIP(ip)) {
				ip = IPUtils.getApiRemoteIP(authRequest);
			} else {
				// sae server ip
				if (whiteListService != null && whiteListService.isWhiteIP(SAE_SERVER_IP_WL, ip)) {
					String saeRemoteIp = IPUtils.getSaeRemoteIP(authRequest);
					authRequest.setAttribute("SaeRemoteIP", saeRemoteIp);
					ip = saeRemoteIp;
				}
				// api bind ip appkey
				if (whiteListService != null && whiteListService.isWhiteUID(REMOTE_IP_APPKEY_WL, NumberUtils.toLong(source))) {
					String bindIp = (String) mblogAuth.getProperty("bind_ip");
					if (!StringUtils.isBlank(bindIp) && isBindIp(bindIp, ip)) {
						String apiRemoteIp = IPUtils.getApiRemoteIP(authRequest);
						authRequest.setAttribute("API-RemoteIP", apiRemoteIp);
						ip = apiRemoteIp;
					}
				}
			}
		} catch (Exception e) {
			ApiLogger.error("RequestIPDetecter error", e);
		}
		return ip;
	}

	private boolean isBindIp(String bindIp, String ip) {
		String[] bdIp = bindIp.split(",");
		boolean isBindIp = false;
		for (int k = 0; k < bdIp.length; k++) {
			if (ip.equals(bdIp[k].trim())) {
				isBindIp = true;
				break;
			}
		}

		return isBindIp;
	}
}
