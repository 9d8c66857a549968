/*
 * Holds the immutable settings for a VikaCacheClient: compression, consistent hashing, whether
 * primitives are stored as strings, and the spare-connection bounds. A mutable Builder collects
 * the values. It starts from compression on, consistent hashing on, primitives not as strings and
 * 2 to 10 spare connections. build copies the Builder's values into final fields through the
 * private constructor. Four shared presets cover common setups, and VikaCacheClientProvider reads
 * the accessors when it configures a client.
 */
package com.weibo.graph.memcache.helper;

public class VikaCacheClientConfig {

    /**
     * NORMAL equals the Builder defaults. All four presets use 2 to 10 spare connections and
     * differ only in the three flags.
     */
    public static final VikaCacheClientConfig NORMAL = new Builder().minSpareConnections(2).maxSpareConnections(10)
            .compressEnable(true).consistentHashEnable(true).primitiveAsString(false).build();
    
    /**
     * Same as NORMAL except that consistent hashing is turned off.
     */
    public static final VikaCacheClientConfig NORMAL_NOTCONSIST = new Builder().minSpareConnections(2).maxSpareConnections(10)
            .compressEnable(true).consistentHashEnable(false).primitiveAsString(false).build();
    /**
     * Same as NORMAL except that primitive values are kept as strings.
     */
    public static final VikaCacheClientConfig COUNTER = new Builder().minSpareConnections(2).maxSpareConnections(10)
            .compressEnable(true).consistentHashEnable(true).primitiveAsString(true).build();
    /**
     * The only preset with compression off; it also disables consistent hashing and keeps
     * primitives as strings.
     */
    public static final VikaCacheClientConfig MCQ = new Builder().minSpareConnections(2).maxSpareConnections(10)
            .compressEnable(false).consistentHashEnable(false).primitiveAsString(true).build();
    
    /**
     * A Builder can be reused, because each build copies its current values, so later setter calls
     * leave configs already built unchanged. Nothing checks that min is at most max; the numbers
     * pass through as given.
     */
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<VikaCacheClientConfig> {

        private boolean compressEnable = true;
        private boolean consistentHashEnable = true;
        private boolean primitiveAsString = false;
        private int minSpareConnections = 2;
        private int maxSpareConnections = 10;

        public VikaCacheClientConfig build() {
            return new VikaCacheClientConfig(this);
        }

        public Builder compressEnable(boolean compressEnable) {
            this.compressEnable = compressEnable;
            return this;
        }

        public Builder consistentHashEnable(boolean consistentHashEnable) {
            this.consistentHashEnable = consistentHashEnable;
            return this;
        }

        public Builder primitiveAsString(boolean primitiveAsString) {
            this.primitiveAsString = primitiveAsString;
            return this;
        }

        public Builder minSpareConnections(int minSpareConnections) {
            this.minSpareConnections = minSpareConnections;
            return this;
        }

        public Builder maxSpareConnections(int maxSpareConnections) {
            this.maxSpareConnections = maxSpareConnections;
            return this;
        }

    }

    private final boolean compressEnable;
    private final boolean consistentHashEnable;
    private final boolean primitiveAsString;
    private final int minSpareConnections;
    private final int maxSpareConnections;

    /**
     * Every field is copied once, so the config holds no reference back to the builder.
     */
    private VikaCacheClientConfig(Builder builder) {
        this.compressEnable = builder.compressEnable;
        this.consistentHashEnable = builder.consistentHashEnable;
        this.primitiveAsString = builder.primitiveAsString;
        this.minSpareConnections = builder.minSpareConnections;
        this.maxSpareConnections = builder.maxSpareConnections;
    }

    public boolean compressEnable() {
        return compressEnable;
    }

    public boolean consistentHashEnable() {
        return consistentHashEnable;
    }

    public boolean primitiveAsString() {
        return primitiveAsString;
    }

    public int minSpareConnections() {
        return minSpareConnections;
    }

    public int maxSpareConnections() {
        return maxSpareConnections;
    }
}
