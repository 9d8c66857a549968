package cn.galvevio.api.data.logging;

import org.apache.log4j.Logger;

/**
 * Logger factory which creates a <a href="http://logging.apache.org/log4j/">Log4J</a> logger.
 */
public class Log4JLoggerFactory extends InternalLoggerFactory {
    /**
     * Each call wraps the Log4J logger of the same name.
     */
    public Log4JLoggerFactory() {
    }

    @Override
    public InternalLogger newInstance(String name) {
        return new Log4JLogger(Logger.getLogger(name));
    }

}
