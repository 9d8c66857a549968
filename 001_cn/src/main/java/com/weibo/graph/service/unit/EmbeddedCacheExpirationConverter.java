/*
 * Abstract base for byte converters that store a write time in seconds. It leaves from and to to
 * subclasses and supplies only the expiry test. The limit defaults to 15 days, and the test can be
 * switched off entirely.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

/**
 * the converter which supports the embedded cache expiration
 *
 */
public abstract class EmbeddedCacheExpirationConverter<To>
    implements ObjectToObjectConvertable<byte[], To> {

    private static final int DEFAULT_EXPIRED_SECONDS = (int) TimeUnit.DAYS.toSeconds(15);

    private int enforcedExpiredSeconds;
    private boolean enforcedExpiring;

    protected EmbeddedCacheExpirationConverter() {
        this(DEFAULT_EXPIRED_SECONDS, true);
    }

    protected EmbeddedCacheExpirationConverter(boolean enforcedExpiring) {
        this(DEFAULT_EXPIRED_SECONDS, enforcedExpiring);
    }

    protected EmbeddedCacheExpirationConverter(int enforcedExpiredSeconds, boolean enforcedExpiring) {
        // A negative limit is rejected; zero is allowed.
        Preconditions.checkArgument(enforcedExpiredSeconds >= 0, "enforced expired seconds must >= 0");
        this.enforcedExpiredSeconds = Math.min(enforcedExpiredSeconds, Integer.MAX_VALUE);
        this.enforcedExpiring = enforcedExpiring;
    }

    /**
     * True only when expiring is on and strictly more than the limit has passed. For example, with
     * the 1,296,000 s default, an entry written 1,296,001 s ago expires.
     */
    public boolean allowEnforcedExpiring(int cachedSeconds) {
        return
            enforcedExpiring &&
            (SecondTimer.currentTimeSeconds() - cachedSeconds) > enforcedExpiredSeconds;
    }
}
