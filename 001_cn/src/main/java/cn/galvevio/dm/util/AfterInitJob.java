package cn.galvevio.dm.util;

/**
 * A job that is processed after initialization through process().
 */
public interface AfterInitJob {
    /**
     * Called once initialization has finished; implementations carry the deferred work.
     */
    void process();
}
