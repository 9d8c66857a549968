/*
 * Declares a uid lookup returning a List of Long, plus a setter that hands in a
 * StorageProxyFactory.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.List;

public interface UninterestUserService {
    public void setStorageProxyFactory(StorageProxyFactory spFactory);

    public List<Long> getFromUid(long uid);
}
