/*
 * Builds CustomJedisConfig objects for Jedis connection pools and exposes one shared preset,
 * GRAPH_REDIS_CONFIG. A caller gets a fresh Builder from newBuilder, chains setters that each
 * record one value and return the same builder, then calls build. build creates a new
 * CustomJedisConfig and copies across only the values that were set, so any value never set keeps
 * the default CustomJedisConfig itself has. Each chain works on its own builder, so chains share
 * no state.
 */
package com.weibo.graph.redis.helper;

import cn.galvevio.api.commons.redis.jedis.CustomJedisConfig;

public final class CustomJedisConfigProvider {

  /**
   * Built once when the class loads and shared by everything that reads this static field. It sets
   * 50 active connections, at most 10 idle and at least 2 idle, a 500 ms wait, non-LIFO order,
   * testing only while idle, and 30000 ms eviction and reconnect intervals. soTimeout is never
   * set, so it keeps the CustomJedisConfig default. The field is public and not final, so
   * assigning to it changes the config that later readers get.
   */
  public static CustomJedisConfig GRAPH_REDIS_CONFIG = CustomJedisConfigProvider
      .newBuilder().setMaxActive(50).setMaxIdle(10).setMinIdle(2)
      .setWhenExhaustedAction((byte) 1)
      .setMaxWait(500).setLifo(false)// 500ms调用超时
      .setTimeBetweenInvalidateConnect(30000) // 30秒 重新连接
      .setTestOnBorrow(false).setTestOnReturn(false).setTestWhileIdle(true)
      .setNumTestsPerEvictionRun(-2)
      .setTimeBetweenEvictionRunsMillis(30000) // 数据池超时检查间隔
      .setSoftMinEvictableIdleTimeMillis(60000)
      .setMinEvictableIdleTimeMillis(-1) // 一个连接在pool中最小生存的时间
      .build();

  /**
   * Returns a new, empty Builder on every call, exactly as Builder.create does.
   */
  public static CustomJedisConfigProvider.Builder newBuilder() {
    return Builder.create();
  }

  /**
   * Every field is a boxed type so that null can mean "not set". The setters take primitives, so a
   * set field can be overwritten but never put back to null.
   */
  public static final class Builder {

    private Integer maxIdle;

    private Integer minIdle;

    private Integer maxActive;

    private Long maxWait;

    private Byte whenExhaustedAction;

    private Boolean testOnBorrow;

    private Boolean testOnReturn;

    private Boolean testWhileIdle;

    private Long timeBetweenEvictionRunsMillis;

    private Integer numTestsPerEvictionRun;

    private Long minEvictableIdleTimeMillis;

    private Long softMinEvictableIdleTimeMillis;

    private Boolean lifo;

    /**
     * Stored as an Integer and passed on as an int; the preset uses 30000, which its own comment
     * marks as 30 seconds.
     */
    private Integer timeBetweenInvalidateConnect;

    /**
     * The preset leaves this field unset, so build skips it for GRAPH_REDIS_CONFIG.
     */
    private Integer soTimeout;

    public static Builder create() {
      return new Builder();
    }

    public Builder setMaxIdle(int maxIdle) {
      this.maxIdle = maxIdle;
      return this;
    }

    public Builder setMinIdle(int minIdle) {
      this.minIdle = minIdle;
      return this;
    }

    public Builder setMaxActive(int maxActive) {
      this.maxActive = maxActive;
      return this;
    }

    public Builder setMaxWait(long maxWait) {
      this.maxWait = maxWait;
      return this;
    }

    public Builder setWhenExhaustedAction(byte whenExhaustedAction) {
      this.whenExhaustedAction = whenExhaustedAction;
      return this;
    }

    public Builder setTestOnBorrow(boolean testOnBorrow) {
      this.testOnBorrow = testOnBorrow;
      return this;
    }

    public Builder setTestOnReturn(boolean testOnReturn) {
      this.testOnReturn = testOnReturn;
      return this;
    }

    public Builder setTestWhileIdle(boolean testWhileIdle) {
      this.testWhileIdle = testWhileIdle;
      return this;
    }

    public Builder setTimeBetweenEvictionRunsMillis(
        long timeBetweenEvictionRunsMillis) {
      this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
      return this;
    }

    public Builder setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
      this.numTestsPerEvictionRun = numTestsPerEvictionRun;
      return this;
    }

    public Builder setMinEvictableIdleTimeMillis(
        long minEvictableIdleTimeMillis) {
      this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
      return this;
    }

    public Builder setSoftMinEvictableIdleTimeMillis(
        long softMinEvictableIdleTimeMillis) {
      this.softMinEvictableIdleTimeMillis = softMinEvictableIdleTimeMillis;
      return this;
    }

    public Builder setLifo(boolean lifo) {
      this.lifo = lifo;
      return this;
    }

    public Builder setTimeBetweenInvalidateConnect(
        int timeBetweenInvalidateConnect) {
      this.timeBetweenInvalidateConnect = timeBetweenInvalidateConnect;
      return this;
    }

    public Builder setSoTimeout(int soTimeout) {
      this.soTimeout = soTimeout;
      return this;
    }

    /**
     * Each null check skips one setter, so the new config keeps its own default for that value.
     * For example, a builder with only setMaxIdle(10) gives a config where only maxIdle was
     * changed. The builder is not reset, so a second build call returns another config with the
     * same values.
     */
    public CustomJedisConfig build() {
      CustomJedisConfig customJedisConfig = new CustomJedisConfig();
      if (maxIdle != null) {
        customJedisConfig.setMaxIdle(maxIdle);
      }
      if (minIdle != null) {
        customJedisConfig.setMinIdle(minIdle);
      }
      if (maxActive != null) {
        customJedisConfig.setMaxActive(maxActive);
      }
      if (maxWait != null) {
        customJedisConfig.setMaxWait(maxWait);
      }
      if (whenExhaustedAction != null) {
        customJedisConfig.setWhenExhaustedAction(whenExhaustedAction);
      }
      if (testOnBorrow != null) {
        customJedisConfig.setTestOnBorrow(testOnBorrow);
      }
      if (testOnReturn != null) {
        customJedisConfig.setTestOnReturn(testOnReturn);
      }
      if (testWhileIdle != null) {
        customJedisConfig.setTestWhileIdle(testWhileIdle);
      }
      if (timeBetweenEvictionRunsMillis != null) {
        customJedisConfig
            .setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
      }
      if (numTestsPerEvictionRun != null) {
        customJedisConfig.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
      }
      if (minEvictableIdleTimeMillis != null) {
        customJedisConfig
            .setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
      }
      if (softMinEvictableIdleTimeMillis != null) {
        customJedisConfig
            .setSoftMinEvictableIdleTimeMillis(softMinEvictableIdleTimeMillis);
      }
      if (lifo != null) {
        customJedisConfig.setLifo(lifo);
      }
      if (timeBetweenInvalidateConnect != null) {
        customJedisConfig
            .setTimeBetweenInvalidateConnect(timeBetweenInvalidateConnect);
      }
      if (soTimeout != null) {
        customJedisConfig.setSoTimeout(soTimeout);
      }
      return customJedisConfig;
    }

  }

}
