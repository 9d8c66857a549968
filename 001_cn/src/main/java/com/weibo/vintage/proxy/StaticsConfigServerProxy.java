/*
 * Config-service client over HTTP for groups of key/value pairs, with change notification by
 * polling. Each group has one Subscription that holds group listeners and key listeners. Group
 * listeners receive the whole map when the group's sign changes; key listeners receive one key's
 * value when that value changes. Subscriptions are polled on every heartbeat and once more right
 * after a listener is added, both on the heartbeat thread. lookup(groupId) also records the
 * group's sign in groupSignMap under the config key from VintageConfigWrapper.
 */
package com.weibo.vintage.proxy;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.listener.ConfigServiceChangeListener;
import com.weibo.vintage.listener.ConfigServiceKeyChangeListener;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.service.StaticConfigService;
import com.weibo.vintage.utils.JsonHelper;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

/**
 * 配置服务的HTTP proxy。
 * 请求（pullServerAddress如 http://host:port/1/config/service）：
 * POST action=register, group, key, value；POST action=unregister, group, key；
 * GET action=lookup, group（应答为StaticsConfigMap的json）；GET action=lookup, group, key（应答 {"value":..}）；
 * GET action=getkeys, group（应答 {"keys":[..]}）。
 * 心跳时拉取每个订阅的分组：签名与某分组listener上次收到的不同时通知它；key的值与某key listener上次收到的不同时通知它。
 */
public class StaticsConfigServerProxy extends AbstractServerProxy implements StaticConfigService {

    /**
     * Shared with the constructor's caller, and written only by lookup(groupId).
     */
    private final ConcurrentHashMap<String, String> groupSignMap;
    private final VintageConfigWrapper configWrapper;
    /** groupId -> 订阅 */
    private final ConcurrentHashMap<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

    public StaticsConfigServerProxy(VintageConfig config, ConcurrentHashMap<String, String> groupSignMap) {
        super(config);
        this.groupSignMap = groupSignMap;
        this.configWrapper = new VintageConfigWrapper(config);
    }

    @Override
    public boolean register(String groupId, String key, String value) throws VintageException {
        checkParam("group", groupId);
        checkParam("key", key);
        // A null value is sent as an empty string, because query() would otherwise drop the
        // parameter.
        post("action", "register", "group", groupId, "key", key, "value", value == null ? "" : value);
        return true;
    }

    @Override
    public boolean unregister(String groupId, String key) throws VintageException {
        checkParam("group", groupId);
        checkParam("key", key);
        post("action", "unregister", "group", groupId, "key", key);
        return true;
    }

    @Override
    public StaticsConfigMap lookup(String groupId) throws VintageException {
        checkParam("group", groupId);
        JsonNode json = get("action", "lookup", "group", groupId);
        // The local name shadows the config field, so the server address below is read through
        // this.config.
        StaticsConfigMap config;
        try {
            // A parse failure is reported as a server error carrying the raw JSON.
            config = StaticsConfigMap.parser(json.toString());
        } catch (Exception e) {
            throw new VintageException(ExcepFactor.E_SERVER_ERROR, new Object[] {
                    this.config.getPullServerAddress(), json.toString() }, e);
        }
        // A null sign leaves groupSignMap's entry unchanged.
        if (config.getSign() != null) {
            groupSignMap.put(configWrapper.buildConfigKey(groupId), config.getSign());
        }
        return config;
    }

    @Override
    public String lookup(String groupId, String key) throws VintageException {
        checkParam("group", groupId);
        checkParam("key", key);
        // The single-key lookup does not touch groupSignMap or the subscriptions.
        return JsonHelper.getText(get("action", "lookup", "group", groupId, "key", key), "value");
    }

    @Override
    public List<String> getKeyListByGroup(String groupId) throws VintageException {
        checkParam("group", groupId);
        List<String> keys = new ArrayList<String>();
        // A reply without "keys" gives an empty list rather than an error.
        JsonNode array = get("action", "getkeys", "group", groupId).get("keys");
        if (array != null) {
            for (JsonNode key : array) {
                keys.add(key.getValueAsText());
            }
        }
        return keys;
    }

    @Override
    public boolean subscribeNodeChanges(String groupId, ConfigServiceChangeListener listener)
            throws VintageException {
        checkParam("group", groupId);
        // subscription() creates the group's Subscription on first use and shares it across
        // concurrent callers.
        Subscription sub = subscription(groupId);
        for (GroupListener entry : sub.groupListeners) {
            // Listeners are matched by identity. A repeat subscription returns true without
            // polling again.
            if (entry.listener == listener) {
                return true;
            }
        }
        sub.groupListeners.add(new GroupListener(listener));
        // The poll fetches the whole group, but listeners that already saw its sign are skipped.
        pollSoon(sub);
        return true;
    }

    @Override
    public boolean unsubscribeNodeChanges(String groupId, ConfigServiceChangeListener listener)
            throws VintageException {
        Subscription sub = subscriptions.get(groupId);
        if (sub == null) {
            return false;
        }
        for (GroupListener entry : sub.groupListeners) {
            if (entry.listener == listener) {
                return sub.groupListeners.remove(entry);
            }
        }
        return false;
    }

    @Override
    public boolean subscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener)
            throws VintageException {
        checkParam("group", groupId);
        checkParam("key", key);
        Subscription sub = subscription(groupId);
        for (KeyListener entry : sub.keyListeners) {
            // Key listeners are matched on both instance and key, so one listener may watch
            // several keys of the same group.
            if (entry.listener == listener && entry.key.equals(key)) {
                return true;
            }
        }
        sub.keyListeners.add(new KeyListener(key, listener));
        pollSoon(sub);
        return true;
    }

    @Override
    public boolean unsubscribeKeyChanges(String groupId, String key, ConfigServiceKeyChangeListener listener) {
        Subscription sub = subscriptions.get(groupId);
        if (sub == null) {
            return false;
        }
        for (KeyListener entry : sub.keyListeners) {
            if (entry.listener == listener && entry.key.equals(key)) {
                return sub.keyListeners.remove(entry);
            }
        }
        return false;
    }

    @Override
    public boolean unsubscribeAllNodeChanges(String groupId) throws VintageException {
        // Removes both the group listeners and the key listeners of the group at once.
        return subscriptions.remove(groupId) != null;
    }

    @Override
    public boolean unsubscribeAllNodeChanges() throws VintageException {
        subscriptions.clear();
        return true;
    }

    /**
     * Nothing is registered for keep-alive here, so a heartbeat only polls.
     */
    @Override
    protected void heartbeat() {
        for (Subscription sub : subscriptions.values()) {
            poll(sub);
        }
    }

    private Subscription subscription(String groupId) {
        Subscription sub = subscriptions.get(groupId);
        if (sub == null) {
            // putIfAbsent followed by get means concurrent callers end up with the same
            // Subscription.
            subscriptions.putIfAbsent(groupId, new Subscription(groupId));
            sub = subscriptions.get(groupId);
        }
        return sub;
    }

    private void pollSoon(final Subscription sub) {
        runSoon(new Runnable() {
            @Override
            public void run() {
                poll(sub);
            }
        });
    }

    private void poll(final Subscription sub) {
        final StaticsConfigMap config;
        try {
            // One lookup per poll serves every group listener and key listener of the
            // subscription.
            config = lookup(sub.groupId);
        } catch (VintageException e) {
            VintageLogger.warn("lookup of subscribed group " + sub.groupId + " failed: " + e.getMessage());
            return;
        }
        // Mapping a null sign to "" means a group without a sign notifies each group listener
        // once, as add. After that, the listener stays quiet until a non-empty sign arrives.
        final String sign = config.getSign() == null ? "" : config.getSign();
        for (final GroupListener entry : sub.groupListeners) {
            synchronized (entry) {
                // sign is never null here, so a null lastSign compares as changed.
                if (sign.equals(entry.lastSign)) {
                    continue;
                }
                final NotifyAction action = entry.lastSign == null ? NotifyAction.add : NotifyAction.update;
                entry.lastSign = sign;
                dispatch(entry.listener.getExecutor(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each notification gets its own HashMap copy, so a listener that
                            // changes the map does not affect the other listeners.
                            entry.listener.handleDataChange(sub.groupId, new HashMap<String, String>(config
                                    .getMaps()), action);
                        } catch (Exception e) {
                            // Wrapped so that dispatch logs the listener's checked exceptions.
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
        for (final KeyListener entry : sub.keyListeners) {
            synchronized (entry) {
                // A key missing from the group reads as null, and that null is delivered too.
                final String value = config.getMaps().get(entry.key);
                // notified separates "never delivered" from "last delivered null". Example: the
                // first poll with the key absent delivers null as add, and the next poll with it
                // still absent is skipped. When the key later gets "v", it is delivered as update.
                if (entry.notified && StringUtils.equals(value, entry.lastValue)) {
                    continue;
                }
                final NotifyAction action = entry.notified ? NotifyAction.update : NotifyAction.add;
                entry.notified = true;
                entry.lastValue = value;
                dispatch(entry.listener.getExecutor(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.listener.handleKeyChange(sub.groupId, entry.key, value, action);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Blank values, meaning null, empty or whitespace only, are rejected with the parameter name.
     */
    private static void checkParam(String name, String value) {
        if (StringUtils.isBlank(value)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[] { name, "不能为空", value });
        }
    }

    private static class Subscription {
        final String groupId;
        final CopyOnWriteArrayList<GroupListener> groupListeners = new CopyOnWriteArrayList<GroupListener>();
        final CopyOnWriteArrayList<KeyListener> keyListeners = new CopyOnWriteArrayList<KeyListener>();

        Subscription(String groupId) {
            this.groupId = groupId;
        }
    }

    private static class GroupListener {
        final ConfigServiceChangeListener listener;
        /** 该listener上次收到的数据的签名，null为尚未收到 */
        String lastSign;

        GroupListener(ConfigServiceChangeListener listener) {
            this.listener = listener;
        }
    }

    private static class KeyListener {
        final String key;
        final ConfigServiceKeyChangeListener listener;
        /**
         * notified and lastValue are read and written only under the entry's lock in poll.
         */
        boolean notified;
        String lastValue;

        KeyListener(String key, ConfigServiceKeyChangeListener listener) {
            this.key = key;
            this.listener = listener;
        }
    }
}
