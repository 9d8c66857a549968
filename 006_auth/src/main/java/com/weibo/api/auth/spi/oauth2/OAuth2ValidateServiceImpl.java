/*
 * Answers OAuth2 authorization questions. It looks up the access record for a token or for a
 * user/app pair, reads granted scopes and each user's authorized-app list, decides whether an API
 * call falls inside a granted scope, and keeps a per-app Redis hash of authorized user ids. Every
 * read tries a cache first and falls back to the sharded DAO, and a non-null DB result is written
 * back with MAX_TIME. Access records are cached twice, under the token and under the appkey&uid
 * key, so both getAccessor overloads find the same record. Scope strings share tokenCache with
 * access records under a different key suffix.
 */
package com.weibo.api.auth.spi.oauth2;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.datasource.RedisStorage;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.auth.spi.oauth.OAuthValidateService;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.ScopeAuth;
import com.weibo.api.oauth.OAuthAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

@Service("oauth2ValidateService")
public class OAuth2ValidateServiceImpl implements OAuth2ValidateService
{

    /**
     * Optional OAuth1 lookup that isAuthorized uses only when the OAuth2 lookup finds nothing; if
     * it is not injected, the fallback is skipped.
     */
    protected OAuthValidateService oauthValidateService;

    protected MblogAuthProvider mblogAuthProvider;

    protected WhiteListService whiteListService;

    /**
     * Holds each user's authorized-app list under the getAKLKey key; only getAuthedApps reads and
     * fills it.
     */
    protected CacheDataSource defaultAuthCache;

    /**
     * Shared cache for access records (key suffix .AC2) and granted scope strings (suffix .SC).
     */
    protected CacheAble<Object> tokenCache;

    protected CacheDataSource codeCache;

    protected CacheDataSource refreshTokenCache;

    protected OAuth2ValidateDao oauth2ShardingTokenDao;

    /**
     * One Redis hash per appkey, whose fields are uid strings with value "1"; a field that is
     * present means the user authorized that app.
     */
    protected RedisStorage listAppkeyRedis;

    @Resource
    public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider)
    {
        this.mblogAuthProvider = mblogAuthProvider;
    }

    @Resource
    public void setWhiteListService(WhiteListService whiteListService)
    {
        this.whiteListService = whiteListService;
    }


    @Required
    @Resource(name = "defaultAuthCacheDataSource")
    public void setDefaultAuthCache(CacheDataSource defaultAuthCache)
    {
        this.defaultAuthCache = defaultAuthCache;
    }

    @Required
    @Resource(name = "oauth2CacheDataSource")
    public void setTokenCache(CacheAble<Object> tokenCache)
    {
        this.tokenCache = tokenCache;
    }

    @Required
    @Resource(name = "oauth2CodeCacheDataSource")
    public void setCodeCache(CacheDataSource codeCache)
    {
        this.codeCache = codeCache;
    }

    @Required
    @Resource(name = "refreshCacheDataSource")
    public void setRefreshTokenCache(CacheDataSource refreshTokenCache)
    {
        this.refreshTokenCache = refreshTokenCache;
    }



    @Resource
    public void setOAuthValidateService(OAuthValidateService oauthValidateService)
    {
        this.oauthValidateService = oauthValidateService;
    }

    @Required
    @Resource(name = "oauth2ValidateDao")
    public void setOauth2ShardingTokenDao(OAuth2ValidateDao oauth2ShardingTokenDao)
    {
        this.oauth2ShardingTokenDao = oauth2ShardingTokenDao;
    }

    @Autowired
    @Required
    @Resource(name = "authListAppkeyRedisStorage")
    public void setListAppkeyRedis(RedisStorage listAppkeyRedis)
    {
        this.listAppkeyRedis = listAppkeyRedis;
    }

    public RedisStorage getListAppkeyRedis()
    {
        return listAppkeyRedis;
    }

    @Override
    public boolean isAuthorized(String clientId, long userId) throws AuthException
    {
        // OAuth2 is tried first, and the OAuth1 service is consulted only on a miss; the debug
        // line records which of the two matched.
        OAuthAccessor accessor = getAccessor(userId, clientId);
        String oauthType = "OAuth2";
        if (accessor == null && oauthValidateService != null)
        {
            accessor = oauthValidateService.getAccessor(userId, clientId);
            if (accessor != null)
            {
                oauthType = "OAuth1";
            }
        }
        boolean result = accessor != null;
        if (ApiLogger.isDebugEnabled())
        {
            ApiLogger.debug("OAUTH2 isAuthorized appkey:" + clientId + ",uid:" + userId + "type:" + oauthType + ",result:" + result);
        }
        return result;
    }


    static final String OAUTH2_ACCESSTOKEN = ".AC2";
    static final String OAUTH2_SCOPE = ".SC";
    static final String AUTHED_APP_LIST = ".authedapps.V4.AKL";


    static String getOAuth2Key(String key)
    {
        return key + OAUTH2_ACCESSTOKEN;
    }

    static String getScopeKey(String key)
    {
        return key + OAUTH2_SCOPE;
    }

    /**
     * Joins appkey and uid with "&": appkey "123" and uid 5 give "123&5", which getOAuth2Key turns
     * into "123&5.AC2". Appkey comes first; passing the arguments in the other order would miss
     * every cached entry.
     */
    static String bulidKey(String appkey, long uid)
    {
        return appkey + prx + uid;
    }

    /**
     * uid 5 gives "user&5", which getScopeKey turns into "user&5.SC"; the "user" prefix keeps
     * per-user scope keys apart from the appkey&uid scope keys.
     */
    static String buildUserKey(long uid) {
        return user_prx + uid;
    }

    private static final String prx = "&";
    private static final String user_prx = "user" + prx;

    // Shortens a token so that logs never carry the whole secret
    private static String maskToken(String token) {
        // A null token, or one of eight characters or fewer, is logged only as "***"; longer
        // tokens keep their first six characters, so "abcdefghij" becomes "abcdef***".
        if (token == null || token.length() <= 8) {
            return "***";
        }
        return token.substring(0, 6) + "***";
    }

    @Override
    public OAuthAccessor getAccessor(String accessToken) {
        OAuthAccessor accessor = null;
        // accessToken must be non-null, or startsWith throws NullPointerException. Tokens with the
        // version prefix carry their own uid and appkey, so the lookup goes through the appkey&uid
        // key.
        if (accessToken.startsWith(OAuth2TokenStrategy.OAUTH2_KEN_VERSION)) {
            // Index 0 holds the uid and index 1 the appkey, which matches the bulidKey(appkey,
            // uid) call below. A null result means the token could not be decoded, and the method
            // goes straight on to the DB lookup with the raw token.
            long[] uidAppkey = OAuth2TokenStrategy
                    .getUidAndAppkeyByToken(accessToken);
            if (null == uidAppkey) {
                ApiLogger.error("OAuth2ServiceImpl ::getAccessorError accessToken:" + maskToken(accessToken) + " can not get the uid and appkey");
            } else {
                String key = bulidKey(String.valueOf(uidAppkey[1]), uidAppkey[0]);
                String oauthKey = getOAuth2Key(key);
                // If the read or the cast throws, the key is deleted so that the next call refills
                // it from the DB instead of failing again.
                try {
                    accessor = (OAuthAccessor) tokenCache.get(oauthKey);
                } catch (Exception e) {
                    tokenCache.delete(oauthKey);
                }
                if (null != accessor) {
                    // The appkey&uid entry holds that pair's current token. If the request carries
                    // a different token, null is returned at once and the DB is not consulted.
                    if (!accessor.accessToken.equals(accessToken)) {
                        ApiLogger.warn("AUTH access token miss match,key:" + oauthKey + " request:"
                                + maskToken(accessToken) + ",cache:" + maskToken(accessor.accessToken));
                        return null;
                    }
                }
            }
        } else {
            String key = getOAuth2Key(accessToken);
            try {
                accessor = (OAuthAccessor) tokenCache.get(key);
            } catch (Exception e) {
                tokenCache.delete(key);
            }
        }
        String readFrom = "cache";
        // On a cache miss the DAO is queried by the raw token, and a hit is cached under both keys
        // so that later lookups by token or by uid/appkey avoid the DB.
        if (accessor == null) {
            accessor = oauth2ShardingTokenDao.getAccessor(accessToken);
            readFrom = "db";
            if (accessor != null)
                setAccessorToCache(accessor);
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 getAccessor form :" + readFrom + ",accessToken=" + maskToken(accessToken) + ",result:" + (accessor != null));
        }
        return accessor;
    }

    @Override
    public OAuthAccessor getAccessor(long uid, String appkey) {
        String key = bulidKey(appkey, uid);
        String oauthKey = getOAuth2Key(key);
        OAuthAccessor accessor = null;
        try {
            accessor = (OAuthAccessor) tokenCache.get(oauthKey);
        } catch (Exception e) {
            tokenCache.delete(oauthKey);
        }
        String readFrom = "cache";
        if (accessor == null) {
            accessor = oauth2ShardingTokenDao.getAccessor(uid, appkey);
            readFrom = "db";
            if (accessor != null) {
                setAccessorToCache(accessor);
            }
        } else {
            // On a cache hit the token-keyed copy is rewritten with MAX_TIME, so a later lookup by
            // the token itself finds the same record.
            String oauthKey2 = getOAuth2Key(accessor.accessToken);
            tokenCache.set(oauthKey2, accessor, MAX_TIME);
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 getAccessor uid:" + uid + ",appkey:" + appkey + ",from:" + readFrom + ",result:" + (accessor != null));
        }
        return accessor;
    }

    /**
     * Writes one accessor under two keys, token + ".AC2" and consumerKey&uid + ".AC2", which are
     * the keys the two getAccessor overloads read.
     */
    protected void setAccessorToCache(OAuthAccessor accessor) {
        if (accessor != null) {
            String key = getOAuth2Key(accessor.accessToken);
            tokenCache.set(key, accessor, MAX_TIME);
            key = getOAuth2Key(bulidKey(accessor.consumer.consumerKey, accessor.getUid()));
            tokenCache.set(key, accessor, MAX_TIME);
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("OAUTH2 setAccessorToCache：uid: " + accessor.getUid() + ",appkey" + accessor.consumer.consumerKey);
            }
        }
    }


    /**
     * Sets the uid field to "1" in the appkey hash. A -1 from hset counts as failure and is
     * retried once; after that it is only logged, and the caller never sees it.
     */
    protected void setListAppkeyRedis(String appkey, long uid) {
        Long result = listAppkeyRedis.hset(appkey, String.valueOf(uid), "1");
        if (result == -1) {
            result = listAppkeyRedis.hset(appkey, String.valueOf(uid), "1");
        }
        if (result == -1) {
            ApiLogger.warn("setListAppkeyRedis error: appkey = " + appkey + ", uid = " + uid);
        }
    }

    /**
     * A false result from hdel is retried once and then only logged, in the same way as
     * setListAppkeyRedis.
     */
    protected void delListAppkeyRedis(String appkey, long uid) {
        boolean result = listAppkeyRedis.hdel(appkey, String.valueOf(uid));
        if (!result) {
            result = listAppkeyRedis.hdel(appkey, String.valueOf(uid));
        }
        if (!result) {
            ApiLogger.warn("delListAppkeyRedis error: appkey = " + appkey + ", uid = " + uid);
        }
    }

    /**
     * Expiry Dates built from raw milliseconds: 86,400,000 ms (one day) for MAX_TIME and
     * 432,000,000 ms (five days) for MAX_TIME_RF_360. Every cache write in this class passes
     * MAX_TIME.
     */
    static Date MAX_TIME = new Date(86400*1000L);
    static Date MAX_TIME_RF_360 = new Date(86400*1000L*5);

    /**
     * uid 5 gives "5.oauth2.authedapps.V4.AKL".
     */
    static String getAKLKey(long uid) {
        return uid + ".oauth2" + AUTHED_APP_LIST;
    }


    @Override
    public String getScope(long uid, String appkey) {
        String key = bulidKey(appkey, uid);
        String oauthKey = getScopeKey(key);
        // This read sits outside any try block, so an exception from it propagates, which differs
        // from getAccessor. Only a non-null DB scope is cached, so a pair with no scope queries
        // the DB on every call.
        Object obj = tokenCache.get(oauthKey);
        String scope = null;
        String readFrom = "cache";
        if (obj == null) {
            scope = oauth2ShardingTokenDao.getScope(uid, appkey);
            readFrom = "db";
            if (scope != null)
                setScopeToCache(scope, appkey, uid);
        } else {
            scope = obj.toString();
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 getScope uid:" + uid + ",appkey:" + appkey + ",from:" + readFrom + ",result:" + scope);
        }
        return scope;
    }

    @Override
    public String getUserScope(long uid) {
        String key = buildUserKey(uid);
        String oauthKey = getScopeKey(key);
        // Follows the same cache-then-DB path as getScope, but keyed by the user alone
        // ("user&uid.SC").
        Object obj = tokenCache.get(oauthKey);
        String scope = null;
        String readFrom = "cache";
        if (obj == null) {
            scope = oauth2ShardingTokenDao.getUserScope(uid);
            readFrom = "db";
            if (scope != null)
                setUserScopeToCache(scope, uid);
        } else {
            scope = obj.toString();
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 getUserScope uid:" + uid  + ",from:" + readFrom + ",result:" + scope);
        }
        return scope;
    }

    protected void setScopeToCache(String scope, String appkey, long uid) {
        if (scope != null) {
            String key = getScopeKey(bulidKey(appkey, uid));
            tokenCache.set(key, scope, MAX_TIME);
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("OAUTH2 setScopeToCache：uid: " + uid + ",appkey" + appkey);
            }
        }
    }

    protected void setUserScopeToCache(String scope, long uid) {
        if (scope != null) {
            String key = getScopeKey(buildUserKey(uid));
            tokenCache.set(key, scope, MAX_TIME);
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("OAUTH2 setUserScopeToCache：uid: " + uid);
            }
        }
    }

    @Override
    public List<AuthedApp> getAuthedApps(long uid) {
        // A uid of zero or below returns an immutable empty list without touching the cache or the
        // DB.
        if (uid <= 0) {
            return Collections.emptyList();
        }
        String key = getAKLKey(uid);
        // A cached list is returned as stored; a null DB result is not cached and is returned as
        // null.
        List<AuthedApp> appkeyList = (List<AuthedApp>) defaultAuthCache.get(key);
        String readFrom = "cache";

        if (appkeyList == null) {
            appkeyList = oauth2ShardingTokenDao.getAuthedApps(uid);
            readFrom = "db";
            if (appkeyList != null) {
                defaultAuthCache.set(key, appkeyList, MAX_TIME);
            }
        }

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 get_authed_apps uid: " + uid + ", cache key: " + key + ", from: " + readFrom + ", result: " + appkeyList.size());
        }

        return appkeyList;
    }

    static final String SCOPE_FOLLOW = "follow_app_official_microblog";
    static final String DOWNLOAD_APP = "download_app";




    @Override
    public boolean isAuthScope(long uid, String appkey, String api, boolean force) {
        // Every early return grants access: intranet mode when force is false, an appkey without
        // MblogAuth, an appkey on the "no_scope" list, scope_privilege equal to "1", or a missing
        // scope table.
        if (!force && ApiEnv.isIntranetMode()) {
            return true;
        }
        MblogAuth auth = mblogAuthProvider.getMblogAuth(appkey);
        if (auth == null)
            return true;
        if (whiteListService.isWhiteUID("no_scope", AuthUtils.convertLong(appkey, 0)))
            return true;
        String privilege = (String)auth.getProperty("scope_privilege");
        if (StringUtils.equals("1", privilege))
            return true;

        List<ScopeAuth> scopeInfo = mblogAuthProvider.getScopeInfo();
        if (scopeInfo == null) return true;
        // For each scope definition that lists this api, the user's granted scope string must
        // contain the scope name, and one missing name denies the call. The match uses indexOf, so
        // it is a substring test: grant "email,statuses" with scopeName "email" passes, and a
        // blank grant always fails.
        for (int i = 0; i < scopeInfo.size(); i++)
        {
            String scopeName = scopeInfo.get(i).getScopeName();
            //特殊的scope判断
            if (SCOPE_FOLLOW.equals(scopeName) || DOWNLOAD_APP.equals(scopeName))
            {
                // These two scope names are never compared with the grant, so an api listed only
                // under them is allowed.
                continue;
            }
            List<String> apiList = scopeInfo.get(i).getApi();
            if(apiList.contains(api))
            {
                // getScope runs once per matching definition; once a scope exists, repeated calls
                // are served from tokenCache.
                String scope = getScope(uid, appkey);
                ApiLogger.debug("auth scope:" + scope + ",api:" + api
                        + ",appkey:" + appkey + ",uid:" + uid + ",scopeName:" + scopeName);
                if(StringUtils.isBlank(scope) || scope.indexOf(scopeName) < 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns true, which refuses the request, only outside intranet mode for appkeys on the
     * "official_forbid_oauth2" list, and logs the uid, IP and API of the refused call; in every
     * other case it returns false.
     */
    @Override
    public boolean expireAppkeys(OAuthAccessor accessor, AuthRequest request)
    {
        String appkey = accessor.consumer.consumerKey;

        // 不能让使用了某些 appkey 的用户使用 oauth 2.0
        if (
                !ApiEnv.isIntranetMode() &&
                        whiteListService.isWhiteUID("official_forbid_oauth2", AuthUtils.convertLong(appkey, 0)))
        {
            ApiLogger.warn("official app refused," + "appkey:" + appkey + ",uid:" + accessor.getUid()
                    + ",ip:" + request.getRemoteIp() + ",api:" + request.getApiPath());
            return true;
        }
        return false;
    }

    static final String SDK_REQUEST = "sdk_request";
    @Override
    public List<String> getAuthedUidList(String appkey, List<String> uidList) {
        List<String> authedUidList = new ArrayList();
        // A null appkey, or a null or empty uid list, yields a new empty list.
        if (appkey == null || (uidList == null) || (uidList.size() == 0)) {
            return authedUidList;
        }
        // SDK-whitelisted appkeys skip Redis and get the caller's own list back. Long.valueOf
        // throws NumberFormatException for an appkey that is not numeric.
        if (whiteListService.isWhiteUID(SDK_REQUEST, Long.valueOf(appkey))) {
            return uidList;
        }
        // hmget answers position by position. If the lengths differ, the answers cannot be paired
        // with the uids, so no uid is reported as authorized.
        List<String> resultList = listAppkeyRedis.hmget(appkey, uidList);
        if (resultList.size() != uidList.size()) {
            return authedUidList;
        }
        // A non-null value marks an authorized uid: uids [7, 8, 9] with results ["1", null, "1"]
        // give [7, 9].
        for (int i = 0; i < (uidList.size()); i++) {
            if (resultList.get(i) != null) {
                authedUidList.add(uidList.get(i));
            }
        }
        return authedUidList;
    }

    @Override
    public List<String> getAuthedUidList(String appkey) {
        List<String> resultList = new ArrayList<>();
        // Returns every uid field of the appkey hash; the stored values are ignored.
        Map<String, String> resultMap = listAppkeyRedis.hgetAll(appkey);
        resultList.addAll(resultMap.keySet());
        return resultList;
    }

    @Override
    public boolean setAuthedUidList(String appkey, List<String> uidList) {
        // Whitelisted SDK appkeys report success without writing anything, which matches
        // getAuthedUidList answering them without Redis.
        if (whiteListService.isWhiteUID(SDK_REQUEST, Long.valueOf(appkey))) {
            return true;
        }
        Map<byte[], byte[]> valueMap = new HashMap<>();
        // Each uid becomes a field with value "1", the same marker that hset writes elsewhere;
        // getBytes uses the platform default charset.
        for (String uid: uidList) {
            valueMap.put(uid.getBytes(), "1".getBytes());
        }
        return listAppkeyRedis.hmset(appkey, valueMap);
    }

    @Override
    public boolean setAuthedUid(String appkey, String uid) {
        if (whiteListService.isWhiteUID(SDK_REQUEST, Long.valueOf(appkey))) {
            return true;
        }
        // Any result other than -1 counts as success, the same failure signal that
        // setListAppkeyRedis checks.
        Long result = listAppkeyRedis.hset(appkey, uid, "1");
        return (result != -1);
    }

    @Override
    public boolean delAuthedUid(String appkey, String uid) {
        if (whiteListService.isWhiteUID(SDK_REQUEST, Long.valueOf(appkey))) {
            return true;
        }
        // The hdel result is passed straight back, with no retry, unlike delListAppkeyRedis.
        return listAppkeyRedis.hdel(appkey, uid);
    }

    public static void main(String[] args) {
        List<String> a = new ArrayList<>();
        System.out.println(a.get(100));
    }
}
