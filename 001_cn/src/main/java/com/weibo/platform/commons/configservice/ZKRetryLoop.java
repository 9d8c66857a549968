package com.weibo.platform.commons.configservice;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 循环Loop<T>子类对象，接口 ZK 操作，并返回指定类型。
 * <p>
 * 如果接口 ZK操作 失败，根据重试策略和异常类型进行重试，直到成功或异常
 * <p>
 * 连接失败和timeout失败进行重试，直到重试策略不再允许重试操作。
 * <p>
 * 对于利于配置的getData操作，没有找到节点返回null，不重试。
 * <p>
 * 对于利于配置的delete操作，没有找到节点 不重试。
 * <p>
 * 对于利于配置的create操作，已经存在节点 不重试。
 *
 */
public class ZKRetryLoop {

    private static final Logger LOG = LoggerFactory.getLogger(ZKRetryLoop.class);

    /**
     * ZK操作代码，用于描述 getData,create,delete 操作。
     *
     */
    public static enum ZK_OP {
        CREATE, GET, DELETE
    }

    private String configServerName;

    /**
     * 循环Loop<T>子类对象，接口 ZK 操作，并返回指定类型。
     *
     */
    public static abstract class Loop<T> {
        /**
         * 接口 ZK 操作 并返回指定类型。
         *
         * @return 接口返回指定类型 的对象。
         * @throws KeeperException
         * @throws InterruptedException
         */
        abstract T loop() throws KeeperException, InterruptedException;
    }

    /**
     * 创建一个ZK循环重试对象。默认重试策略为:最大重试3次，线程休眠时间 500ms * 2 ^ 重试次数。
     */
    public ZKRetryLoop(String configServerName) {
        this.configServerName = configServerName;
    }

    /**
     * ZK循环重试 Loop 接口 ZK操作 返回指定类型对象。
     *
     * @param loop ZK操作
     * @param op        ZK操作 代码
     * @return ZK操作 返回指定类型 的对象。
     */
    public <T> T doLoop(Loop<T> loop, ZK_OP op) {

        boolean isRetry = false;
        // Each doLoop call has its own strategy, so retries used by one call do not lower what
        // later or concurrent calls on this instance can use.
        final RetryStrategy retry = new SimpleRetryStrategy();
        while (true) {
            try {
                return loop.loop();
            } catch (KeeperException e) {

                switch (e.code()) {
                    case NONODE: {
                        // Only a read treats a missing node as a normal result; for create and
                        // delete it is wrapped and thrown.
                        if (op == ZK_OP.GET) {
                            LOG.warn(configServerName + " " + op + " NONODE as null.");
                            return null;
                        } else {
                            throw new ConfigServiceException(e);
                        }
                    }
                    case CONNECTIONLOSS:
                    case OPERATIONTIMEOUT: {
                        // Throws once the strategy has no retries left, so with defaults at most
                        // three retries follow the first attempt.
                        retryOrThrow(retry, e);
                        // Sleeps before the counter is lowered, so the backoff uses the attempt
                        // number of the retry about to happen.
                        retry.sleep();
                        retry.useRetry();
                        LOG.warn(configServerName + " " + op + " retry.");
                        isRetry = true;
                        // Leaving the switch returns to the while loop, which runs the operation
                        // again.
                        break;
                    }
                    default: {
                        LOG.error(configServerName + " " + op + " :" + e.getMessage(), e);
                        throw new ConfigServiceException(e);
                    }
                }
            } catch (InterruptedException e) {
                LOG.warn(configServerName + " " + op + " :" + e.getClass().getName() + ":" + e.getMessage());
                // The interrupt is converted to an unchecked exception and the loop stops without
                // retrying.
                throw new ConfigServiceException(e);

            }
        }
    }

    /**
     * 判断重试策略是否允许重试，如允许重试则返回，如不允许重试，则抛出异常ConfigServiceException。
     */
    private void retryOrThrow(RetryStrategy retry, KeeperException e) {
        if (!retry.shouldRetry()) {
            throw new ConfigServiceException(e);
        }
    }

}
