/*
 * Adapts InternalLogger to java.util.logging: each level is mapped through toLevel, and write
 * builds the LogRecord by hand so the cause and the calling class and method can be set on it
 * before it goes to the wrapped logger.
 */
package cn.galvevio.api.data.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * InternalLogger writing to a java.util.logging logger.
 */
class JdkLogger extends InternalLogger {

    private final Logger logger;

    JdkLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    protected boolean isEnabled(InternalLogLevel level) {
        return logger.isLoggable(toLevel(level));
    }

    @Override
    protected void write(InternalLogLevel level, String msg, Throwable cause) {
        LogRecord record = new LogRecord(toLevel(level), msg);
        record.setLoggerName(logger.getName());
        record.setThrown(cause);
        // JUL would name this class as the source; the first frame outside the logger is the caller.
        StackTraceElement[] frames = new Throwable().getStackTrace();
        // The frames of InternalLogger and of this class are skipped; if every frame belongs to
        // them, the record keeps no source set here.
        for (StackTraceElement frame : frames) {
            String className = frame.getClassName();
            if (!className.equals(FQCN) && !className.equals(JdkLogger.class.getName())) {
                record.setSourceClassName(className);
                record.setSourceMethodName(frame.getMethodName());
                break;
            }
        }
        logger.log(record);
    }

    /**
     * TRACE and DEBUG become FINEST and FINE; ERROR and any other level fall to the default branch
     * and become SEVERE.
     */
    private static Level toLevel(InternalLogLevel level) {
        switch (level) {
            case TRACE:
                return Level.FINEST;
            case DEBUG:
                return Level.FINE;
            case INFO:
                return Level.INFO;
            case WARN:
                return Level.WARNING;
            default:
                return Level.SEVERE;
        }
    }

    @Override
    public String toString() {
        return logger.getName();
    }
}
