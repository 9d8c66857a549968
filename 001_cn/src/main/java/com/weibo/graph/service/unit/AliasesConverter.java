/*
 * Converts a user's aliases to and from cached bytes. The layout is an 8-byte write time in
 * seconds, the 8-byte source user id, a 4-byte count, then for each alias the 8-byte target id, a
 * one-byte length and the UTF-8 alias text. to encodes every alias first so the buffer can be
 * allocated exactly. from returns null for entries written more than 15 days ago. Failures in
 * either direction surface as ClassCastException carrying the cause's message.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Aliases;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.util.CharsetUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * the converter for the users aliases;
 *
 */
public class AliasesConverter implements ObjectToObjectConvertable<byte[], Aliases> {

    /**
     * 15 days in seconds (1,296,000). Entries written earlier than this are treated as absent.
     */
    private static final long enforcedExpiredSeconds = 15 * TimeUnit.DAYS.toSeconds(1);

    private boolean enabledCompression;

    /**
     * @param allowBytesCompressing whether the converter is allowed to compress the bytes
     */
    public AliasesConverter(boolean allowBytesCompressing) {
        this.enabledCompression = allowBytesCompressing;
    }

    /**
     * True only when strictly more than the limit has passed, so an entry exactly 15 days old
     * still counts as fresh.
     */
    private boolean needEnforceExpiring(long cachedSeconds) {
        return SecondTimer.currentTimeSeconds() - cachedSeconds > enforcedExpiredSeconds;
    }

    @Override public Aliases from(byte[] value) throws ClassCastException {
        ByteBuffer space = ByteBuffer.wrap(Preconditions.checkNotNull(value, "value must not be null"));
        try {
            // The timestamp is checked before anything else is read, so an expired entry costs one
            // read and yields null.
            long cachedSeconds = space.getLong();
            if (needEnforceExpiring(cachedSeconds)) {
                return null;
            }
            IdUser source = new IdUser(space.getLong());
            int size = space.getInt();

            Aliases aliases = Aliases.forSource(source, size);
            for (int i = 0; i < size; i++) {
                IdUser target = new IdUser(space.getLong());
                // The length prefix is a single signed byte, matching the 127-byte cap that to
                // enforces.
                byte bytesLength = space.get();
                byte[] bytes = new byte[bytesLength];
                space.get(bytes);
                aliases.add(Alias.aliasFor(source, target, new String(bytes, CharsetUtil.UTF_8)));
            }
            return aliases;
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override public byte[] to(Aliases value) throws ClassCastException {
        int n = Preconditions.checkNotNull(value, "value must not be null").size();

        // 20 header bytes: 8 for the write time, 8 for the source id and 4 for the count. For
        // example, one alias "ab" adds 8 + 1 + 2, giving 31 bytes in total.
        int totalLength = 20;
        List<byte[]> aliasesBytes = Lists.newArrayListWithCapacity(n);
        // Each alias is encoded once here and reused below by index. This relies on value.get(i)
        // returning aliases in the same order as iteration.
        for (Alias alias : value) {
            byte[] remark = alias.alias().getBytes(CharsetUtil.UTF_8);
            aliasesBytes.add(remark);
            totalLength += 8 + 1 /* target id and length byte */
                + remark.length;
        }
        ByteBuffer space = ByteBuffer.allocate(totalLength);

        try {
            space.putLong(SecondTimer.currentTimeSeconds());
            space.putLong(value.source().userId());

            space.putInt(n);
            for (int i = 0; i < n; i++) {
                Alias e = value.get(i);
                space.putLong(e.target().userId());

                byte[] bytes = aliasesBytes.get(i);
                // An alias over 127 UTF-8 bytes cannot fit the one-byte length. The exception
                // thrown here is rewrapped by the catch below with the same message.
                if (bytes.length > Byte.MAX_VALUE) {
                    throw new ClassCastException("the length(" + bytes.length + ") of alias bytes is out of range " + Byte.MAX_VALUE);
                }
                space.put((byte) bytes.length);
                space.put(bytes);
            }
            // The buffer was sized exactly, so the whole backing array is the encoded result.
            return space.array();
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }
}
