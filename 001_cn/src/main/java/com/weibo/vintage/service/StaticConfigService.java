/*
 * Contract for the config client: write and remove keys in a group, read a whole group or one key,
 * list a group's keys, and attach listeners to either a group or a single key. It extends
 * StatefulService, so it is started and closed through start and close. Every method except
 * unsubscribeKeyChanges declares VintageException.
 */
package com.weibo.vintage.service;

import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.listener.ConfigServiceChangeListener;
import com.weibo.vintage.listener.ConfigServiceKeyChangeListener;
import com.weibo.vintage.model.StaticsConfigMap;

import java.util.List;

/**
 * 配置服务：分组下key/value的读写与订阅
 */
public interface StaticConfigService extends StatefulService {

    boolean register(String groupId, String key, String value) throws VintageException;

    boolean unregister(String groupId, String key) throws VintageException;

    /**
     * 向服务器查找分组的全部配置及签名
     */
    StaticsConfigMap lookup(String groupId) throws VintageException;

    /**
     * Reads a single value, unlike lookup(groupId), which fetches the whole group with its
     * signature.
     */
    String lookup(String groupId, String key) throws VintageException;

    List<String> getKeyListByGroup(String groupId) throws VintageException;

    boolean subscribeNodeChanges(String groupId, ConfigServiceChangeListener listener) throws VintageException;

    boolean unsubscribeNodeChanges(String groupId, ConfigServiceChangeListener listener) throws VintageException;

    boolean subscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener)
            throws VintageException;

    boolean unsubscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener);

    boolean unsubscribeAllNodeChanges(String groupId) throws VintageException;

    boolean unsubscribeAllNodeChanges() throws VintageException;
}
