/*
 * Forwards key-list operations to a KeyListStorageRPCService, passing the bizType given at
 * construction as the first argument of every RPC call. Two static switchers are checked first:
 * when the write switcher is open, add, delete and deleteAll return false without calling storage;
 * when the read switcher is open, reads return an empty array, an empty list or false. Null
 * arguments are then rejected before any RPC call. The writes and both exists methods catch
 * exceptions, log them and return false, while getValue and both range methods let RPC exceptions
 * reach the caller.
 */
package cn.galvevio.api.data.keylist;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * KeyListService implementation backed by KeyListStorageRPCService.
 */
public class KeyListServiceImpl implements KeyListService {

    /**
     * 读写降级开关
     */
    static Switcher keylistClientReadSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().
            getSwitcherManager().registerSwitcher("feature.keylist.client.degrade.read", false);

    /**
     * Registered with a default of false, so writes go through until the switch is turned on;
     * being static, it is shared by every instance.
     */
    static Switcher keylistClientWriteSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().
            getSwitcherManager().registerSwitcher("feature.keylist.client.degrade.write", false);

    /**
     * Has no default and is not set by the constructor, so it must be injected through the setter
     * before any operation is called.
     */
    private KeyListStorageRPCService keyListStorageRPCService;

    public KeyListStorageRPCService getKeyListStorageRPCService() {
        return keyListStorageRPCService;
    }

    public void setKeyListStorageRPCService(KeyListStorageRPCService keyListStorageRPCService) {
        this.keyListStorageRPCService = keyListStorageRPCService;
    }

    private String bizType;

    public KeyListServiceImpl(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public boolean add(byte[] key, byte[] elementId, byte[] elementValue) {
        // An open switch means writes are degraded, and the caller gets the same false as for a
        // failed add.
        if (keylistClientWriteSwitcher.isOpen()) return false;
        if (null == key || null == elementId || null == elementValue) return false;
        try {
            return keyListStorageRPCService.add(bizType, key, elementId, elementValue);
        } catch (Exception e) {
            // The key is logged through new String(key), which decodes it with the platform
            // default charset.
            ApiLogger.error("keylist service add failed, key:" + new String(key), e);
            return false;
        }
    }

    @Override
    public boolean delete(byte[] key, byte[] elementId) {
        if (keylistClientWriteSwitcher.isOpen()) return false;
        if (null == key || null == elementId) return false;
        try {
            return keyListStorageRPCService.delete(bizType, key, elementId);
        } catch (Exception e) {
            ApiLogger.error("keylist service delete failed, key:" + new String(key), e);
            return false;
        }
    }

    @Override
    public boolean deleteAll(byte[] key) {
        if (keylistClientWriteSwitcher.isOpen()) return false;
        if (null == key) return false;
        try {
            return keyListStorageRPCService.deleteAll(bizType, key);
        } catch (Exception e) {
            ApiLogger.error("keylist service deleteAll failed, key:" + new String(key), e);
            return false;
        }
    }

    @Override
    public byte[] getValue(byte[] key, byte[] elementId) {
        // A degraded read returns an empty array, while a null key or elementId returns null, so
        // the two cases give different results.
        if (keylistClientReadSwitcher.isOpen()) return new byte[]{};
        if (null == key || null == elementId) return null;
        // No try/catch here, so any exception from the RPC call propagates to the caller.
        return keyListStorageRPCService.getValue(bizType, key, elementId);
    }

    @Override
    public List<Map.Entry<byte[], byte[]>> range(byte[] key, int offset, int count) {
        if (keylistClientReadSwitcher.isOpen()) return new ArrayList<Map.Entry<byte[], byte[]>>();
        if (null == key) return null;
        // offset and count go through unchanged as the RPC's startIndex and page-size arguments.
        List<Entity> list = keyListStorageRPCService.range(bizType, key, offset, count);
        // A null or empty RPC result becomes a new empty list; only a null key gives null.
        if (null == list || list.size() == 0) return new ArrayList<Map.Entry<byte[], byte[]>>();
        return toEntryList(list);
    }

    @Override
    public List<Map.Entry<byte[], byte[]>> range(byte[] key, byte[] minElementId, byte[] maxElementId, int offset, int count) {
        if (keylistClientReadSwitcher.isOpen()) return new ArrayList<Map.Entry<byte[], byte[]>>();
        if (null == key) return null;
        // minElementId and maxElementId are not null-checked and go to the RPC call as given.
        List<Entity> list = keyListStorageRPCService.range(bizType, key, minElementId, maxElementId, offset, count);
        if (null == list || list.size() == 0) return new ArrayList<Map.Entry<byte[], byte[]>>();
        return toEntryList(list);
    }

    /**
     * Wraps each Entity in a Map.Entry in the RPC result's order; getKey and getValue ask the
     * Entity on each call, and setValue changes nothing and returns null.
     */
    private List<Map.Entry<byte[], byte[]>> toEntryList(List<Entity> list) {
        List<Map.Entry<byte[], byte[]>> rtList = new ArrayList<Map.Entry<byte[], byte[]>>();
        for (final Entity entity : list) {
            Map.Entry<byte[], byte[]> one = new Map.Entry<byte[], byte[]>() {
                @Override
                public byte[] getKey() {
                    return entity.getId();
                }

                @Override
                public byte[] getValue() {
                    return entity.getValue();
                }

                @Override
                public byte[] setValue(byte[] value) {
                    return null;
                }
            };
            rtList.add(one);
        }
        return rtList;
    }

    @Override
    public boolean exists(byte[] key) {
        // A degraded check returns false, which callers cannot tell apart from a key that does not
        // exist.
        if (keylistClientReadSwitcher.isOpen()) return false;
        if (null == key) return false;
        try {
            return keyListStorageRPCService.exists(bizType, key);
        } catch (Exception e) {
            ApiLogger.error("keylist service existsKey failed, key:" + new String(key), e);
            return false;
        }
    }

    @Override
    public boolean exists(byte[] key, byte[] elementId) {
        if (keylistClientReadSwitcher.isOpen()) return false;
        if (null == key || null == elementId) return false;
        try {
            return keyListStorageRPCService.exists(bizType, key, elementId);
        } catch (Exception e) {
            ApiLogger.error("keylist service existsKeyId failed, key:" + new String(key), e);
            return false;
        }
    }
}
