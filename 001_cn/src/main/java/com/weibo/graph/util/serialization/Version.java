package com.weibo.graph.util.serialization;

import java.nio.ByteBuffer;

/**
 * Version of a serialized form, major.minor.patch, written as 3 bytes at the head of the data.
 * Each part is 0 to 255.
 */
public final class Version {

    private final byte major;
    private final byte minor;
    private final byte patch;

    private Version(byte major, byte minor, byte patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Version tag(int major, int minor, int patch) {
        return new Version(part(major, "major"), part(minor, "minor"), part(patch, "patch"));
    }

    /**
     * The version of its 3 bytes.
     */
    public static Version from(byte[] bytes) {
        if (bytes == null || bytes.length != 3) {
            throw new IllegalArgumentException("a version takes 3 bytes");
        }
        return new Version(bytes[0], bytes[1], bytes[2]);
    }

    /**
     * A new buffer of the 3 bytes, ready to be read.
     */
    public ByteBuffer bytes() {
        return ByteBuffer.wrap(new byte[] { major, minor, patch });
    }

    /**
     * The text form, e.g. "2.0.1".
     */
    public String string() {
        return (major & 0xff) + "." + (minor & 0xff) + "." + (patch & 0xff);
    }

    private static byte part(int value, String name) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(name + " must be between 0 and 255: " + value);
        }
        return (byte) value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        return major == other.major && minor == other.minor && patch == other.patch;
    }

    @Override
    public int hashCode() {
        return ((major & 0xff) << 16) | ((minor & 0xff) << 8) | (patch & 0xff);
    }

    @Override
    public String toString() {
        return string();
    }
}
