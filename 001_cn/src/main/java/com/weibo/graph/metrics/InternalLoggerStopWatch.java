/*
 * A perf4j LoggingStopWatch that writes its timing lines to the InternalLogger named "metrics".
 * Stops that carry an error are logged at WARN and all others at INFO. isLogging follows whether
 * INFO is enabled on that logger. The setter overrides narrow the return type so that chained
 * calls keep this class.
 */
package com.weibo.graph.metrics;

import cn.galvevio.api.data.logging.InternalLogLevel;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.perf4j.LoggingStopWatch;

public class InternalLoggerStopWatch extends LoggingStopWatch {

    private static final long serialVersionUID = -8794741734330527184L;
    private static final String DEFAULT_STOPWATCH_NAME = "metrics";
    /**
     * The logger is static, so every instance shares it and it is not part of serialized state;
     * transient has no effect on a static field.
     */
    private static transient InternalLogger logger = InternalLoggerFactory.getInstance(DEFAULT_STOPWATCH_NAME);
    
    public InternalLoggerStopWatch() {
        this("", null);
    }

    public InternalLoggerStopWatch(String tag) {
        this(tag, null);
    }
    
    public InternalLoggerStopWatch(String tag, String message) {
        // The start time is taken when the watch is constructed.
        this(System.currentTimeMillis(), -1, tag, message);
    }
    
    private InternalLoggerStopWatch(long startTime, long elapsedTime, String tag, String message) {
        super(startTime, elapsedTime, tag, message);
    }
    
    protected void log(String stopWatchAsString, Throwable error) {
        // A non-null error selects WARN, and the error is passed along with the formatted text so
        // both reach the logger.
        logger.log(error != null ? InternalLogLevel.WARN : InternalLogLevel.INFO, stopWatchAsString, error);
    }

    public InternalLoggerStopWatch clone() {
        // The cast holds because Object.clone keeps the runtime class of the copy.
        return (InternalLoggerStopWatch) super.clone();
    }

    private void writeObject(ObjectOutputStream aStream) throws IOException {
        aStream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
        aStream.defaultReadObject();
    }

    @Override
    public boolean isLogging() {
        // Whether this watch counts as logging depends only on the INFO level, even though stops
        // with an error are written at WARN.
        return logger.isInfoEnabled();
    }

    @Override
    public InternalLoggerStopWatch setTimeThreshold(long timeThreshold) {
        super.setTimeThreshold(timeThreshold);
        return this;
    }

    @Override
    public InternalLoggerStopWatch setNormalAndSlowSuffixesEnabled(boolean normalAndSlowSuffixesEnabled) {
        super.setNormalAndSlowSuffixesEnabled(normalAndSlowSuffixesEnabled);
        return this;
    }

    @Override
    public InternalLoggerStopWatch setNormalSuffix(String normalSuffix) {
        super.setNormalSuffix(normalSuffix);
        return this;
    }

    @Override
    public InternalLoggerStopWatch setSlowSuffix(String slowSuffix) {
        super.setSlowSuffix(slowSuffix);
        return this;
    }

    @Override
    public InternalLoggerStopWatch setTag(String tag) {
        super.setTag(tag);
        return this;
    }

    @Override
    public InternalLoggerStopWatch setMessage(String message) {
        super.setMessage(message);
        return this;
    }

}
