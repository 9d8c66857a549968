/*
 * Authenticates a request from its SUB token and returns the user id, or null when the token is
 * missing or fails any check. authCookie first gets the token. parseSubCookie then URL-decodes and
 * Base64-decodes it, verifies a signed MD5, AES-decrypts the body and getFields reads the
 * plaintext fields into a map. getSubCookieStatus turns the status byte and expiry into a
 * SubCookieStatus. Any status other than login is then limited by HTTP method and API path level,
 * and weak or expired cookies can also be checked against a "from" blacklist built from the parsed
 * SUBP map. Shared static state is the AES key loaded at class init, the switcher manager and
 * whiteListService, which setWhiteListService must fill before validateFrom runs.
 */
package com.weibo.api.auth.spi.cookie;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.MD5Utils;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.RSAUtils;
import com.weibo.api.auth.util.Util;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

/**
 * All members are static, so the class keeps no per-instance state and every request shares the
 * key bytes, switcher and whitelist service.
 */
public class SubCookieAuth {
	
	/**
	 * Expected at offset 0 of the Base64-decoded bytes in the format without the "_2" prefix,
	 * before decryption.
	 */
	private static final byte SUB_COOKIE_SUPPORT_VERSION = 1;
	/**
	 * Expected at offset 0 of the decrypted plaintext; validMagicNumber throws on any other value.
	 */
	private static final byte SUB_COOKIE_SUPPORT_MAGIC_NUMBER = (byte) 0xB1;
	
	/**
	 * Trailing bytes holding the RSA-encrypted MD5; in the format without the prefix, a decoded
	 * cookie of 64 bytes or fewer is rejected.
	 */
	private static final int SUB_COOKIE_SIGNATURE_LENGTH = 64;
	private static final int SUB_COOKIE_VERSION_OFFSET = 0;
	private static final int SUB_COOKIE_CONTENT_OFFSET = 1;
	
	/**
	 * Plaintext layout: magic at 0, create time at 1..4, status at 5, flag at 6..7, uid length at
	 * 8 and uid from 9; the fields after the uid each carry a one-byte length prefix.
	 */
	private static final int SUB_COOKIE_MAGIC_BYTE_OFFSET = 0;
	private static final int SUB_COOKIE_MAGIC_BYTE_LENGTH = 1;
	
	private static final int SUB_COOKIE_CREATE_TIME_OFFSET = 1;
	private static final int SUB_COOKIE_CREATE_TIME_LENGTH = 4;
	private static final int SUB_COOKIE_LOGING_STATUS_OFFSET = 5;
	private static final int SUB_COOKIE_LOGING_STATUS_LENGTH = 1;
	private static final int SUB_COOKIE_FLAG_OFFSET = 6;
	private static final int SUB_COOKIE_FLAG_LENGTH = 2;

	private static final int SUB_COOKIE_UID_LENGTH_OFFSET = 8;
	private static final int SUB_COOKIE_UID_LENGH_BYTE = 1;
	
	private static final int SUB_COOKIE_UID_OFFSET = 9;
	private static final int SUB_COOKIE_USERNAME_LENGTH_BYTE=1;
	private static final int SUB_COOKIE_FROM_LENGTH_BYTE=1;
	private static final int SUB_COOKIE_EXPIRE_TIME_LENGTH_BYTE=1;
	private static final int SUB_COOKIE_DOMAIN_LENGTH_BYTE=1;
	
	private final static String HTTP_METHOD_GET = "GET";
	
	private final static String UNKOWN_LOGIN_INFO = "unknow";
	

	private static final String SUB_COOKIE_UID_KEY = "uid";
	private static final String SUB_COOKIE_STATUS_KEY = "status";
	private static final String SUB_COOKIE_EXPIRETIME_KEY = "expire_time";
	private static final String SUB_COOKIE_FROM_KEY = "from";
	private static final String SUB_COOKIE_DOMAIN_KEY = "domain";
	private static final String SUB_COOKIE_CREATTIME_KEY = "creattime";
	
	private static final String METHOD_NAME = "SUB_COOKIE";
	private static final String SUB_COOKIE_FROM_GROUPNAME = "sub_cookie_from";
	
 	/**
 	 * Codes are compared with the decrypted status byte, and the descriptions are the tokens
 	 * matched against the status list of a blacklist entry.
 	 */
 	enum SubCookieStatus{
		SUB_COOKIE_LOGIN_STATUS((byte)0,"login"),
		SUB_COOKIE_VISITOR_STATUS((byte)20,"visitor"),
		SUB_COOKIE_LOGOUT_STATUS((byte)30,"logout"),
		SUB_COOKIE_WEAK_STATUS((byte)40,"weak"),
		SUB_COOKIE_EXPIRED_STATUS((byte)50,"expired"),
		SUB_COOKIE_PRELOGIN_STATUS((byte)60,"prelogin");
		
		private byte statusCode;
		private String statusdescription;
		
		private SubCookieStatus(byte statusCode, String statusdescription) {
			this.statusCode = statusCode;
			this.statusdescription = statusdescription;
		}

		public byte getStatusCode() {
			return statusCode;
		}
		
		public String getStatusdescription() {
			return statusdescription;
		}
		
		
		
	}
	/**
	 * Mask tested against the 16-bit flag; value 1 is its lowest bit.
	 */
	enum SubCookieFlagPosition{
		VALID_POSITION(1);
		
		private int position;
		
		private SubCookieFlagPosition(int v){
			position = v;
		}
		
	}
	
	/**
	 * validateFrom dereferences this, so it must be set before a weak or expired cookie reaches
	 * the from check while the switch is open.
	 */
	private static WhiteListService whiteListService;
	/**
	 * Shared switch lookup; the from check in validPreloginStatus runs only while the switch named
	 * below is open.
	 */
	private static final SwitcherManager SWITCH_MANAGER = SwitcherManagerFactoryLoader.
			getSwitcherManagerFactory().getSwitcherManager();
	final static String SWITCHER_SUBCOOKIE_AUTH_CHECK_FROM = "feature.auth.subcookie.from"; 
	
    /**
     * Hex key fetched under "sub_des_private_key" and used as an AES key in decryptCipherCookie.
     */
    private static byte[] SUB_DES_PRIVATE_KEY_BYTES ;
    /**
     * Sample token parsed once during class initialisation.
     */
    private static String ININ_SUB = "_2AkMjWMpZf8NhqwJRmPkXzmLkbotwwgHEiebDAHzsJxIyHmwP7CMDagGBnjaYDG_SmERKONriKfim";
	
	static{
		// The key must be loaded before the parse below, because decryption reads these bytes.
		SUB_DES_PRIVATE_KEY_BYTES = ByteConvertUtils.hexStringToBytes(CookieKeysStorage.getCookieKey("sub_des_private_key"));
		SWITCH_MANAGER.registerSwitcher(SWITCHER_SUBCOOKIE_AUTH_CHECK_FROM, true);
		// Any exception from the warm-up parse is swallowed, and the finally block logs the init
		// message in every case.
		try{
			 parseSubCookie(ININ_SUB);
		}catch(Exception e){
			
		}finally{
			ApiLogger.info("auth init success!");
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public static Long authCookie(AuthRequest request){
		String sub = getSUBCookie(request);
		if(StringUtils.isBlank(sub)){
			return null;
		}
		try{
			Map<String,Object> submap = parseSubCookie(sub);
			// When parsing gives back an empty map, this get returns null, and unboxing it throws;
			// the catch then makes the result null.
			byte statusByte = (Byte)submap.get(SUB_COOKIE_STATUS_KEY);
			SubCookieStatus cookieStatus = null;
			// Only weak and login cookies carry an expire time, so the other statuses pass null
			// here.
			if(submap.get(SUB_COOKIE_EXPIRETIME_KEY)!=null){
				byte[] expiretime = (byte[])submap.get(SUB_COOKIE_EXPIRETIME_KEY);
				cookieStatus = getSubCookieStatus(statusByte,expiretime);
			}else{
				cookieStatus = getSubCookieStatus(statusByte,null);
			}
			
			// Null when the SUBP cookie cannot be parsed; later steps treat null as "no login
			// source data".
			Map<String,Object> subpmap = parseSubpCookie(request);
			
			// Runs before the status checks, so the request carries login info even when it is
			// rejected afterwards.
			setLogininfoForAuthResponse(request,cookieStatus,subpmap);
			
			if(cookieStatus==SubCookieStatus.SUB_COOKIE_LOGIN_STATUS){
				request.setAttribute("checkWeiboUser",true);
			}else{
				// A request that is not GET and is not a live login must have its path allowed at
				// the post level; GET requests are checked per status below.
				if(!HTTP_METHOD_GET.equals(request.getMethod()) && !SubCookieApiLevel.validSubPostApiLevel(request.getApiPath())){	
					StringBuilder sb = new StringBuilder(128);
					sb.append(METHOD_NAME).append(" Auth failed. SUB COOKIE request API path is not in post API　whiteList.");
					ApiLogger.warn(sb);
					throw new AuthException(AuthExcepFactor.E_METHOD_ERROR,sb.toString());
				}
				if(cookieStatus==SubCookieStatus.SUB_COOKIE_VISITOR_STATUS ||
						cookieStatus==SubCookieStatus.SUB_COOKIE_LOGOUT_STATUS){
						validVisitorStatus(request,submap,cookieStatus);
				}else if(cookieStatus==SubCookieStatus.SUB_COOKIE_EXPIRED_STATUS ||
						cookieStatus==SubCookieStatus.SUB_COOKIE_WEAK_STATUS){
						validPreloginStatus(request,submap,cookieStatus,subpmap);
				}else{
					StringBuilder sb = new StringBuilder(64);
					sb.append(METHOD_NAME).append(" Auth failed. invalid cookie status ").append(statusByte);
					ApiLogger.warn(sb);
					throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
				}
				request.setAttribute("checkWeiboUser",false);
			}
			// The uid bytes are decoded with the platform charset; text that does not convert
			// becomes 0 through the default.
			Long uid = AuthUtils.convertLong(new String((byte[])submap.get(SUB_COOKIE_UID_KEY)), 0L);
			return uid;
		}catch(Exception e){
			ApiLogger.warn("SubCookieAuth.authCookie failed. " + e.getMessage());
			return null;
		}	
	}
	
	/**
	 * Priority is the SUB cookie, then the gsid_CTandWM cookie, then the gsid parameter. A
	 * gsid_CTandWM cookie that is present but blank still beats the parameter and ends as null.
	 */
	private static String getSUBCookie(AuthRequest request){
		String sub = request.getCookie("SUB");
		
		if (StringUtils.isBlank(sub)) {
			String gsid = (request.getCookie("gsid_CTandWM")!=null) ? request.getCookie("gsid_CTandWM") : request.getParameter("gsid");
			if(StringUtils.isBlank(gsid)){
				sub = null;
			}else{
				sub = gsid;
			}
		}
		return sub;
	}
	
	private static Map<String,Object> parseSubpCookie(AuthRequest request){
		Map<String,Object> subpmap = null;
		try{
			subpmap = SubpCookieAuth.parseSubpCookieToMap(request);
		}catch(Exception e){
			
		}
		return subpmap;
	}
	
	/**
	 * Returns true or throws. Only GET needs the visitor level here, since authCookie already
	 * filtered other methods. The uid must be 13 characters for visitor or 10 for logout; a
	 * 10-character visitor uid throws.
	 */
	private static Boolean validVisitorStatus(AuthRequest request,Map<String,Object> submap,SubCookieStatus cookileStatus){
		String apiPath = request.getApiPath();
		if (HTTP_METHOD_GET.equals(request.getMethod()) && !SubCookieApiLevel.validVisitorApiLevel(apiPath)) {
			StringBuilder sb = new StringBuilder(128);
			sb.append(METHOD_NAME).append(" Auth faild. API ").append(apiPath).append(" not in visitor whitelist");
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
		}
		
		int uidLength = new String((byte[])submap.get(SUB_COOKIE_UID_KEY)).length();
		if((uidLength ==13 && cookileStatus==SubCookieStatus.SUB_COOKIE_VISITOR_STATUS)||
				(uidLength ==10 && cookileStatus==SubCookieStatus.SUB_COOKIE_LOGOUT_STATUS)){
			return true;
		}
		StringBuilder sb = new StringBuilder(128);
		sb.append(METHOD_NAME).append(" Auth faild. invalid UID length ").append(uidLength);
		ApiLogger.warn(sb);
		throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());	
	}

	/**
	 * GET requests need the prelogin level. The from check runs only while the switch is open,
	 * SUBP was parsed and a create time exists; a ParseException there is logged and the request
	 * continues.
	 */
	private static void validPreloginStatus(AuthRequest request,Map<String,Object> submap,SubCookieStatus cookileStatus,Map<String,Object> subpmap){
		String apiPath = request.getApiPath();
		if(HTTP_METHOD_GET.equals(request.getMethod()) && !SubCookieApiLevel.validPreloginApiLevel(apiPath)){
			StringBuilder sb = new StringBuilder(128);
			sb.append(METHOD_NAME).append(" Auth faild. API ").append(apiPath).append(" not in prelogin whitelist");
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
		}
		if(SWITCH_MANAGER.getSwitcher(SWITCHER_SUBCOOKIE_AUTH_CHECK_FROM).isOpen() && subpmap!=null && submap.get(SUB_COOKIE_CREATTIME_KEY)!=null){
			Boolean validFromResult = true;
			try{
				validFromResult = validateFrom(subpmap,ByteConvertUtils.from4ByteArray((byte[])submap.get(SUB_COOKIE_CREATTIME_KEY)),cookileStatus);
				if(!validFromResult){
					StringBuilder sb = new StringBuilder(64);
					sb.append(METHOD_NAME).append(" Auth faild.  login spr/appid/refer in black list!");
					ApiLogger.warn(sb);
					throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
				}	
			}catch(ParseException e){
				StringBuilder sb = new StringBuilder(64);
				sb.append(METHOD_NAME).append(" Auth faild.  Parse blacklist in whitelistService fail!");
				ApiLogger.warn(sb);
			}			
		}
		if(submap.get(SUB_COOKIE_DOMAIN_KEY)!=null){
			validateDomain(new String((byte[])submap.get(SUB_COOKIE_DOMAIN_KEY)));
		}
	}
	
	/**
	 * Blacklist entries look like from^time^statuses, and entries without exactly three fields are
	 * ignored. An entry matches when a spr, refer or appid value equals from and the cookie was
	 * created before the time. With statuses "weak,expired", a matching weak cookie returns false.
	 * An empty list returns true.
	 */
	private static Boolean validateFrom(Map<String,Object> subpmap,int creattime,SubCookieStatus cookileStatus) throws ParseException{
		String apiGroupName= whiteListService.getApiGroupName(SUB_COOKIE_FROM_GROUPNAME);
		Set<String> WhiteIplist = whiteListService.getCookieAuthBlackList(apiGroupName);
		for(String ip:WhiteIplist){
			String[] ipFileds = ip.split("\\^");
			if(ipFileds.length==3){
				String fromfield= ipFileds[0];
				String creattimefield=ipFileds[1];
				String statusfield=ipFileds[2];
				for(Map.Entry<String, Object> entry:subpmap.entrySet()) {
					if((entry.getKey().equals("spr") || entry.getKey().equals("refer") || entry.getKey().equals("appid"))
							&& entry.getValue()!=null && entry.getValue().equals(fromfield) && creattime<Util.convertDataStrToTimeStamp(creattimefield)){
						if(cookileStatus ==  SubCookieStatus.SUB_COOKIE_EXPIRED_STATUS){
							for(String statusStr:statusfield.split(",")){
								if(statusStr.equals(SubCookieStatus.SUB_COOKIE_EXPIRED_STATUS.getStatusdescription())){
									return false;
								}
							}
						}else if(cookileStatus ==  SubCookieStatus.SUB_COOKIE_WEAK_STATUS){
							for(String statusStr:statusfield.split(",")){
								if(statusStr.equals(SubCookieStatus.SUB_COOKIE_WEAK_STATUS.getStatusdescription())){
									return false;
								}
							}
						}
					}
				}
			}	
		}
		return true;
	}
	
	private static Boolean validateDomain(String domain){
		return true;
		
	}
	
	
	/**
	 * Stores a map under a request attribute. login_status is the numeric code, or absent when the
	 * status is null. login_method comes from "lt". login_from joins the matching SUBP keys in
	 * HashMap order, for example "spr=>a,appid=>b"; with none it stays the unknown marker.
	 */
	private static void setLogininfoForAuthResponse(AuthRequest request,SubCookieStatus cookieStatus,Map<String,Object> subpmap){
		Map<String,Object> loginmap = new HashMap<String,Object>();		
		
		if(cookieStatus!=null){
			loginmap.put("login_status",Byte.valueOf(cookieStatus.getStatusCode()).intValue());
		}
		String login_type = UNKOWN_LOGIN_INFO;
		String login_from = UNKOWN_LOGIN_INFO;
		
		if(subpmap!=null){
			if(subpmap.get("lt")!=null){
				login_type = (String)subpmap.get("lt");
			}
			int count=0;
			for(Map.Entry<String, Object> entry:subpmap.entrySet())
			{		
				if((entry.getKey().equals("spr") || entry.getKey().equals("refer") || entry.getKey().equals("appid")) && entry.getValue()!=null){
					if(count==0){
						login_from= entry.getKey() + "=>" +(String)entry.getValue();
					}else{
						login_from = login_from + "," + entry.getKey() + "=>" +(String)entry.getValue();
					}
					count++;
				}
			}
		}
		
		loginmap.put("login_method",login_type);
		loginmap.put("login_from", login_from);
		request.setAttribute("cookie_logininfo_for_heartbeatlog",loginmap);
		
	}

	
	
	/**
	 * Handles two formats. Tokens starting with "_2" must decode to more than 20 bytes and are
	 * checked and decrypted by SubCookieAuthV2. Other tokens must decode to more than 64 bytes or
	 * this throws. An MD5 mismatch returns an empty map, which authCookie turns into null.
	 */
	private static Map<String,Object> parseSubCookie(String sub) throws UnsupportedEncodingException,AuthException{
		Map<String,Object> submap = new HashMap<String,Object>();		
		try {
			sub = URLDecoder.decode(sub,"UTF-8");	
		} catch (UnsupportedEncodingException e) {
			StringBuilder sb = new StringBuilder(64);
			sb.append(METHOD_NAME).append("URLDecoder.decode SUB COOKIE failed.");
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
			
		}
		// The MD5 check receives the decoded token with its "_2" prefix, while only the part after
		// the prefix is Base64-decoded.
		if(sub.charAt(0)== '_' && sub.charAt(1)=='2'){
			String base64_data = sub.substring(2);
			base64_data = prepareBeforeBase64Decode(base64_data);
			byte[] cookieBytes = RSAUtils.decodeBase64(base64_data);
			if (cookieBytes == null || cookieBytes.length <= 20) {
				return submap;
			}
			
			boolean validMd5 =  SubCookieAuthV2.validCookieMd5(cookieBytes,sub);
			if(!validMd5){
				return submap;
			}
			
			byte[] decryptBytes = SubCookieAuthV2.decryptCipherCookie(cookieBytes);
			if(decryptBytes!=null && decryptBytes.length > 0 && validMagicNumber(decryptBytes)){
				submap=getFields(decryptBytes);
			}	
			return submap;
		}else{
			// Converts the URL-safe alphabet back to standard Base64 before decoding; see
			// prepareBeforeBase64Decode.
			sub = prepareBeforeBase64Decode(sub);
			byte[] cookieBytes = RSAUtils.decodeBase64(sub);
			if (cookieBytes == null || cookieBytes.length <= SUB_COOKIE_SIGNATURE_LENGTH) {// cookie格式不正确,cookie校验失败
				ApiLogger.warn(new StringBuilder(64).append(METHOD_NAME).append(" failed. sub cookie is empty or length is invalid"));
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,"sub cookie is empty or length is invalid");
			}
		
			boolean validVersion = validCookieVersion(cookieBytes);
			if(!validVersion){
				return submap;
			}
			
			boolean validMd5 =  validCookieMd5(cookieBytes,sub);
			if(!validMd5){
				return submap;
			}
			
			byte[] decryptBytes = decryptCipherCookie(cookieBytes);
			if(decryptBytes!=null && decryptBytes.length > 0 && validMagicNumber(decryptBytes)){
				submap=getFields(decryptBytes);
			}	
			return submap;
		}
	
		
	}

	/**
	 * Copies fields by offset out of the plaintext. For example, a 10-byte uid has its length byte
	 * at 8, the uid at 9..18 and the username length byte at 19. Each later offset is the previous
	 * offset plus the previous field's length.
	 */
	private static Map<String,Object> getFields(byte[] decryptBytes) throws AuthException{
		Map<String,Object> submap = new HashMap<String,Object>();
		byte[] creattimeBytes = new byte[SUB_COOKIE_CREATE_TIME_LENGTH];
		System.arraycopy(decryptBytes, SUB_COOKIE_CREATE_TIME_OFFSET, creattimeBytes, 0, SUB_COOKIE_CREATE_TIME_LENGTH);
		submap.put(SUB_COOKIE_CREATTIME_KEY,creattimeBytes);
		
		byte cookieStatus = decryptBytes[SUB_COOKIE_LOGING_STATUS_OFFSET];
		submap.put(SUB_COOKIE_STATUS_KEY,cookieStatus);
		
		byte[] flagBytes = new byte[SUB_COOKIE_FLAG_LENGTH];
		System.arraycopy(decryptBytes, SUB_COOKIE_FLAG_OFFSET, flagBytes, 0, SUB_COOKIE_FLAG_LENGTH);
		// Big-endian: flag bytes 0x00 0x01 give 1, which has the lowest bit set, so the cookie is
		// rejected.
		int flagValue = ((flagBytes[0] & 0xFF) << 8) | (flagBytes[1] & 0xFF);
		if((flagValue & SubCookieFlagPosition.VALID_POSITION.position)==SubCookieFlagPosition.VALID_POSITION.position){
			StringBuilder sb = new StringBuilder(64);
			sb.append(METHOD_NAME).append(" Auth faild. invalid cookie flag ").append(flagValue);
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
		}	
		// The length byte is signed, so values above 127 become negative array sizes.
		byte uidLength = decryptBytes[SUB_COOKIE_UID_LENGTH_OFFSET];
		byte[] uidBytes = new byte[uidLength];
		System.arraycopy(decryptBytes,SUB_COOKIE_UID_OFFSET,uidBytes, 0, uidLength);
		submap.put(SUB_COOKIE_UID_KEY,uidBytes);
		
		// Only weak and login cookies carry the username, from, expire and domain fields; for the
		// other statuses the map stops at the uid.
		if(cookieStatus==SubCookieStatus.SUB_COOKIE_WEAK_STATUS.getStatusCode()||
				cookieStatus==SubCookieStatus.SUB_COOKIE_LOGIN_STATUS.getStatusCode()){
			
			// 9 is the uid offset, so the username length byte sits right after the uid.
			int username_length_offset = 9+uidLength;
			byte username_length = decryptBytes[username_length_offset];
			int username_offset = username_length_offset+1;
			byte[] usernamebytes = new byte[username_length];
			System.arraycopy(decryptBytes, username_offset, usernamebytes, 0, username_length);
			
			int from_length_offset =  username_length_offset+1+username_length;
			byte  from_length=decryptBytes[from_length_offset];
			int from_offset = from_length_offset+1;
			byte[] frombytes = new byte[from_length];
			System.arraycopy(decryptBytes, from_offset, frombytes, 0, from_length);
			submap.put(SUB_COOKIE_FROM_KEY,frombytes);
						
			int expiretime_length_offset = from_offset+from_length;
			byte expiretime_lenth = decryptBytes[expiretime_length_offset];
			int expiretime_offset = expiretime_length_offset+1;
			byte[] expiretimeBytes = new byte[expiretime_lenth];
			System.arraycopy(decryptBytes, expiretime_offset, expiretimeBytes, 0, expiretime_lenth);
			submap.put(SUB_COOKIE_EXPIRETIME_KEY,expiretimeBytes);
			
			int domain_lengh_offset = expiretime_offset + expiretime_lenth;
			byte domain_lengh = decryptBytes[domain_lengh_offset];
			int domain_offset = domain_lengh_offset+1;
			byte[] domainBytes = new byte[domain_lengh];
			System.arraycopy(decryptBytes, domain_offset, domainBytes, 0, domain_lengh);
			submap.put(SUB_COOKIE_DOMAIN_KEY,domainBytes);
			
		}
		return submap;
		
	}
	
	/**
	 * Visitor, logout and weak map directly. Login needs a 4-byte expiry compared with the current
	 * epoch seconds: an expiry at or after now stays login, and one before now becomes expired.
	 * Anything else returns null.
	 */
	private static SubCookieStatus getSubCookieStatus(byte statusBytes,byte[] expiretTimeBytes){
		if(statusBytes == SubCookieStatus.SUB_COOKIE_VISITOR_STATUS.getStatusCode()){
			return SubCookieStatus.SUB_COOKIE_VISITOR_STATUS;	
		}
		
		if(statusBytes == SubCookieStatus.SUB_COOKIE_LOGOUT_STATUS.getStatusCode()){
			return SubCookieStatus.SUB_COOKIE_LOGOUT_STATUS;
		}
		
		if(statusBytes ==SubCookieStatus.SUB_COOKIE_WEAK_STATUS.getStatusCode()){
			return SubCookieStatus.SUB_COOKIE_WEAK_STATUS;
		}
		
		if(statusBytes == SubCookieStatus.SUB_COOKIE_LOGIN_STATUS.getStatusCode() && 
				expiretTimeBytes!=null && 
				expiretTimeBytes.length==4 &&
				ByteConvertUtils.from4ByteArray(expiretTimeBytes)>= (System.currentTimeMillis()/1000)){
			return SubCookieStatus.SUB_COOKIE_LOGIN_STATUS;
		}
		
		if(statusBytes ==SubCookieStatus.SUB_COOKIE_LOGIN_STATUS.getStatusCode() &&
				expiretTimeBytes!=null && 
				expiretTimeBytes.length==4 &&
				ByteConvertUtils.from4ByteArray(expiretTimeBytes)<(System.currentTimeMillis()/1000)){
			return SubCookieStatus.SUB_COOKIE_EXPIRED_STATUS;
		}
		return null;
		
	}
	
	/**
	 * Maps '-' to '+', '_' to '/' and '.' to '=' so that the Base64 decoder accepts the token.
	 */
	private static String prepareBeforeBase64Decode(String sub) {
		sub = sub.replace("-", "+").replace("_", "/").replace(".", "=");
		return sub;
	}
	
	/**
	 * Returns true or throws; it never returns false.
	 */
	private static boolean validMagicNumber(byte[] decryptBytes) {
		byte magciNumber = decryptBytes[SUB_COOKIE_MAGIC_BYTE_OFFSET];
		if (magciNumber != SUB_COOKIE_SUPPORT_MAGIC_NUMBER) {
			StringBuilder sb = new StringBuilder(128);
			sb.append(METHOD_NAME).append(" failed. invalid magic ").append(magciNumber);
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
		}
		return true;
	}
	
	/**
	 * Returns true or throws on any version other than 1.
	 */
	private static boolean validCookieVersion(byte[] cookie) {
		byte version = cookie[SUB_COOKIE_VERSION_OFFSET];
		if (version != SUB_COOKIE_SUPPORT_VERSION) {
			StringBuilder sb = new StringBuilder(128);
			sb.append(METHOD_NAME).append(" failed. invalid version = ")
					.append(version);
			ApiLogger.warn(sb);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,sb.toString());
		}
		return true;
	}
	
	/**
	 * Hashes every byte before the trailing 64, version byte included. It then RSA-decrypts those
	 * 64 bytes with the "sub_rsa_public_key" key and returns true only when the decrypted text
	 * equals the hash string.
	 */
	private static boolean validCookieMd5(byte[] cookie,String cookiePlainText) {
		boolean isModified = true;
        int cookieBytesLength = cookie.length;

        byte[] dest = new byte[cookieBytesLength - SUB_COOKIE_SIGNATURE_LENGTH];
        
        // Exclude last 64B; meaning copy cookie except last 64B
        System.arraycopy(cookie, 0, dest, 0,cookieBytesLength - SUB_COOKIE_SIGNATURE_LENGTH);
        String cookieMD5 = MD5Utils.md5(dest);
        
        dest = new byte[SUB_COOKIE_SIGNATURE_LENGTH]; 
        int signatureLength = cookieBytesLength - SUB_COOKIE_SIGNATURE_LENGTH;
        System.arraycopy(cookie, signatureLength, dest, 0, SUB_COOKIE_SIGNATURE_LENGTH);
        byte[] signurate = null;
        try {
            signurate = RSAUtils.decryptByPublicKey(dest, CookieKeysStorage.getCookieKey("sub_rsa_public_key"));
        } catch (Exception e) {
            ApiLogger.warn("SubCookieAuthSpi.authCookie decrypt signurate failed!", e);
        }
        String signurateStr = new String(signurate);
        if (!StringUtils.equals(signurateStr, cookieMD5)) {
        	ApiLogger.warn(new StringBuilder(128).append(METHOD_NAME)
        			.append(" compare md5 failed, signurate = ").append(signurateStr)
        			.append(", cookie's md5 = ").append(cookieMD5));
            isModified = false;
        }
        return isModified;
	}
	
	private static byte[] decryptCipherCookie(byte[] encryptBytes){
		
	  // content lies between the leading version byte and the trailing signature
	  int cookieContentLength = encryptBytes.length - SUB_COOKIE_SIGNATURE_LENGTH
	              - SUB_COOKIE_CONTENT_OFFSET;
	  byte[] decryptingBytes = new byte[cookieContentLength];
	  System.arraycopy(encryptBytes, SUB_COOKIE_CONTENT_OFFSET, decryptingBytes, 0, cookieContentLength);
      
	  byte[] decrypted = null;
      try {
          SecretKeySpec keyspec = new SecretKeySpec(SUB_DES_PRIVATE_KEY_BYTES, "AES");
          // The body is decrypted as AES in ECB mode with PKCS5 padding; any failure is logged and
          // leaves the result null, so parseSubCookie returns an empty map.
          Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
          cipher.init(Cipher.DECRYPT_MODE, keyspec);
          decrypted = cipher.doFinal(decryptingBytes);
      } catch (Exception ex) {
          ApiLogger.warn(new StringBuilder(128).append(METHOD_NAME).append(" decrypt the cookie failed."), ex);
      }
		
      return decrypted;	
	}
	
	/**
	 * Must be called before authentication can reach validateFrom.
	 */
	public static void setWhiteListService(WhiteListService whiteListService) {
		SubCookieAuth.whiteListService = whiteListService;
	}
}
