package cn.galvevio.api.data.logging;

import java.util.logging.Logger;

/**
 * Logger factory which creates a <a href="http://java.sun.com/j2se/1.4/docs/api/java/util/logging/package-summary.html">JDK 1.4 logging</a>
 * Logger
 */
public class JdkLoggerFactory extends InternalLoggerFactory {
    /**
     * Each newInstance call wraps the JDK logger of the same name.
     */
    public JdkLoggerFactory() {
    }

    @Override
    public InternalLogger newInstance(String name) {
        return new JdkLogger(Logger.getLogger(name));
    }

}
