/*
 * Authenticates requests whose Authorization header uses the MAuth scheme, using an MD5 signature
 * over the sorted request parameters and the app's secret. checkCanAuth selects the request by its
 * header prefix. doAuth looks up the app from the request source, applies the whitelist and
 * signature checks while disableMockSwitcher is open, and marks the request as a manage request.
 * getSortBaseString, ComparableParameter and getParameters build the signed string, and
 * getSignatrue hashes it. doAuth returns uid 0 whenever it does not throw.
 */
package com.weibo.api.auth.spi.mauth;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AppKeyMissException;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.provider.DefaultMblogAuthProvider;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.auth.whitelist.WhiteListServiceImpl;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.oauth.OAuth;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("MAuthSpi")
public class MAuthSpi extends AbstractAuthSpi {
	private final static String SPI_NAME = "MAuth";
    public static final String AUTH_HEADER = "Authorization";
    private MblogAuthProvider mblogAuthProvider;
    private WhiteListService whiteListService;
    /**
     * When open, doAuth requires a whitelisted app key or IP and an exact signature match. When
     * closed, both checks are skipped and only the header shape, the timestamp and the app lookup
     * are enforced.
     */
    private Switcher disableMockSwitcher =  SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().
	 		registerSwitcher("feature.auth.mauth.disablemock", true);
    public static final String mauthSwitcherName="feature.auth.mauth.disablemock";
	public MAuthSpi() {
		super(false);
	}
	@Override
	@Required
    @Resource(type = DefaultMblogAuthProvider.class)
	public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider){
		this.mblogAuthProvider = mblogAuthProvider;
	}
	@Override
	public String getName() {
		return SPI_NAME;
	}
	@Required
	@Resource(type = WhiteListServiceImpl.class)
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}
	@Override
	protected boolean checkCanAuth(AuthRequest request) {		
		String authHeader = request.getHeader(AUTH_HEADER);	
		// Matches case-insensitively and needs a space after the scheme name, so "mauth abc" is
		// accepted but "MAuthabc" and a bare "MAuth" are not.
		if (StringUtils.isBlank(authHeader) ||  !authHeader.toLowerCase().startsWith(SPI_NAME.toLowerCase() + " ")) {
			return false;
		}else{
			return true;
		}
	}
	@Override
	protected long doAuth(AuthRequest request) throws AuthException {			
		MblogAuth mblogAuth = mblogAuthProvider.getMblogAuth(request.getSource());
	    if (mblogAuth == null) {
            throw new AppKeyMissException();
        }
	    boolean disableMock = disableMockSwitcher.isOpen();
	    if (disableMock) {
	        // Passing either list is enough: the app key, parsed as a long, under "mauth_appkey",
	        // or the remote IP under "mauth_ip".
	        if (!whiteListService.isWhiteUID("mauth_appkey", Long.parseLong(mblogAuth.getApp_key()))
	                && !whiteListService.isWhiteIP("mauth_ip", request.getRemoteIp())) {
	            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "app_key:" + mblogAuth.getApp_key() + " or ip:"
	                    + request.getRemoteIp() + "  not in white list");
	        }
	    }
		String authHeader = request.getHeader(AUTH_HEADER);	
		String[] ss = authHeader.split(" ");
        // The header must be exactly the scheme and the signature, as "MAuth <sig>"; extra spaces
        // produce more parts and fail here.
        if (ss.length != 2) {
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
        }	
		Map<String,String[]> paramMap = request.getParameterMap();
		// The timestamp comes from a header, not from the parameters, and is signed as a parameter
		// named timestamp.
		String timestamp=request.getHeader("timestamp");
		if(StringUtils.isBlank(timestamp))
		{
			throw new AuthException(AuthExcepFactor.OAUTH_PERAMETER_ABSENT, "timestamp is missing.");		
		}
		try{
			String baseString = getSortBaseString(paramMap, timestamp);
			
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("baseString:" + baseString);
			}
			String signatrue = getSignatrue(baseString, mblogAuth.getApp_secret());
			if (disableMock) {
			    // The computed digest is lowercase hex, so the client's value must match it byte
			    // for byte, including case.
			    if (!MessageDigest.isEqual(signatrue.getBytes("UTF-8"), ss[1].getBytes("UTF-8"))) {
		            ApiLogger.warn("Auth  mauth signature invalid requestSignatrue:" + ss[1] + "   compSignatrue:"
		                    + signatrue);
		            throw new AuthException(AuthExcepFactor.OAUTH_SIGNATURE_INVALID, "signature_invalid! " + ss[1]);
		        }
			}
			request.setAttribute("is_manage", true);
		} catch(AuthException e){
			throw e;
		} catch (Exception e) {
			ApiLogger.error("auth mauth:", e);	
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);			
		} 
		return 0;
	}
	
	
	/**
	 * Each value becomes its own entry, and a name with no values becomes one entry with an empty
	 * value; the timestamp is added alongside them. All entries are sorted by their encoded key
	 * and joined with "&" using each entry's toString. Repeated name and value pairs are all kept.
	 */
	public String getSortBaseString(Map<String,String[]> paramMap,String timestamp) throws IOException{
		List<ComparableParameter> comparableParameterList = new ArrayList<ComparableParameter>();
		comparableParameterList.add(new ComparableParameter(new OAuth.Parameter(
				"timestamp", timestamp)));
		for (Map.Entry<String, String[]> entry : paramMap.entrySet()) {
			String name=entry.getKey();
			String[] values = entry.getValue();
			if(values ==null||values.length==0)
			{
				comparableParameterList.add(new ComparableParameter(
						new OAuth.Parameter(name, "")));
				continue;
			}
			for(String value:values)
			{
				comparableParameterList.add(new ComparableParameter(
						new OAuth.Parameter(name, value)));
			}			
		}
		Collections.sort(comparableParameterList);
		List<Map.Entry<String, String>> sortList=getParameters(comparableParameterList);
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (java.util.Map.Entry<String, String> parameter : sortList) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(parameter.toString());
		}
		return sb.toString();
	}
	
    public String getSignatrue(String baseString,String secret){
    	// The secret is appended after an "&" and the whole string is hashed with MD5 to 32 hex
    	// characters.
    	String str = baseString + "&" + secret;
    	if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("md5 - " + baseString);
    	}
    	return DigestUtils.md5Hex(str);
    }
	
	/**
	 * Unwraps the original entries in the list's current order, so it must run after sorting.
	 */
	public List<Map.Entry<String, String>> getParameters(
			List<ComparableParameter> comparableParameterList) {
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
		for (ComparableParameter cp : comparableParameterList) {
			list.add(cp.value);
		}
		return list;
	}
	
	/**
	 * Wraps a parameter with a sort key made of its percent-encoded name and value joined by a
	 * space; compareTo orders by that key with String.compareTo.
	 */
	private static class ComparableParameter implements
			Comparable<ComparableParameter> {
		final Map.Entry value;
		private final String key;

		ComparableParameter(Map.Entry value) {
			this.value = value;
			String n = toString(value.getKey());
			String v = toString(value.getValue());
			this.key = OAuth.percentEncode(n) + ' ' + OAuth.percentEncode(v);
		}

		private static String toString(Object from) {
			return (from == null) ? null : from.toString();
		}

		@Override
		public int compareTo(ComparableParameter that) {
			return this.key.compareTo(that.key);
		}

		@Override
		public String toString() {
			return this.key;
		}
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		
	}


}
