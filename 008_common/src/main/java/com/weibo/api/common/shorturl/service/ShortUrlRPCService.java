package com.weibo.api.common.shorturl.service;

import com.weibo.api.common.shorturl.model.SinaShortUrl;

import java.util.List;
import java.util.Map;

/**
 * 短链服务
 * 
 */
public interface ShortUrlRPCService {

    /**
     * 生成短链
     * 
     * @param longUrl
     *            长链
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public SinaShortUrl getShortUrl(String longUrl, Map<String, String> expandParameter);

    /**
     * 根据长链生成短链
     *
     * @param longUrl
     *            长链
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public SinaShortUrl getShortUrl(String longUrl,boolean createIfNotExist, Map<String, String> expandParameter);

    /**
     * 根据制定的长链生成短链
     *
     * @param longUrlList
     *            长链列表
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public List<SinaShortUrl> getShortUrlList(List<String> longUrlList, Map<String, String> expandParameter);

    /**
     * 根据制定的长链生成短链
     *
     * @param longUrlList
     *            长链列表
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public List<SinaShortUrl> getShortUrlList(List<String> longUrlList,boolean createIfNotExist, Map<String, String> expandParameter);
    
    /**
     * 根据短链返回绑定的对象
     * 
     * @param shortUrl
     *            短链
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public SinaShortUrl getShortUrlWithObject(String shortUrl, Map<String, String> expandParameter);

    /**
     * 根据短链返回绑定的对象
     *
     * @param shortUrl
     *            短链
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public SinaShortUrl getShortUrlWithObject(String shortUrl,boolean transcode, Map<String, String> expandParameter);

    /**
     * 根据短链列表返回绑定的对象
     *
     * @param shortUrlList
     *            短链列表
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public List<SinaShortUrl> getShortUrlListWithObject(List<String> shortUrlList, Map<String, String> expandParameter);

    /**
     * 根据短链列表返回绑定的对象
     *
     * @param shortUrlList
     *            短链列表
     * @return 生成的短链相关属性，参考 {@link SinaShortUrl}
     */
    public List<SinaShortUrl> getShortUrlListWithObject(List<String> shortUrlList,boolean transcode, Map<String, String> expandParameter);

    /**
     * 更新绑定到短链的对象ID
     * 
     * @param shortUrl
     *            短链
     * @param objectId
     *            对象ID
     * @param ext
     *            附加字段
     */
    public SinaShortUrl bindObject(String shortUrl, String objectId, String ext);

    /**
     * 更新绑定到短链的对象ID
     *
     * @param shortUrl
     *            短链
     * @param objectId
     *            对象ID
     * @param ext
     *            附加字段
     * @param duplicateId
     *            直接保存object_id,不进行去重处理
     */
    public SinaShortUrl bindObject(String shortUrl, String objectId, String ext,boolean duplicateId);

    /**
     * 更新绑定到短链的长链
     * 
     * @param shortUrl
     *            短链
     */
    public SinaShortUrl updateLongUrlWithObject(String shortUrl);

    /**
     * 批量进行短链的长链刷新
     * 
     * @param shortUrl
     *            短链列表
     */
    public List<SinaShortUrl> updateLongUrlListWithObject(List<String> shortUrl);

    /**
     * 新增抓取任务
     */
    public void crawlUrls(String objectId, List<String> urlList);

}
