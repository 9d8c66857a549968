/*
 * Declares the remote contract that turns long URLs into SinaShortUrl results, either one at a
 * time or as lists. Most calls come in pairs, where one overload adds a boolean type flag and both
 * take an extendParams map. It also binds an object id to a short URL under an appkey, and reads
 * results back from short-URL keys.
 */
package com.weibo.api.common.shorturl.service;

import com.weibo.api.common.shorturl.model.SinaShortUrl;

import java.util.List;
import java.util.Map;

public interface ShortUrlRPCService {
    /*
     * 同步模式，获取长链接对应的短链接
     */
    SinaShortUrl getShortUrl(String originUrl, Map<String, String> extendParams);
    /**
     * Same as the call above, but with a boolean flag whose meaning is left to the implementation.
     */
    SinaShortUrl getShortUrl(String originUrl, boolean type, Map<String,String> extendParams);

    /*
     * 批量创建长链接的短链接
     */
    List<SinaShortUrl> getShortUrlList(List<String> originUrlList, Map<String, String> extendParams);
    List<SinaShortUrl> getShortUrlList(List<String> originUrlList, boolean urlType, Map<String, String> extendParams);

    /**
     * 更新长链接的短链接，不存在即创建
     */
    SinaShortUrl getShortUrlWithObject(String originUrl, Map<String,String> extendParams);
    SinaShortUrl getShortUrlWithObject(String originUrl, boolean type, Map<String, String> extendParams);
    /**
     * List forms of getShortUrlWithObject. One takes the same boolean flag as the single-URL call.
     */
    List<SinaShortUrl> getShortUrlListWithObject(List<String> originUrlList, Map<String,String> extendParams) ;
    List<SinaShortUrl> getShortUrlListWithObject(List<String> originUrlList, boolean type, Map<String, String> extendParams);

    /**
     * Takes an object id, a short URL and an appkey, and returns the resulting SinaShortUrl.
     */
    SinaShortUrl bindObject(final String objectId, final String shorturl, final String appkey);

    /*
     * 根据短链接返回原链接（长链接）
     */
    SinaShortUrl updateLongUrlWithObject(String short_url_key);
    /**
     * Batch form of updateLongUrlWithObject: a list of short-URL keys in, a list of SinaShortUrl
     * out.
     */
    List<SinaShortUrl> updateLongUrlListWithObject(List<String> shortUrlKeyList);
}
