package cn.galvevio.api.data.logging;

/**
 * Creates the InternalLogger of a name through the process-wide default factory, which is Log4J
 * until setDefaultFactory replaces it. Loggers already handed out keep the factory they came from.
 */
public abstract class InternalLoggerFactory {

    /**
     * volatile, so a replacement is seen by getInstance on every thread.
     */
    private static volatile InternalLoggerFactory defaultFactory = new Log4JLoggerFactory();

    public static void setDefaultFactory(InternalLoggerFactory defaultFactory) {
        if (defaultFactory == null) {
            // Rejected here, so getInstance never fails later on a missing factory.
            throw new NullPointerException("defaultFactory");
        }
        InternalLoggerFactory.defaultFactory = defaultFactory;
    }

    public static InternalLogger getInstance(Class<?> clazz) {
        return getInstance(clazz.getName());
    }

    /**
     * Each call goes to whichever factory is current at that moment.
     */
    public static InternalLogger getInstance(String name) {
        return defaultFactory.newInstance(name);
    }

    public abstract InternalLogger newInstance(String name);

}
