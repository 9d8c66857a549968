/*
 * Wraps a subclass's object encoding with a timestamp header so cached bytes expire after a fixed
 * number of seconds. to asks handleTo for the body and prefixes the current second in the chosen
 * header format. from strips and checks that header and passes only the remaining body to
 * handleFrom, or returns null once the entry is too old. Both public methods are final, so
 * subclasses control only the body bytes.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * a converter between the bytes of cache and object and its enforced invalidation timestamp bytes;
 *
 */
@SuppressWarnings("unused")
public abstract class EnforcedInvalidationConverter<To> implements ObjectToObjectConvertable<byte[], To> {
    /**
     * Maximum age in seconds. The constructor requires it to be positive.
     */
    private final int expireAfter;
    private final TimestampHeaderFormat timestampHeaderFormat;

    protected EnforcedInvalidationConverter(int expireAfter) {
        this(expireAfter, TimestampHeaderFormat.IntTimestampHeaderFormat);
    }

    protected EnforcedInvalidationConverter(int expireAfter, @Nonnull TimestampHeaderFormat timestampHeaderFormat) {
        Preconditions.checkArgument(expireAfter > 0, "expireAfter must > 0");
        this.expireAfter = expireAfter;
        this.timestampHeaderFormat = Preconditions.checkNotNull(timestampHeaderFormat, "timestamp header format");
    }

    /**
     * @param value the non null bytes which only contain the object bytes without timestamp header bytes
     * @return null if invalid, object otherwirse
     */
    @Nullable protected abstract To handleFrom(@Nonnull byte[] value) throws ClassCastException;

    /**
     * @param value the object, may be null
     * @return the object bytes which does not contain the timestamp header
     */
    @Nonnull protected abstract byte[] handleTo(@Nullable To value) throws ClassCastException;

    @Override public final To from(byte[] value) throws ClassCastException {
        if (value != null) {
            // Bytes shorter than the header cannot hold a timestamp and are rejected as broken.
            if (value.length < timestampHeaderFormat.headerLength()) {
                throw new ClassCastException("data was broken");
            }
            int cachedSecond = timestampHeaderFormat
                .secondFromFormat(Arrays.copyOfRange(value, 0, timestampHeaderFormat.headerLength()));
            // The current seconds are narrowed to int so both sides of the comparison match the
            // header's int value.
            int now = ((Long)SecondTimer.currentTimeSeconds()).intValue();
            // An entry older than expireAfter is treated as absent. For example, with 30 days
            // (2,592,000 s), an entry written 2,592,001 s ago returns null without calling
            // handleFrom.
            if (now - cachedSecond > expireAfter) {
                return null;
            }
            // A header-only value hands handleFrom an empty array instead of a copy.
            return handleFrom(
                value.length == timestampHeaderFormat.headerLength()
                    ? new byte[0] : Arrays.copyOfRange(value, timestampHeaderFormat.headerLength(), value.length)
            );
        } else {
            // Null cache bytes are not an error. handleFrom sees an empty body, the same as for a
            // header-only value.
            return handleFrom(new byte[0]);
        }
    }

    @Override public final byte[] to(To value) throws ClassCastException {
        byte[] original = handleTo(value);
        // Allocates header plus body exactly. For example, a 15-byte body with the 4-byte int
        // header gives 19 bytes.
        ByteBuffer data = ByteBuffer.allocate(timestampHeaderFormat.headerLength() + original.length);
        data.put(timestampHeaderFormat.formatSecond(((Long)SecondTimer.currentTimeSeconds()).intValue()));
        data.put(original);
        return data.array();
    }

    /**
     * Layouts of the timestamp header. Both store the second big-endian and read it back as an
     * int.
     */
    public enum TimestampHeaderFormat {
        IntTimestampHeaderFormat(4) {
            @Override public int secondFromFormat(@Nonnull byte[] header) {
                return Ints.fromByteArray(header);
            }

            @Nonnull @Override public byte[] formatSecond(int second) {
                return Ints.toByteArray(second);
            }
        },
        @Deprecated
        LongTimestampHeaderFormat(8) {
            @Override public int secondFromFormat(@Nonnull byte[] header) {
                // The 8-byte form is read back through a narrowing cast to int.
                return (int)Longs.fromByteArray(header);
            }

            @Nonnull @Override public byte[] formatSecond(int second) {
                return Longs.toByteArray(second);
            }
        },
        ;

        TimestampHeaderFormat(int headerLength) {
            this.headerLength = headerLength;
        }

        /**
         * Byte count of the header, which is also the offset where the body starts.
         */
        private final int headerLength;

        public int headerLength() {
            return headerLength;
        }

        public abstract int secondFromFormat(@Nonnull byte[] header);

        @Nonnull public abstract byte[] formatSecond(int second);
    }
}
