package com.weibo.api.common.shorturl.model;

import java.io.Serializable;

/**
 * 
 * 短链接详情
 * 
 */
public interface SinaUrlInfo extends Serializable {
    /**
     * @return inputUrl.
     */
    String getInputUrl();

    /**
     * @param inputUrl
     *            inputUrl.
     */
    void setInputUrl(String inputUrl);

    /**
     * @return longUrl.
     */
    String getLongUrl();

    /**
     * @param longUrl
     *            longUrl.
     */
    void setLongUrl(String longUrl);

    /**
     * @return shortUrl.
     */
    String getShortUrl();

    /**
     * @param shortUrl
     *            shortUrl.
     */
    void setShortUrl(String shortUrl);

    /**
     * @return status.
     */
    int getStatus();

    /**
     * @param status
     *            status.
     */
    void setStatus(int status);

    /**
     * @return meta.
     */
    String getMeta();

    /**
     * @param meta
     *            meta.
     */
    void setMeta(String meta);

    /**
     * @return ext.
     */
    String getExt();

    /**
     * @param ext
     *            ext.
     */
    void setExt(String ext);

    /**
     * @return createTime.
     */
    long getCreateTime();


    /**
     * @param createTime
     *            createTime.
     */
    void setCreateTime(long createTime);

    /**
     * @return type.
     */
    int getType();

    /**
     * @param type
     *            type.
     */
    void setType(int type);

    /**
     * The formatter takes this flag to decide whether to reveal the long url, title and
     * annotations or output a blanked record.
     */
    boolean isSafe();
    
    /**
     * @param transcodeState
     *            The transcode state.
     */
    void setTranscodeState(int transcodeState);

    /**
     * @return The transcode state.
     */
    int getTranscodeState();

    /**
     * return string 格式化结果
     */
    String toString();
}
