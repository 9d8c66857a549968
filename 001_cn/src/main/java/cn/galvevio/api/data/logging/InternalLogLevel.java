package cn.galvevio.api.data.logging;

/**
 * Log Level for InternalLogger.
 */
public enum InternalLogLevel {

    /**
     * This is the highest level.
     */
    TRACE,

    /**
     * This is the second highest level.
     */
    DEBUG,

    /**
     * This is the third highest level.
     */
    INFO,

    /**
     * This is the second lowest level.
     */
    WARN,

    /**
     * This is the lowest level.
     */
    ERROR

}
