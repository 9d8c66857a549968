/*
 * Fetches cookie encryption keys over HTTP from a configured URL, identifying the caller with the
 * MD5 hex of apiip followed by bssoPin, sent as the m parameter. The response is read as an
 * ampersand-delimited string. Only when its result field equals "succ" is the key field
 * URL-decoded and split into a map. Any other response or exception gives an immutable empty map.
 * The URL, pin and HTTP client come from named Spring resources; apiip is read from the config
 * loader when the instance is created.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.util.AuthUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.annotation.Resource;

import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("cookieKeySupport")
public class CookieKeySupportImpl implements CookieKeySupport {

	private String cookieEncryptKeyUrl;

	@Autowired
	@Required
	@Resource(name="cookieEncryptKeyUrl")
	public void setCookieEncryptKeyUrl(String cookieEncryptKeyUrl){
		this.cookieEncryptKeyUrl=cookieEncryptKeyUrl;
	}
	
	private String bssoPin;
	@Autowired
	@Required
	@Resource(name="bssoPin")
	public void setBssoPin(String bssoPin){
		this.bssoPin=bssoPin;
	}
	
	/** 向密钥服务表明身份的本机API地址（设置 auth.cookie.apiip） */
	private String apiip = ConfigLoaderFactory.getConfigLoader().getProperty("auth.cookie.apiip");
	
	@Autowired
	@Required
	@Resource(name="authHttpClient")
	public void setHttpclient(ApacheHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	/**
	 * The field initializer runs at construction, before setter injection, so the injected
	 * authHttpClient replaces this default instance.
	 */
	private ApacheHttpClient httpclient=new ApacheHttpClient();
	
	@Override
	public Map<String, String> getCookieEncryptKey()
	{
		Map<String, String> ret=new HashMap<String, String>();
		try {
			// The "&m=" suffix is appended directly, so the configured URL must already hold a
			// query string for m to be sent as a parameter.
			String result = this.httpclient.getURL(String.format("%s&m=%s",this.cookieEncryptKeyUrl,AuthUtils.urlEncode(DigestUtils.md5Hex(apiip + bssoPin))));
			if ("succ".equals(getFieldValue(result, "result"))) {
		            // The key field is URL-decoded before being split on whitespace into
		            // name=value tokens. A token without exactly one '=' is skipped.
		            String key = AuthUtils.urlDecode( getFieldValue(result, "key"));
	                    StringTokenizer st = new StringTokenizer(key);
			        while (st.hasMoreTokens()) {
				        String[] items = StringUtils.split(st.nextToken(), '=');
				        if( items.length != 2)
			        		continue;
				        ret.put(items[0], items[1]);
		                } 
			        // Can be an empty but mutable map when no token had exactly one '='; this
			        // differs from the immutable empty map returned on failure.
			        return ret;
			}
		} catch (Exception e) {
			ApiLogger.warn("getCookieEncryptKey error!", e);
		}
		// Reached for a null response, a result other than "succ", or any exception thrown by the
		// request or parsing.
		return Collections.emptyMap();
	}
	
	/**
	 * Finds the first occurrence of the field name anywhere in s, skips the name plus one
	 * character for '=', and reads up to the next '&' or the end. Example: in
	 * "result=succ&key=a%3D1", "result" gives substring(7, 11) = "succ", and "key" finds no later
	 * '&' and gives "a%3D1".
	 */
	private static String  getFieldValue(String s,String field)
	{
		if( s==null)
			return null;
		int pos1 = s.indexOf(field);
		if( pos1>=0)
		{
			int len = field.length() + 1;
			int pos2 = s.indexOf('&',pos1+len);
			if( pos2 > pos1)
				return EscInvalidXmlChar(s.substring(pos1+len, pos2) );
			else
				return EscInvalidXmlChar(s.substring(pos1+len));
		}
		else
			return null;
	}
	
	private static String EscInvalidXmlChar(String s)
	{
		if( s == null)
			return null;
		boolean valid=true;
		for(int i=0; i<s.length(); i++)
			if( s.charAt(i)<0x20 && s.charAt(i)!='\t' && s.charAt(i)!='\n' && s.charAt(i)!='\r')
			{
				valid = false;
				break;
			}
		if(valid)
			return s;
		StringBuilder sb = new StringBuilder(s);
		for(int i=0; i<sb.length(); i++)
		{
			if( sb.charAt(i)<0x20 && sb.charAt(i)!='\t' && sb.charAt(i)!='\n' && sb.charAt(i)!='\r')
				sb.setCharAt(i, ' ');
		}
		return sb.toString();
	}
}
