/*
 * Issues and verifies per-appkey TAuth tokens. Each token is backed by a DAO record, a shared
 * cache (cacheDataSource) and a short-lived in-process cache. Issuing (getTokenStr, getTokenStrV4)
 * goes through getTAuthToken, which ensures a token exists for today's yyMMdd date, persists
 * changes with one retry, and then rewrites the shared and local cache keys. Verification
 * (checkTAuthUser) compares md5Hex(uid + token) with the caller's string. It tries the current
 * token and preToken first, then the dated tokens for today and yesterday, and remembers the last
 * failing string per appkey to skip repeated lookups.
 */
package com.weibo.api.auth.spi.tauth;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.cache.CacheDataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

@Service("tauthService")
public class TAuthServiceImpl implements TAuthService {
	/** 最大的过期时间，3天 */
	private static final Date Max_Expire_Time = new Date(3 * 24 * 3600 * 1000);
	/**
	 * Key suffixes: appkey + ".token" holds the current token, appkey + ".preToken" the previous
	 * one, appkey + "." + yyMMdd + ".token" a date-specific copy, and source + ".intoken" the last
	 * rejected header value.
	 */
	public static final String TOKENKEY = ".token";
	public static final String PREKEY = ".preToken";
	public static final String INCORRECTKEY = ".intoken";
	private TAuthDao tauthDao;
	/**
	 * In-process copy of the current token and preToken per appkey, consulted before the shared
	 * cache by getCurrToken and refreshed by resetTokenCache(TAuthToken) and by getCurrToken
	 * itself.
	 */
	private Cache<String, String> localCurrentToken = CacheFactory
			.createCache("CURRENT_TOKEN_CACHE");
	private CacheDataSource cacheDataSource;

	public TAuthServiceImpl() {
		// 设置缓存生命周期为300000毫秒（5分钟）
		localCurrentToken.setMaxLifetime(300000);
	}

	@Autowired
	@Required
	public void setTauthDao(TAuthDao tauthDao) {
		this.tauthDao = tauthDao;
	}

	@Autowired
	@Required
	@Resource(name = "tauthCacheDataSource")
	public void setCacheDataSource(
			CacheDataSource cacheDataSource) {
		this.cacheDataSource = cacheDataSource;
	}

	/**
	 * Formats the current date in the JVM default time zone as yyMMdd; the result forms part of
	 * the date-keyed cache key and of the dated DAO lookup.
	 */
	static String getToday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Calendar calendar = Calendar.getInstance();
		String today = sdf.format(calendar.getTime());
		return today;
	}

	/**
	 * Same format as getToday but one calendar day earlier, so a header signed with the previous
	 * day's token still verifies after midnight.
	 */
	static String getYesterday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		String yesterday = sdf.format(calendar.getTime());
		return yesterday;
	}

	@Override
	public String getTokenStrV4(String appkey) {
		TAuthToken t = getTAuthToken(appkey);
		String token = t.getToken();
		String time = t.getTime();
		String log = "tauth_gettoken_v4 appkey:" + appkey + ",time:" + time;
		TAuthSpi.tauthLog(log);
		return token;
	}

	@Override
	public String getTokenStr(String randomKey, String appkey) {
		TAuthToken t = getTAuthToken(appkey);
		String token = t.getToken();
		String preToken = t.getPreToken();
		String tokenStr = TAuthUtils.encrypt(token, randomKey, preToken);
		String time = t.getTime();
		String log = "tauth_gettoken appkey:" + appkey + ",time:" + time;
		TAuthSpi.tauthLog(log);
		return tokenStr;
	}

	/**
	 * Loads or creates today's token and returns the refreshed record; throws E_APP_API_LIMIT when
	 * the appkey has no DAO record or no preToken, and resetToken is what creates such a record.
	 */
	private TAuthToken getTAuthToken(String appkey) {
		String today = getToday();
		String token = getToken(appkey, today);
		TAuthToken t = tauthDao.getTAuthToken(appkey);
		if (t == null || t.getPreToken() == null)
			throw new AuthException(ExcepFactor.E_APP_API_LIMIT);
		boolean flag = false;
		// No token for today: a fresh six-digit token replaces the stored one, which moves down to
		// preToken; if none was stored the existing preToken is kept, so headers signed with the
		// previous token still verify.
		if (StringUtils.isBlank(token)) {
			token = TAuthUtils.createToken();
			String preToken = t == null ? null : t.getToken();
			if (preToken == null) {
				preToken = t.getPreToken();
			}
			t.setAppkey(Long.parseLong(appkey));
			t.setInitToken(token);
			t.setPreToken(preToken);
			t.setToken(token);
			t.setTime(today);
			flag = true;
		} else if (!token.equals(t.getInitToken())) {
			t.setAppkey(Long.parseLong(appkey));
			t.setInitToken(token);
			flag = true;
		}
		if (flag) {
			// One retry on a failed update; a second failure aborts with E_SERVICE_UNAVAILABLE
			// before any cache is rewritten.
			boolean result = tauthDao.updateTAuthToken(t,appkey);
			if (!result) {
				String log = "tauth_token_update_retry appkey:" + appkey;
				TAuthSpi.tauthLog(log);
				result = tauthDao.updateTAuthToken(t,appkey);
				if (!result) {
					log = "tauth_token_update_fail " + appkey;
					TAuthSpi.tauthLog(log);
					throw new WeiboApiException(
							ExcepFactor.E_SERVICE_UNAVAILABLE,
							"update db fail.please try latter.");
				}
				log = "tauth_token_update_success appkey:" + appkey;
				TAuthSpi.tauthLog(log);
			}
		}
		// Runs on every call, changed or not, so both cache layers are realigned with the DAO
		// record.
		resetTokenCache(t);
		return t;
	}

	/**
	 * Writes three entries: the date key with expiry, and appkey.token and appkey.preToken without
	 * expiry; the latter two also go into localCurrentToken so this node sees the new values at
	 * once.
	 */
	private void resetTokenCache(TAuthToken t) {
		String token = t.getToken();
		String appkey = Long.toString(t.getAppkey());
		String preToken = t.getPreToken();
		String today = getToday();
		String todayKey = appkey + "." + today
				+ TAuthServiceImpl.TOKENKEY;
		resetTokenCache(todayKey, token, true);
		String bakKey = appkey + ".token";
		resetTokenCache(bakKey, token, false);
		localCurrentToken.put(bakKey, token);
		String preKey = appkey + ".preToken";
		resetTokenCache(preKey, preToken, false);
		localCurrentToken.put(preKey, preToken);
	}

	private void resetTokenCache(String key, String token,
			boolean isHaveExpireTime) {
		if (isHaveExpireTime) {
			cacheDataSource.set(key, token, TAuthServiceImpl.Max_Expire_Time);
		} else {
			cacheDataSource.set(key, token);
		}
	}

	@Override
	public String resetToken(String appkey) {
		String preKey = appkey + ".preToken";
		String preToken = TAuthUtils.createToken();
		TAuthToken t = tauthDao.getTAuthToken(appkey);
		boolean update = true;
		if(t == null){
			t = new TAuthToken();
			update = false;
		}
		t.setAppkey(Long.parseLong(appkey));
		t.setPreToken(preToken);
		if (!(update ? tauthDao.updateTAuthToken(t,appkey) : tauthDao.addTAuthToken(t))) {
			TAuthSpi.tauthLog("tauth_token_update_fail " + appkey);
			throw new WeiboApiException(
					ExcepFactor.E_SERVICE_UNAVAILABLE,
					"update db fail.please try latter.");
		}
		resetTokenCache(preKey, preToken, false);
		String tokenStr = "{\"pre_token\":\"" + preToken + "\"}";
		return tokenStr;
	}

	/**
	 * Normalises blank strings to null so callers test a single empty value.
	 */
	private String checkToken(String token) {
		if (StringUtils.isBlank(token))
			token = null;
		return token;
	}

	/**
	 * Cache-aside read of the token for one date: on a blank cache value the dated DAO row is
	 * read, and a non-blank token is written back with expiry; returns null when neither source
	 * has one.
	 */
	private String getToken(String appkey, String time) {
		String key = appkey + "." + time + TAuthServiceImpl.TOKENKEY;
		String token = (String) cacheDataSource.get(key);
		if (StringUtils.isBlank(token)) {
			TAuthToken t = tauthDao.getTAuthToken(appkey, time);
			if (t != null) {
				token = t.getToken();
				if (!StringUtils.isBlank(token))
					resetTokenCache(key, token, true);
			}
		}
		return checkToken(token);
	}

	/**
	 * Same cache-aside pattern for preToken, using the undated DAO record and a cache entry
	 * without expiry.
	 */
	private String getPreToken(String appkey) {
		String key = appkey + ".preToken";
		String token = (String) cacheDataSource.get(key);
		if (StringUtils.isBlank(token)) {
			TAuthToken t = tauthDao.getTAuthToken(appkey);
			if (t != null) {
				token = t.getPreToken();
				if (!StringUtils.isBlank(token))
					resetTokenCache(key, token, false);
			}
		}
		return checkToken(token);
	}

	/**
	 * Returns {token, origin, preToken} where origin is "local" or "mc". fromMc forces a
	 * shared-cache read of the token but not of preToken. Misses are filled under a lock on the
	 * interned key string, rechecked inside, so concurrent callers for one appkey do one lookup.
	 */
	private String[] getCurrToken(String appkey, boolean fromMc) {
		String key = appkey + TAuthServiceImpl.TOKENKEY;
		String token = localCurrentToken.get(key);
		String prekey = appkey + ".preToken";
		String preToken = localCurrentToken.get(prekey);
		String from = "local";
		if (token == null || fromMc) {
			synchronized (key.intern()) {
				token = localCurrentToken.get(key);
				if (token == null || fromMc) {
					token = (String) cacheDataSource.get(key);
					from = "mc";
					localCurrentToken.put(key, token);
				}
			}
		}
		if (preToken == null) {
			synchronized (prekey.intern()) {
				preToken = localCurrentToken.get(prekey);
				if (preToken == null) {
					preToken = getPreToken(appkey);
					localCurrentToken.put(prekey, preToken);
				}
			}
		}
		return new String[] { checkToken(token), from, checkToken(preToken) };
	}

	@Override
	public boolean checkTAuthUser(long uid, String tokenStr, String source) {
		boolean result = false;
		String[] currToken = getCurrToken(source, false);
		String token = currToken[0];
		String preToken = currToken[2];
		if (!StringUtils.isBlank(token)) {
			result = checkUserWhitToken(token, uid, tokenStr)
					|| checkUserWhitToken(preToken, uid, tokenStr);
			// A local value may be stale, so the token (not preToken) is reread from the shared
			// cache once.
			if (!result && "local".equals(currToken[1])) {
				// 缓存没有及时更新，读一次MC
				currToken = getCurrToken(source, true);
				token = currToken[0];
				result = checkUserWhitToken(token, uid, tokenStr);
			}
		}
		if (!result) {
			// 检查是否已经缓存了错误的token，避免被频繁检查仍不匹配的token
			String incorrectToken = getIncorrectTokenStr(source);
			if (tokenStr.equals(incorrectToken)) {
				return result;
			}
		}
		if (!result) {
			// 检查当天以及前一天的token和preToken
			String today = getToday();
			// getToken may read the dated DAO row; today's token is checked before yesterday's.
			token = getToken(source, today);
			if (!StringUtils.isBlank(token)) {
				result = checkUserWhitToken(token, uid, tokenStr);
			}
		}
		if (!result) {
			String yesterday = getYesterday();
			token = getToken(source, yesterday);
			if (!StringUtils.isBlank(token)) {
				result = checkUserWhitToken(token, uid, tokenStr);
			}
		}
		if (!result) {
			token = getPreToken(source);
			if (!StringUtils.isBlank(token)) {
				result = checkUserWhitToken(token, uid, tokenStr);
			}
		}
		if (!result) {
			// Any failure overwrites the remembered rejected value for this source.
			setIncorrectTokenStr(source, tokenStr);
		}
		return result;
	}

	private void setIncorrectTokenStr(String source, String tokenStr) {
		String key = source + TAuthServiceImpl.INCORRECTKEY;
		cacheDataSource.set(key, tokenStr, new Date(300000));
	}

	private String getIncorrectTokenStr(String source) {
		String key = source + TAuthServiceImpl.INCORRECTKEY;
		String token = (String) cacheDataSource.get(key);
		return token;
	}

	/**
	 * Example: uid 42 with token 123456 hashes the string "42123456"; the lowercase hex md5 must
	 * equal tokenStr exactly.
	 */
	private boolean checkUserWhitToken(String token, long uid, String tokenStr) {
		String headerToken = TAuthUtils.generateHeaderToken(uid, token);
		return headerToken.equals(tokenStr);
	}

	/**
	 * Builds the full header value "Token " + base64(uid + ":" + md5Hex(uid + token)); returns
	 * null if encoding throws.
	 */
	static String getTAuthorization(long uid, String token) {
		String auth = uid + ":" + DigestUtils.md5Hex((uid + token).getBytes());
		try {
			String authorizationValue = TAuthSpi.TAUTH_HEADER_PREFIX + " "
					+ new String(Base64.encodeBase64(auth.getBytes("utf-8")),
							"utf-8");
			return authorizationValue;
		} catch (Exception e) {
			return null;
		}
	}

}
