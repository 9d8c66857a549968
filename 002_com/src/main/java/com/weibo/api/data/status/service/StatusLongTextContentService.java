package com.weibo.api.data.status.service;

import cn.galvevio.api.data.storage.tfs.StorageTFSProxy;

import java.util.Collection;
import java.util.Map;

/**
 * StatusLongTextContentService is the way to get long text content from storage.
 * Here we use assembled key and weibo id as key
 *
 */
public interface StatusLongTextContentService {

    /**
     * get long text weibo content by weibo id
     */
    public String getStatusLongTextContent(String key,
                    StorageTFSProxy.StorageTFSProxyParameter parameter);

    /**
     * get long text weibo content by weibo id
     */
    public Map<String, String> getsMultiStatusLongText(Collection<String> keys,
                    StorageTFSProxy.StorageTFSProxyParameter parameter);

    /**
     * Reads straight from TFS, skipping the cache, unlike getsMultiStatusLongText.
     */
    public Map<String, String> getsMultiStatusLongTextFromTFS(Collection<String> keys,
                    StorageTFSProxy.StorageTFSProxyParameter parameter);

    /**
     * Cache-only read; keys that miss are expected to be absent from the result.
     */
    public Map<String, String> getsMultiStatusLongTextFromCache(Collection<String> keys);

    /**
     * Puts content into the cache under the key without waiting for the write.
     */
    public void asyncRefreshCache(String key, String content);

    /**
     * add long text weibo content and get key in tfs
     */
    public String addStatusLongTextContent(String content,
                    StorageTFSProxy.StorageTFSProxyParameter parameter);

    /**
     * Adds the content to TFS and returns its key, with the cache filled asynchronously.
     */
    public String addStatusLongTextContentWithAsyncRefreshCache(String content,
                    StorageTFSProxy.StorageTFSProxyParameter parameter);
}
