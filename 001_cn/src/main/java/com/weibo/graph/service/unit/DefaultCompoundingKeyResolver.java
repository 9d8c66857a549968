/*
 * Builds and parses keys that combine a primary id with a secondary id under the bound key type.
 * String keys come from StorageAble.getHashCacheKey, and byte keys are their UTF-8 encoding.
 * Parsing takes the primary id through the inherited keyBody and the secondary id from the bare
 * key suffix. Parse errors become MalformatStringKey, or MalformatBytesKey for byte input.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.data.storage.StorageAble;

import com.google.common.base.Preconditions;
import com.weibo.graph.util.CharsetUtil;

public class DefaultCompoundingKeyResolver extends DefaultSingleKeyResolver
    implements CompoundingKeyResolver<Long, Long> {

    public DefaultCompoundingKeyResolver(StorageAble.Type boundingKeyType) {
        super(boundingKeyType);
    }

    @Override
    public byte[] resolveCompoundingStreamKey(Long primaryKeyBody, Long secondaryKeyBody) {
        // A byte key is just the string key in UTF-8, so both forms name the same entry.
        return resolveCompoundingStringKey(Preconditions.checkNotNull(primaryKeyBody),
            Preconditions.checkNotNull(secondaryKeyBody))
            .getBytes(CharsetUtil.UTF_8);
    }

    @Override
    public String resolveCompoundingStringKey(Long primaryKeyBody, Long secondaryKeyBody) {
        return StorageAble.getHashCacheKey(Preconditions.checkNotNull(primaryKeyBody), boundingKeyType(),
            Preconditions.checkNotNull(secondaryKeyBody));
    }

    @Override
    public Long primaryKeyBody(byte[] key) throws NullPointerException, MalformatBytesKey {
        byte[] thisKey = Preconditions.checkNotNull(key);
        try {
            return primaryKeyBody(new String(thisKey, CharsetUtil.UTF_8));
        } catch (MalformatStringKey e) {
            // Keeps the string error's message and cause but attaches the original bytes.
            throw new MalformatBytesKey(e.getMessage(), e.getCause(), thisKey);
        }
    }

    @Override
    public Long secondaryKeyBody(byte[] key) throws NullPointerException, MalformatBytesKey {
        byte[] thisKey = Preconditions.checkNotNull(key);
        try {
            return secondaryKeyBody(new String(thisKey, CharsetUtil.UTF_8));
        } catch (MalformatStringKey e) {
            // Same translation as for the primary id: the bytes are decoded as UTF-8 and the
            // original bytes are attached to the error.
            throw new MalformatBytesKey(e.getMessage(), e.getCause(), thisKey);
        }
    }

    @Override
    public Long primaryKeyBody(String key) throws NullPointerException, MalformatStringKey {
        // The primary id is read exactly as a single key's body is.
        return keyBody(Preconditions.checkNotNull(key));
    }

    @Override
    public Long secondaryKeyBody(String key) throws NullPointerException, MalformatStringKey {
        try {
            // Any failure, such as a non-numeric suffix, becomes MalformatStringKey carrying the
            // key text.
            return Long.valueOf(StorageAble.getBareKeySuffixWithoutSep(Preconditions.checkNotNull(key)));
        } catch (Exception e) {
            throw new MalformatStringKey(key);
        }
    }
}
