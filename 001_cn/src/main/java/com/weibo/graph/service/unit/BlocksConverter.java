/*
 * Converts a user's block list to and from versioned cache bytes. The layout is a 3-byte version
 * tag, the 8-byte write time in seconds, the 8-byte source id and a 4-byte count. Each block then
 * takes 16 bytes, holding the target id and the block timestamp. Reading rejects any version other
 * than 1.0.0, returns null for entries written more than 15 days ago, and wraps other failures in
 * ClassCastException.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.serialization.Version;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * the u_block converter
 *
 */
@SuppressWarnings("unused") public class BlocksConverter implements ObjectToObjectConvertable<byte[], Blocks> {

    /**
     * Written at the front of every encoding and compared on read. Changing it makes previously
     * cached bytes unreadable.
     */
    private final Version currentVersion = Version.tag(1, 0, 0);
    private static final long enforcedExpiredSeconds = 15 * TimeUnit.DAYS.toSeconds(1);

    /**
     * Counts as expired only when strictly more than 15 days (1,296,000 s) have passed since the
     * write time.
     */
    private boolean needEnforceExpiring(long cachedSeconds) {
        return SecondTimer.currentTimeSeconds() - cachedSeconds >enforcedExpiredSeconds;
    }

    @Override public Blocks from(@Nonnull byte[] value) throws ClassCastException {
        ByteBuffer space = ByteBuffer.wrap(Preconditions.checkNotNull(value, "value"));
        try {
            byte[] bytesVersion = new byte[3];
            space.get(bytesVersion);
            Version cachedVersion = Version.from(bytesVersion);
            // A version mismatch is rejected before the timestamp is even read.
            if (!currentVersion.equals(cachedVersion)) {
                throw new ClassCastException(
                    "current version=1.0.0 but cached version=" + cachedVersion.string());
            }
            long cachedSeconds = space.getLong();
            if (needEnforceExpiring(cachedSeconds)) {
                return null;
            }
            IdUser source = new IdUser(space.getLong());
            int size = space.getInt();

            Blocks blocks = Blocks.forSource(source, size);
            for (int i = 0; i < size; i++) {
                IdUser target = new IdUser(space.getLong());
                // The raw timestamp written by to is turned back into a MillisecondsTime here.
                MillisecondsTime time = MillisecondsTime.time(space.getLong());
                Block p = Block.blockFor(source, target, time);
                blocks.add(p);
            }
            return blocks;
        } catch (ClassCastException e) {
            throw e;
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override public byte[] to(@Nonnull Blocks value) throws ClassCastException {
        int n = Preconditions.checkNotNull(value, "value").size();

        // Every block must carry a time because each one writes its timestamp. A missing time
        // fails here, before any bytes are written.
        for (Block b : value) {
            Preconditions.checkNotNull(b.time(), "value target must have a specified time");
        }

        // 23 = 3 version + 8 time + 8 source + 4 count. For example, 2 blocks need 23 + 32 = 55
        // bytes.
        ByteBuffer space = ByteBuffer.allocate(23 + 16 * n);

        try {
            space.put(currentVersion.bytes());
            space.putLong(SecondTimer.currentTimeSeconds());
            space.putLong(value.source().userId());

            space.putInt(n);
            for (Block e : value) {
                space.putLong(e.target().userId());
                space.putLong(e.time().timestamp());
            }
            return space.array();
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }
}
