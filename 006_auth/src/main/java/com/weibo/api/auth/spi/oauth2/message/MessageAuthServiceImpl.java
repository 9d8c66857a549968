/*
 * Keeps one authorized appkey per uid in the DAO and mirrors it in a cache under the key uid +
 * FANS_TOKEN. Reads try the cache first and fall back to the DAO without refilling the cache.
 * Insert and delete first look up the current value through getFansToken, then drop the cache
 * entry before touching the DAO. A failed DAO write therefore leaves the cache empty, and later
 * reads go to the DAO.
 */
package com.weibo.api.auth.spi.oauth2.message;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.cache.CacheDataSource;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * 未作账号校验
 * <p>
 */
@Service("messageAuthService")
public class MessageAuthServiceImpl implements MessageAuthService {
    MessageAuthDao messageAuthDao;
    /** 存储Cache数据源 */
    protected CacheDataSource messageAuthCache;
    /**
     * Suffix of the cache key; uid 123 is stored under "123.FANS.TK".
     */
    private static final String FANS_TOKEN = ".FANS.TK";
    /**
     * A Date one day after the epoch, passed as the expiry argument of every cache set.
     */
    static Date MAX_TIME = new Date(1000L * 60 * 60 * 24);

    @Required
    @Resource(name = "messageAuthDao")
    public void setMessageAuthorizeDao(MessageAuthDao messageAuthDao) {
        this.messageAuthDao = messageAuthDao;
    }

    @Required
    @Resource(name = "messageAuthCacheDataSource")
    public void setCodeCache(CacheDataSource messageAuthCache) {
        this.messageAuthCache = messageAuthCache;
    }

    private void setFansTokenToCache(final long uid, final String appkey) {
        this.messageAuthCache.set(uid + FANS_TOKEN, appkey, MAX_TIME);
    }

    private void deleteFansTokenFromCache(final long uid) {
        this.messageAuthCache.delete(uid + FANS_TOKEN);
    }

    private String getFansTokenFromCache(final long uid) {
        String appkey = (String) this.messageAuthCache.get(uid + FANS_TOKEN);
        return appkey;
    }

    /**
     * 1)如果已授权给其他appkey，抛出授权已存在异常; 2)否则先写DB，写DB成功再set缓存，返回写DB的结果
     */
    @Override
    public boolean insertFansToken(final long uid, final String appkey) {
        // An appkey equal to the one already stored passes the check and is written again; a null
        // appkey against an existing entry throws.
        String authedAppkey = getFansToken(uid);
        // 1)已授权给其他appkey
        if (authedAppkey != null && !authedAppkey.equals(appkey)) {
            throw new AuthException(AuthExcepFactor.MESSAGE_AUTH_ALREADY);
        }
        deleteFansTokenFromCache(uid);
        // 2)先写DB，写DB成功再set缓存
        boolean result = this.messageAuthDao.insertFansToken(uid, appkey);
        if (result) {
            this.setFansTokenToCache(uid, appkey);
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("OAUTH2 insertScope  uid:" + uid);
            }
        }
        return result;
    }

    /**
     * 删除授权用户
     */
    @Override
    public boolean deleteFansToken(final long uid) {
        String authedAppkey = getFansToken(uid);
        // 1)未做授权
        if (authedAppkey == null) {
            throw new AuthException(AuthExcepFactor.MESSAGE_AUTH_DENIED);
        }
        deleteFansTokenFromCache(uid);
        // The cache entry is already removed at this point, so it stays gone even when the DAO
        // delete returns false.
        boolean result = this.messageAuthDao.deleteFansToken(uid);
        return result;
    }

    @Override
    public String getFansToken(final long uid) {
        // 先从cache里取
        String appkey = this.getFansTokenFromCache(uid);
        // Null and empty cached values both count as misses; the DAO result may be null and is not
        // written back to the cache.
        if (StringUtils.isBlank(appkey)) {
            appkey = this.messageAuthDao.getFansToken(uid);
        }
        return appkey;
    }

}
