/*
 * Maps a long key body to a cache key of one fixed StorageAble type, and maps keys back to bodies.
 * Keys are built by StorageAble.getCacheKey, and byte keys are their UTF-8 form. Parsing reads the
 * result of StorageAble.getSqlKey as a Long. The compound-key subclass reuses the bound type and
 * keyBody.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.data.storage.StorageAble;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.weibo.graph.util.CharsetUtil;

import java.util.List;

public class DefaultSingleKeyResolver implements SingleKeyResolver<Long> {

    /**
     * The only key type this resolver builds or accepts. It must not be null.
     */
    private final StorageAble.Type boundingKeyType;

    public DefaultSingleKeyResolver(StorageAble.Type boundingKeyType) {
        this.boundingKeyType = Preconditions.checkNotNull(boundingKeyType, "boundingKeyType must not be null");
    }

    @Override
    public byte[] resolveSingleStreamKey(Long keyBody) {
        // The byte key is the string key's UTF-8 encoding, so the two forms stay interchangeable.
        return resolveSingleStringKey(Preconditions.checkNotNull(keyBody)).getBytes(CharsetUtil.UTF_8);
    }

    @Override
    public String resolveSingleStringKey(Long keyBody) {
        return StorageAble.getCacheKey(Preconditions.checkNotNull(keyBody), boundingKeyType);
    }

    @Override
    public boolean canResolveKeyType(StorageAble.Type keyType) {
        // True only for the single bound type.
        return boundingKeyType == keyType;
    }

    @Override
    public List<StorageAble.Type> keyTypesCanBeResolved() {
        // A one-element list holding the bound type.
        return ImmutableList.of(boundingKeyType);
    }

    @Override
    public Long keyBody(String key) throws NullPointerException, MalformatStringKey {
        String thisKey = Preconditions.checkNotNull(key);
        try {
            // Any failure in extracting or parsing, such as a non-numeric body, becomes
            // MalformatStringKey carrying the key.
            return Long.valueOf(StorageAble.getSqlKey(thisKey));
        } catch (Exception e) {
            throw new MalformatStringKey(thisKey);
        }
    }

    @Override
    public Long keyBody(byte[] key) throws NullPointerException, MalformatBytesKey {
        byte[] thisKey = Preconditions.checkNotNull(key);
        try {
            // Decodes the bytes as UTF-8 and parses them like the string form. Failures report the
            // raw bytes.
            return Long.valueOf(StorageAble.getSqlKey(new String(thisKey, CharsetUtil.UTF_8)));
        } catch (Exception e) {
            throw new MalformatBytesKey(thisKey);
        }
    }

    public StorageAble.Type boundingKeyType() {
        return boundingKeyType;
    }
}
