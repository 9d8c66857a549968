package com.weibo.api.materialconfig.beans;

import lombok.Data;

/**
 * Settings of the material config databases: one master/slave pair per port in ports, the port
 * put in place of #PORT# in the URL templates, and the c3p0 pool settings they share.
 */
@Data
public class DataBaseConfig {
    private String driverClass;
    private String masterURLTemplate;
    private String slaveURLTemplate;
    /**
     * Comma-separated, e.g. "3306,3307".
     */
    private String ports;
    private User master;
    private User slave;
    private int initialPoolSize;
    private int minPoolSize;
    private int maxPoolSize;
    private int idleConnectionTestPeriod;
    private int maxIdleTime;
    /**
     * In c3p0, true leaves the pool broken once acquireRetryAttempts attempts in a row fail. False
     * keeps it retrying on later checkouts.
     */
    private boolean breakAfterAcquireFailure;
    /**
     * c3p0 reads this in milliseconds, and 0 waits without limit.
     */
    private int checkoutTimeout;
    private int acquireRetryAttempts;

    /**
     * A database account.
     */
    @Data
    public static class User {
        private String userName;
        private String password;
    }
}
