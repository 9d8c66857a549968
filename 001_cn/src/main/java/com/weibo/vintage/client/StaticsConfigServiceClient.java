/*
 * Client for static configuration groups. lookup(groupId) reads the group's key/value map from a
 * DataRepositoryFactory cache. On the first successful lookup of a group it subscribes to that
 * group, and each change notification then overwrites the cached map. Single-key lookups, key
 * listing, register, unregister and the subscription calls go straight to the HTTP proxy. The
 * proxy and the factory are handed the same groupSignMap. start() starts the proxy and the
 * periodic cache dump; close() stops them.
 */
package com.weibo.vintage.client;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.listener.ConfigServiceChangeListener;
import com.weibo.vintage.listener.ConfigServiceKeyChangeListener;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.proxy.StaticsConfigServerProxy;
import com.weibo.vintage.repository.DataRepositoryFactory;
import com.weibo.vintage.repository.StaticsConfigHttpRemoteRepository;
import com.weibo.vintage.service.StatefulService;
import com.weibo.vintage.service.StaticConfigService;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

/**
 * 类说明 公共配置服务client层
 */
public class StaticsConfigServiceClient implements StatefulService {

    // 工厂类负责管理DataSnapshotPersister
    private DataRepositoryFactory<StaticsConfigMap> dataRepositoryFactory;
    // 针对http的配置服务client
    private StaticConfigService httpStaticsConfigService;

    // 存储groupKey的sign,工厂类DataRepositoryFactory会对这个变量使用
    private final ConcurrentHashMap<String, String> groupSignMap = new ConcurrentHashMap<String, String>();

    // 已经查询过的分组列表
    private List<String> lookupedGroupList = new ArrayList<String>();
    /**
     * Builds the config key for a group and gives the statics config dump interval.
     */
    private VintageConfigWrapper configWrapper;

    public StaticsConfigServiceClient(VintageConfig config) {
        if (config == null) {
            throw new NullPointerException("vintage config is null.please initialize it.");
        }
        // A blank snapshot directory gets this config default, written into the caller's config
        // object; it differs from the naming client's directory.
        if (StringUtils.isBlank(config.getSnapshotDir())) {
            config.setSnapshotDir("/data1/openapi-config/config");
        }

        // The factory's remote repository wraps this proxy, and both receive the same groupSignMap
        // reference.
        this.httpStaticsConfigService = new StaticsConfigServerProxy(config, groupSignMap);
        this.configWrapper = new VintageConfigWrapper(config);
        this.dataRepositoryFactory = new DataRepositoryFactory<StaticsConfigMap>(new StaticsConfigHttpRemoteRepository(
                httpStaticsConfigService), configWrapper, groupSignMap);
    }

    @Override
    public boolean start() {
        // Returns the proxy's start result; any exception from starting the proxy or the dump is
        // logged and reported as false.
        boolean isSuccess = false;
        try {
            isSuccess = httpStaticsConfigService.start();
            dataRepositoryFactory.startCacheDumpSnapshot(//
                    configWrapper.getConfig().getStaticsConfigDumpInterval());
        } catch (Exception e) {
            VintageLogger.error("statics config client start http config service failed, ", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void close() {
        // One try block covers both steps, so if closing the proxy throws, the snapshot dump keeps
        // running.
        try {
            httpStaticsConfigService.close();
            dataRepositoryFactory.stopCacheDumpSnapshot();
        } catch (Exception e) {
            VintageLogger.error("statics config client close http naming service failed,", e);
        }
    }

    public Map<String, String> lookup() throws VintageException {
        // With no group given, the group "default" is looked up.
        return this.lookup("default");
    }

    public Map<String, String> lookup(String groupId) throws VintageException {

        if (StringUtils.isBlank(groupId)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[]{
                    "group", "查找配置时,分组标识符不能为空", groupId});
        }
        // The cache key is derived from the group id by the wrapper; the same key is captured by
        // the listener below.
        final String subscribeGroupKey = configWrapper.buildConfigKey(groupId);
        // The map is taken from the cached entry before any subscription, so this call returns
        // what the cache holds now.
        Map<String, String> configDataMap = dataRepositoryFactory.get(subscribeGroupKey).getMaps();

        // 第一次lookup调用，先进行订阅该分组，后续该分组变更通过订阅机制返回更新，不在主动lookup
        if (!lookupedGroupList.contains(groupId)) {
            synchronized (lookupedGroupList) {
                if (!lookupedGroupList.contains(groupId)) {
                    // The id is recorded only after a successful subscription, so a failed
                    // subscription is retried on later lookups.
                    boolean subscribed = this.subscribeGroupDataChanges(groupId, new ConfigServiceChangeListener() {

                        @Override
                        public void handleDataChange(String groupId, Object data, NotifyAction notifyAction)
                                throws Exception {
                            // The pushed data is cast to Map<String, String>; the generic part of
                            // the cast is unchecked, and data that is not a Map fails with a
                            // ClassCastException here.
                            dataRepositoryFactory.setCache(subscribeGroupKey,//
                                    new StaticsConfigMap(groupId, (Map<String, String>) data), false);
                        }

                        @Override
                        public Executor getExecutor() {
                            return null;
                        }
                    });
                    // The group is recorded only on success, so a failed subscription is tried
                    // again on the next lookup.
                    if (subscribed) {
                        lookupedGroupList.add(groupId);
                    }
                }

            }
        }
        return configDataMap;

    }

    /**
     * Reads a single key from the proxy on every call; it neither reads nor fills the group cache.
     */
    public String lookup(String groupId, String key) throws VintageException {
        return httpStaticsConfigService.lookup(groupId, key);
    }

    public boolean subscribeGroupDataChanges(String groupId, ConfigServiceChangeListener listener)
            throws VintageException {
        // Group-level subscriptions use the proxy's subscribeNodeChanges; the lookup above
        // registers its cache-refreshing listener through this method.
        return httpStaticsConfigService.subscribeNodeChanges(groupId, listener);
    }

    public boolean subscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener)
            throws VintageException {
        return httpStaticsConfigService.subscribeKeyChanges(groupId, key, listener);
    }

    public boolean unsubscribeNodeChanges(String groupId, ConfigServiceChangeListener listener)
            throws VintageException {
        return httpStaticsConfigService.unsubscribeNodeChanges(groupId, listener);
    }

    /**
     * No throws clause is declared here, yet VintageException can still pass through, because the
     * constructors in this package throw it without declaring it, so it is unchecked.
     */
    public boolean unsubscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener) {
        return httpStaticsConfigService.unsubscribeKeyChanges(groupId, key, listener);
    }

    public boolean unsubscribeAllNodeChanges(String groupId) throws VintageException {
        return httpStaticsConfigService.unsubscribeAllNodeChanges(groupId);
    }

    public boolean unsubscribeAllNodeChanges() throws VintageException {
        return httpStaticsConfigService.unsubscribeAllNodeChanges();
    }

    /**
     * Key listing, register and unregister below all go straight to the proxy and do not touch the
     * cache.
     */
    public List<String> getKeyListByGroup(String groupId) throws VintageException {
        return httpStaticsConfigService.getKeyListByGroup(groupId);
    }

    public boolean register(String groupId, String key, String value) throws VintageException {
        return httpStaticsConfigService.register(groupId, key, value);
    }

    public boolean unregister(String groupId, String key) throws VintageException {
        return httpStaticsConfigService.unregister(groupId, key);
    }


}
