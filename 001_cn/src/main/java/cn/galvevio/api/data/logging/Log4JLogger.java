/*
 * Adapts InternalLogger to a Log4J logger: each level is mapped through toLevel, and the formatted
 * message and cause are handed to the wrapped logger together with FQCN.
 */
package cn.galvevio.api.data.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * InternalLogger writing to a Log4J logger.
 */
class Log4JLogger extends InternalLogger {

    private final Logger logger;

    Log4JLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    protected boolean isEnabled(InternalLogLevel level) {
        // Checked before any formatting, so a disabled level costs no string building.
        return logger.isEnabledFor(toLevel(level));
    }

    @Override
    protected void write(InternalLogLevel level, String msg, Throwable cause) {
        logger.log(FQCN, toLevel(level), msg, cause);
    }

    /**
     * ERROR and any other level fall to the default branch and become Log4J ERROR; no level maps
     * to FATAL.
     */
    private static Level toLevel(InternalLogLevel level) {
        switch (level) {
            case TRACE:
                return Level.TRACE;
            case DEBUG:
                return Level.DEBUG;
            case INFO:
                return Level.INFO;
            case WARN:
                return Level.WARN;
            default:
                return Level.ERROR;
        }
    }

    @Override
    public String toString() {
        return logger.getName();
    }
}
