/*
 * Looks up the users a given user has marked as uninteresting, which are stored as one
 * comma-separated string per user behind a storage proxy, and parses that string into a list of
 * positive ids.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.service.UninterestUserService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UninterestUserServiceImpl implements UninterestUserService {

    private StorageProxy<String> uninterestUserStorageProxy;

    /**
     * 返回fromUid不感兴趣的用户uid列表
     *
     * @param fromUid 要查询的用户的uid
     */
    @Override
    public List<Long> getFromUid(long fromUid) {
        // Ids below 1000 return an empty list with a warning and never reach the proxy.
        if (fromUid < 1000) { //合法的uid不应小于这个值。
            ApiLogger.warn(new StringBuilder(32).append("Receive unexpected fromUid: ").append(fromUid));
            return new ArrayList<Long>();
        }

        String sStoreKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.uninterested);
        String ret = uninterestUserStorageProxy.get(sStoreKey);
        return stringToList(ret);
    }

    /**
     * Splits on commas, skips empty pieces and keeps only values that parse to a positive long:
     * "12,,abc,-3,45" gives [12, 45] and logs the whole string twice, once for abc and once for
     * -3. Null or empty input gives an empty list.
     */
    public static List<Long> stringToList(String str) {
        List<Long> ret = new ArrayList<Long>();
        if (StringUtils.isEmpty(str)) {
            return ret;
        }
        String[] ids = str.split(",");
        for (String id : ids) {
            if (!StringUtils.isEmpty(id)) {
                long uid = NumberUtils.toLong(id, -1);
                if (uid > 0) {
                    ret.add(uid);
                } else {
                    ApiLogger.warn(String.format("UninterestUserServiceImpl.stringToList str:%s", str));
                }
            }
        }
        return ret;
    }


    @Override
    public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
        // A factory that has no such proxy leaves the current one in place, so a proxy set through
        // setUninterestUserStorageProxy is kept.
        if (storageProxyFactory.getUninterestUserStorageProxy() != null) {
            this.uninterestUserStorageProxy = storageProxyFactory.getUninterestUserStorageProxy();
        }
    }

    public void setUninterestUserStorageProxy(StorageProxy<String> uninterestUserStorageProxy) {
        this.uninterestUserStorageProxy = uninterestUserStorageProxy;
    }

}
