/*
 * Static helpers for OAuth2 request handling: taking the access token from a parameter or the
 * Authorization header, and splitting delimited text such as scope into a sorted set. They also
 * pad and strip a leading character, and decide expiry from a creation Date plus a lifetime in
 * seconds. The accessor-based expiry check logs its outcome and delegates to the Date-based one.
 */
package com.weibo.api.auth.spi.oauth2.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.oauth.OAuthAccessor;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>
 * 包含一些处理请求参数的方法,拆出零散且常用的方法放在一起,方便使用
 * </p>
 */
public class OAuth2Utils {

    /**
     * 缺省分割符(空白字符, "+", ","), java自带的分割方法不支持多个char进行分割,比较麻烦
     */
    private static final String DEFAULT_SPLIT_UNIT = "[\\s+,]";

    /**
     * 获得请求参数中的token参数
     * 
     * @param request
     *                请求的全部信息
     * @return 获得请求的access_token(不存在,返回null)
     */
    public static String setupAccessToken(AuthRequest request) {
        String accessToken = request.getParameter("access_token");
        // Only a blank parameter triggers the header fallback; with no usable header the blank
        // parameter value itself is returned, so the result may be null or empty.
        if (StringUtils.isBlank(accessToken)) {
            // 尝试 getAuthorization 获取 ACCESS_TOKEN
            String header = request.getHeader("Authorization");
            if (StringUtils.isNotBlank(header)) {
                if (header.startsWith("OAuth2")) {
                    // startsWith guarantees index 0, so this is always 6: a header "OAuth2 abc"
                    // yields " abc", trimmed to "abc".
                    int i = header.indexOf("OAuth2") + 6;
                    if (i > -1) {
                        String token = header.substring(i);
                        if (token != null) {
                            accessToken = token.trim();
                        }
                    }
                }
            }
        }
        return accessToken;
    }

    /**
     * 将一个字符串按照某个裂符进行分割，得到一个set构造的数据集
     * 
     */
    public static Set<String> splitStringToSet(String text, String unit) {
        Set<String> set = null;
        // Null text returns null, not an empty set.
        if (text != null) {
            set = new TreeSet<String>();
            if (unit == null) {
                unit = DEFAULT_SPLIT_UNIT;
            }
            // The unit is a regular expression; the default class splits on whitespace, '+' or
            // ','. Adjacent separators yield empty strings that enter the set, so "a,,b" gives
            // {"", "a", "b"}, while the TreeSet sorts and drops duplicates, so "b+a,a" gives {"a",
            // "b"}.
            String[] arrary = text.split(unit);
            set.addAll(Arrays.asList(arrary));
        }
        return set;
    }

    /**
     * 获得请求参数中的scope参数
     * 
     * @param parameter
     *                参数字符串,scope=home_timeline+friendships_statues
     * @return 已split后的 参数Set集合
     */
    public static Set<String> parseScope(String parameter) {
        return splitStringToSet(parameter, null);
    }

    /**
     * 给一个字符串(charString)左边补letter字符,直到长度达到count
     */
    public static String appendZero(String charString, int count, String letter) {
        // Prepends the whole letter string on each pass, so ("7", 3, "0") gives "007"; with a
        // multi-character letter the result can exceed count, as ("7", 2, "ab") gives "ab7".
        while (charString.length() < count) {
            charString = letter + charString;
            if (charString.length() >= count) {
                break;
            }
        }
        return charString;
    }

    /**
     * 去除左边的letter字符
     */
    public static String clearZero(String charString, String letter) {
        while (charString.startsWith(letter)) {
            // Drops one character per pass while the prefix matches: ("007", "0") gives "7" and
            // ("000", "0") gives "".
            charString = charString.substring(1, charString.length());
        }
        return charString;
    }

    /**
     * 判定OAuthAccessor是否过期，主要是通过expiresin和createdate判断
     */
    public static boolean isExpires(final OAuthAccessor accessor) {
        Date createAt = accessor.getCreatAt();
        long expiresin = accessor.getExpiresIn();
        // A missing creation time counts as expired.
        if (createAt == null) {
            ApiLogger.warn("OAUTH2 CreateAt null, appkey:" + accessor.consumer.consumerKey + ",uid:"
                    + accessor.getUid());
            return true;
        }
        boolean result = isExpires(createAt, expiresin);
        long nowTime = System.currentTimeMillis();
        if (result && ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("OAUTH2 accessor expires: appkey:" + accessor.consumer.consumerKey + ",uid:"
                    + accessor.getUid() + ",createAt:" + createAt.getTime() + ",expiresin:" + expiresin + ",now:"
                    + nowTime);
        }
        // The reminder is the remaining time in milliseconds, negative once expired.
        if (result) {
            ApiLogger.warn("OAUTH2 access_token expires: appkey:" + accessor.consumer.consumerKey + ",uid:"
                    + accessor.getUid() + ",createAt:" + createAt.getTime() + ",expiresin:" + expiresin + ",now:"
                    + nowTime + ", reminder:" + (createAt.getTime() + expiresin * 1000 - nowTime));
        }
        return result;
    }

    /**
     * 通过expiresin(秒)和createAt判断是否过期，任一为null视为过期
     */
    public static boolean isExpires(final Date createAt, final Long expiresin) {
        if (createAt == null || expiresin == null) {
            ApiLogger.warn("OAUTH2 createAt|expiresin null.");
            return true;
        }
        long expiresTime = createAt.getTime() + expiresin * 1000;
        long nowTime = System.currentTimeMillis();
        // Strict comparison, so a deadline equal to the current millisecond is still valid.
        // Example: createAt 1,000,000 ms and expiresin 7200 give a deadline of 8,200,000 ms.
        return expiresTime < nowTime;
    }
}
