/*
 * Encodes a follower list as version 2.0.0 bytes inside its base's timestamped wrapper, which
 * drops entries older than 30 days. The body is a 3-byte version, the 8-byte source id, a 4-byte
 * count and 8 bytes per follower id. A null list encodes as an empty body, which decodes back to
 * null. Writing allocates a fixed buffer of 400 or 5100 slots and stores at most that many ids,
 * and reading takes at most 5100.
 */
package com.weibo.graph.service.unit;

import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.util.serialization.Version;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * the followers list converter
 *
 */
@SuppressWarnings("unused") public class FollowersConverter extends EnforcedInvalidationConverter<Followers> {

    private final Version currentVersion = Version.tag(2, 0, 0);

    public FollowersConverter() {
        // 30 days is 2,592,000 seconds, stored in the 4-byte int header.
        super((int)(TimeUnit.DAYS.toSeconds(30)), EnforcedInvalidationConverter.TimestampHeaderFormat.IntTimestampHeaderFormat);
    }

    @Override @Nullable protected Followers handleFrom(@Nonnull byte[] value) throws ClassCastException {
        // An empty body, from null input or a header-only cache value, decodes to null.
        if (value.length == 0) {
            return null;
        }
        try {
            ByteBuffer data = ByteBuffer.wrap(value);
            byte[] bytesVersion = new byte[3];
            data.get(bytesVersion);
            Version version = Version.from(bytesVersion);
            // Any other version is rejected with ClassCastException, which the catch below
            // rethrows unchanged.
            if (!currentVersion.equals(version)) {
                throw new ClassCastException(
                    String.format("current version=%s but cached version=%s", currentVersion, version));
            }
            IdUser user = new IdUser(data.getLong());

            int size = data.getInt();
            // Reading is capped at 5100 ids, whatever count the bytes claim.
            int indexCount = Math.min(size, 5100);

            Followers followers = Followers.forSource(user, indexCount);
            for (int i = 0; i < indexCount; i++) {
                followers.add(Follower.followerItem(user, new IdUser(data.getLong())));
            }
            return followers;
        } catch (ClassCastException e) {
            throw e;
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }

    }

    @Nonnull @Override protected byte[] handleTo(@Nullable Followers value) throws ClassCastException {
        if (value == null) {
            return new byte[0];
        }
        try {
            // Small lists get 400 slots and larger ones 5100. For example, 10 followers still get
            // 400 slots (3215 bytes) with the unused tail left zero, while 401 followers get 5100
            // slots.
            int paddedCount = 50 * 8;
            if (value.size() > 50 * 8) {
                paddedCount = 5100;
            }
            ByteBuffer data = ByteBuffer.allocate(15 + 8 * paddedCount);
            data.put(currentVersion.bytes());
            data.putLong(value.source().userId());
            // The stored count is the number actually written, so readers ignore the zero padding.
            // A list over 5100 keeps only its first 5100 ids in iteration order.
            int indexCounter = Math.min(value.size(), paddedCount);
            data.putInt(indexCounter);
            int written = 0;
            for (Follower follower : value) {
                // only the counted followers fit into the buffer
                if (written++ >= indexCounter) {
                    break;
                }
                data.putLong(follower.target().userId());
            }
            return data.array();

        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());

        }
    }
}
