/*
 * Issues and checks per-app tokens: a daily token and a pre-token stored through TAuthDao, copied
 * into a shared cache and into a local cache whose entries live five minutes. Both token getters
 * go through getTAuthToken, which finds or creates today's token, writes any change to the store
 * with one retry, then rewrites every cache key for the app. checkTAuthUser rebuilds the expected
 * header value from the uid and each candidate token and compares it with the client's string.
 * Cache keys are the appkey followed by ".token", ".preToken", "." plus a day plus ".token", or
 * ".intoken".
 */
package com.weibo.api.auth.spi.tauth;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.cache.CacheDataSource;

import java.nio.charset.Charset;
import java.security.MessageDigest;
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
    /**
     * A Date three days after the epoch, passed as the expiry argument when the dated token key is
     * written to the shared cache.
     */
    private static final Date Max_Expire_Time = new Date(1000L * 60 * 60 * 24 * 3);// 3天
    public static final String TOKENKEY = ".token";
    public static final String PREKEY = ".preToken";
    public static final String INCORRECTKEY = ".intoken";

    // 客户端传过来的token有可能需要从本地缓存和MC分别获取一次加以比较
    private Cache<String, String> localCurrentToken;

    private CacheDataSource cacheDataSource;
    private TAuthDao tauthDao;

    public TAuthServiceImpl() {
        // Entries under appkey+TOKENKEY and appkey+PREKEY stay at most 300000 ms (five minutes),
        // so a value changed elsewhere can be served stale from here for up to that long.
        localCurrentToken = CacheFactory.createCache("CURRENT_TOKEN_CACHE");
        localCurrentToken.setMaxLifetime(1000L * 60 * 5);
    }

    @Autowired
    @Required
    public void setTauthDao(TAuthDao tauthDao) {
        this.tauthDao = tauthDao;
    }

    @Autowired
    @Required
    @Resource(name = "tauthCacheDataSource")
    public void setCacheDataSource(CacheDataSource cacheDataSource) {
        this.cacheDataSource = cacheDataSource;
    }

    /**
     * Six digits, two each for year, month and day, in the default time zone; this string is both
     * part of the dated cache key and the date passed to the DAO.
     */
    static String getToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Calendar calendar = Calendar.getInstance();
        String today = sdf.format(calendar.getTime());
        return today;
    }

    /**
     * Same format one calendar day back, so that a token issued just before midnight still
     * validates after it.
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

        // The client gets the token only in encrypted form, built by TAuthUtils from the token,
        // the caller's randomKey and the pre-token.
        String tokenStr = TAuthUtils.encrypt(token, randomKey, preToken);
        String time = t.getTime();

        String log = "tauth_gettoken appkey:" + appkey + ",time:" + time + ",randomKey:" + randomKey;
        TAuthSpi.tauthLog(log);

        return tokenStr;
    }

    private TAuthToken getTAuthToken(String appkey) {
        // Today's token comes from the shared cache first and from the store on a miss, so a token
        // already made today is reused, not replaced.
        String today = getToday();

        String token = getToken(appkey, today);
        TAuthToken t = tauthDao.getTAuthToken(appkey);

        boolean flag = false;
        // An app with no stored row, or a row without a pre-token, is refused; rows with a
        // pre-token come from resetToken.
        if (t == null || t.getPreToken() == null) {
            throw new AuthException(ExcepFactor.E_APP_API_LIMIT);
        }

        if (StringUtils.isBlank(token)) {
            // No token for today: the row's previous token becomes the pre-token (or the old
            // pre-token is kept if the row had none), so a client holding yesterday's token still
            // passes through the pre-token check.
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
        } else {
            // The token came from the cache but the row's init token differs, so only the init
            // token is brought in line with it.
            if (!token.equals(t.getInitToken())) {// 优先修改init token
                t.setAppkey(Long.parseLong(appkey));
                t.setInitToken(token);
                flag = true;
            }
        }

        if (flag) {
            // The store is written only when something changed; after a failed write there is
            // exactly one retry, and a second failure throws before any cache is touched.
            boolean result = tauthDao.updateTAuthToken(t, appkey);
            if (!result) {// 更新失败
                String log = "tauth_token_update_retry appkey:" + appkey;
                TAuthSpi.tauthLog(log);
                result = tauthDao.updateTAuthToken(t, appkey);// 再次尝试
                if (!result) {
                    log = "tauth_token_update_fail " + appkey;
                    TAuthSpi.tauthLog(log);
                    throw new WeiboApiException(ExcepFactor.E_SERVICE_UNAVAILABLE, "update db fail.please try latter.");
                }
                log = "tauth_token_update_success appkey:" + appkey;
                TAuthSpi.tauthLog(log);
            }
        }
        // 重新放入新的缓存和本地
        resetTokenCache(t);

        // Returned whether or not anything changed; every call also rewrites the cache keys.
        return t;
    }

    // 所有token设置到缓存
    private void resetTokenCache(TAuthToken t) {
        String token = t.getToken();
        String appkey = Long.toString(t.getAppkey());
        String preToken = t.getPreToken();
        String today = getToday();

        // appkey+today,token
        String todayKey = appkey + "." + today + TOKENKEY;
        // Only the dated key gets an expiry; the undated token and pre-token keys are written
        // without one.
        resetTokenCache(todayKey, token, true);
        // appkey,token
        String bakKey = appkey + TOKENKEY;
        resetTokenCache(bakKey, token, false);
        // The local cache is filled too, so the next check on this server need not reach the
        // shared cache.
        localCurrentToken.put(bakKey, token);
        // appkey,preToken
        String preKey = appkey + PREKEY;
        resetTokenCache(preKey, preToken, false);
        localCurrentToken.put(preKey, preToken);
    }

    /**
     * Picks between the two set forms of the cache data source by the flag.
     */
    private void resetTokenCache(String key, String token, boolean isHaveExpireTime) {
        if (isHaveExpireTime) {
            cacheDataSource.set(key, token, Max_Expire_Time);
        } else {
            cacheDataSource.set(key, token);
        }
    }

    /**
     * Always makes a new preToken and keeps any stored token; a new row is inserted when the
     * appkey has none; a failed store throws WeiboApiException.
     */
    @Override
    public String resetToken(String appkey) {
        String preKey = appkey + PREKEY;
        // Any existing token and time on the row are left as they are; only the pre-token is
        // replaced.
        String preToken = TAuthUtils.createToken();

        TAuthToken t = tauthDao.getTAuthToken(appkey);
        boolean update = true;
        if (t == null) {
            t = new TAuthToken();
            update = false;
        }

        t.setAppkey(Long.parseLong(appkey));
        t.setPreToken(preToken);

        // An existing row is updated and a missing one is added; either failure logs and throws
        // WeiboApiException.
        if (!(update ? tauthDao.updateTAuthToken(t, appkey) : tauthDao.addTAuthToken(t))) {
            TAuthSpi.tauthLog("tauth_token_update_fail " + appkey);
            throw new WeiboApiException(ExcepFactor.E_SERVICE_UNAVAILABLE, "update db fail.please try latter.");
        }

        // Only the shared cache is written here; a pre-token already in localCurrentToken stays
        // until its five minutes run out.
        resetTokenCache(preKey, preToken, false);

        // The token is concatenated into a JSON object by hand, with no escaping.
        String tokenStr = "{\"pre_token\":\"" + preToken + "\"}";
        return tokenStr;
    }

    /**
     * Blank and null both come back as null, so callers need one test for "no token".
     */
    private String checkToken(String token) {
        if (StringUtils.isBlank(token)) {
            token = null;
        }
        return token;
    }

    /**
     * Reads the dated key, for example appkey 42 and day string d give key "42." + d + ".token";
     * on a miss it loads the row for that day and writes a non-blank token back with the three-day
     * expiry.
     */
    private String getToken(String appkey, String time) {
        String key = appkey + "." + time + TOKENKEY;
        String token = (String) cacheDataSource.get(key);
        if (StringUtils.isBlank(token)) {
            TAuthToken t = tauthDao.getTAuthToken(appkey, time);
            if (t != null) {
                token = t.getToken();
                if (!StringUtils.isBlank(token)) {
                    resetTokenCache(key, token, true);
                }
            }
        }
        return checkToken(token);
    }

    // 先从mc读取preToken，取不到时从库中读取并写回mc
    private String getPreToken(String appkey) {
        String key = appkey + PREKEY;
        String token = (String) cacheDataSource.get(key);
        if (StringUtils.isBlank(token)) {
            TAuthToken t = tauthDao.getTAuthToken(appkey);
            if (t != null) {
                token = t.getPreToken();
                if (!StringUtils.isBlank(token)) {
                    resetTokenCache(key, token, false);
                }
            }
        }
        return checkToken(token);
    }

    // fromMc为true时跳过本地缓存直接从mc读取token，避免本地缓存取的不是最新值
    private String[] getCurrToken(String appkey, boolean fromMc) {
        // Result is {token, "local" or "mc", preToken}; element 1 tells checkTAuthUser whether a
        // fresh shared-cache read is still worth doing.
        String key = appkey + TOKENKEY;
        String token = localCurrentToken.get(key);
        String prekey = appkey + PREKEY;
        String preToken = localCurrentToken.get(prekey);

        String from = "local";
        if (token == null || fromMc) {
            // Locking on the interned key string lets only one thread per appkey load from the
            // shared cache, and the second local read inside the lock skips the load when another
            // thread just did it.
            synchronized (key.intern()) {
                token = localCurrentToken.get(key);
                if (token == null || fromMc) {
                    token = (String) cacheDataSource.get(key);
                    from = "mc";
                    // 写回本地缓存
                    localCurrentToken.put(key, token);
                }
            }
        }

        // The pre-token is never forced from the shared cache; on a local miss it comes through
        // getPreToken, which may fall back to the store.
        if (preToken == null) {
            synchronized (prekey.intern()) {
                preToken = localCurrentToken.get(prekey);
                if (preToken == null) {
                    preToken = getPreToken(appkey);
                    // 写回本地缓存
                    localCurrentToken.put(prekey, preToken);
                }
            }
        }

        String[] currToken = new String[3];
        currToken[0] = checkToken(token);
        currToken[1] = from;
        currToken[2] = checkToken(preToken);

        return currToken;
    }

    @Override
    public boolean checkTAuthUser(long uid, String tokenStr, String source) {
        boolean result = false;

        // 首先取得当前的token与pretoken
        String[] currToken = getCurrToken(source, false);
        // source is used as the appkey for every key and DAO lookup in this check.
        String token = currToken[0];
        String preToken = currToken[2];

        if (!StringUtils.isBlank(token)) {
            // The pre-token is tried here only when a current token exists; otherwise it is
            // reached later through getPreToken.
            result = checkUserWhitToken(token, uid, tokenStr) || checkUserWhitToken(preToken, uid, tokenStr);

            // 取出的值有可能不是最新值，因此做了校验缓存操作;如果当前token不是来自于mc缓存，则直接读取mc做一次校正
            if (!result && "local".equals(currToken[1])) {
                // A failed match against a local value is retried once against the shared cache,
                // since another server may have issued a new token less than five minutes ago.
                currToken = getCurrToken(source, true);
                token = currToken[0];
                result = checkUserWhitToken(token, uid, tokenStr);
            }
        }

        // 判断tokenStr是否之前已验证失败过，如果以前验证失败过，就不必再验证
        if (!result) {
            // Only one failed string per app is remembered, the latest; repeating exactly that
            // string returns false without the database lookups below.
            String incorrectToken = getIncorrectTokenStr(source);
            if (tokenStr.equals(incorrectToken)) {// 无效tokenstr
                return false;
            }
        }

        if (!result) {// 检测当天的token
            String today = getToday();
            // Today's and then yesterday's tokens are read through getToken, which can reach the
            // store when the shared cache misses.
            token = getToken(source, today);
            if (!StringUtils.isBlank(token)) {
                result = checkUserWhitToken(token, uid, tokenStr);
            }
        }

        if (!result) {// 检测昨天的token
            String yesterday = getYesterday();
            token = getToken(source, yesterday);
            if (!StringUtils.isBlank(token)) {
                result = checkUserWhitToken(token, uid, tokenStr);
            }
        }

        if (!result) {// 检测preToken
            token = getPreToken(source);
            if (!StringUtils.isBlank(token)) {
                result = checkUserWhitToken(token, uid, tokenStr);
            }
        }

        // 记录无效的tokenstr
        if (!result) {
            // A string that failed every candidate is kept under source+".intoken" with a Date
            // five minutes after the epoch as its expiry.
            setIncorrectTokenStr(source, tokenStr);
        }
        return result;
    }

    private void setIncorrectTokenStr(String source, String tokenStr) {
        String key = source + INCORRECTKEY;
        this.cacheDataSource.set(key, tokenStr, new Date(1000 * 60 * 5));
    }

    private String getIncorrectTokenStr(String source) {
        String key = source + INCORRECTKEY;
        return (String) this.cacheDataSource.get(key);
    }

    private boolean checkUserWhitToken(String token, long uid, String tokenStr) {
        // The expected value is built by TAuthUtils from uid and token; the client string must
        // equal it byte for byte.
        String headerToken = TAuthUtils.generateHeaderToken(uid, token);
        if (tokenStr == null) {
            return false;
        }
        Charset utf8 = Charset.forName("UTF-8");
        // MessageDigest.isEqual compares the UTF-8 bytes; a different length gives false.
        return MessageDigest.isEqual(headerToken.getBytes(utf8), tokenStr.getBytes(utf8));
    }

    static String getTAuthorization(long uid, String token) {
        // For uid 123 and token "abc" this hashes "123abc" to 32 hex digits, giving "123:" plus
        // those digits, which is then Base64-encoded behind the prefix "Token ".
        String authStr = uid + ":" + DigestUtils.md5Hex((uid + token).getBytes());
        try {
            String authorizationValue = "Token " + new String(Base64.encodeBase64(authStr.getBytes("utf-8")), "utf-8");
            return authorizationValue;
        } catch (Exception e) {
            return null;
        }
    }
}
