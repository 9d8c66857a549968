/*
 * Pairs an app id with an optional WeiboInnerSocketAddress and exposes them through the Matrix
 * interface as source and remoteAddress. from requires an address and wraps a String form in a
 * WeiboInnerSocketAddress. represent leaves the address null. equals treats a missing address as
 * matching any address, so a represented origin equals every origin with the same app id.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.Matrix;
import com.weibo.graph.stream.events.local.WeiboInnerSocketAddress;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AppOrigin implements Matrix, Serializable {

    private static final long serialVersionUID = 9020641451642544060L;
    private final Integer appId;
    private final WeiboInnerSocketAddress address;
    
    @Nonnull
    public static AppOrigin from(@Nonnull Integer appId, @Nonnull String address) {
        // The string is checked for null before a WeiboInnerSocketAddress is built from it.
        return new AppOrigin(
                Preconditions.checkNotNull(appId, "app id"),
                new WeiboInnerSocketAddress(Preconditions.checkNotNull(address, "address")));
    }
    
    @Nonnull
    public static AppOrigin from(@Nonnull Integer appId, @Nonnull WeiboInnerSocketAddress address) {
        return new AppOrigin(
                Preconditions.checkNotNull(appId, "app id"),
                Preconditions.checkNotNull(address, "address"));
    }
    
    @Nonnull
    public static AppOrigin represent(@Nonnull Integer appId) {
        return new AppOrigin(
                Preconditions.checkNotNull(appId, "app id"),
                null);
    }
    
    private AppOrigin(@Nonnull Integer appId, @Nullable WeiboInnerSocketAddress address) {
        // Every factory ends here, so the app id is non-null on each constructed origin. Only the
        // address may be null.
        this.appId = Preconditions.checkNotNull(appId, "app id");
        this.address = address;
    }

    @Override
    @Nonnull
    public Integer source() {
        return appId;
    }

    @Override
    @Nullable
    public WeiboInnerSocketAddress remoteAddress() {
        return address;
    }
    
    /**
     * The hash uses only the app id, because equals treats a null address as a wildcard.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(source());
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("source", source())
                .add("remoteAddress", remoteAddress())
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof AppOrigin)) {
            return false;
        }
        
        AppOrigin other = (AppOrigin) obj;
        // Example: represent(5) equals both from(5, a) and from(5, b), yet those two are unequal
        // when a and b differ, so equality is not transitive.
        boolean rough = appId.equals(other.appId);
        if (address != null && other.address != null) {
            rough &= address.equals(other.address);
        }
        
        return rough;
    }
}
