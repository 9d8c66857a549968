/*
 * Wraps a Jedis pool with a health flag so callers fail fast while the backend is down. Each
 * broken return raises a failure counter and each good return resets it to zero. Once the count
 * passes 20, getResource throws at once instead of waiting on the pool. A background thread
 * started by the constructor polls every 200 ms. While the flag is set it borrows a connection
 * through the base pool, pings it, and clears the flag on success.
 */
package cn.galvevio.api.data.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * jedis连接管理 包装了jedis pool,在上面加了一层心跳机制 在不可用时快速失败 避免大量超时请求堵塞上游请求
 */
public class JedisConnectionManager extends Pool<Jedis> {
    /**
     * Each instance keeps its own health flag and failure counter.
     */
    private static final Logger log = Logger.getLogger(JedisConnectionManager.class);
    /**
     * Set only by returnBrokenResource and cleared only by the maintenance thread; getResource
     * checks it on every call.
     */
    private volatile AtomicBoolean unhealthy = new AtomicBoolean(false);
    /**
     * Counts consecutive broken returns. For example, 20 broken returns in a row leave it at 20
     * with the flag clear, and the 21st makes 21 > 20 and sets the flag. Recovery does not reset
     * it: the probe returns connections through the base pool, so it drops to 0 only at the next
     * returnResource made through this class.
     */
    private volatile AtomicInteger backendFails = new AtomicInteger(0);
    private static final int BACKEND_FAILS_THRESHOLD = 20;

    /**
     * Builds the pool config from connCount and a factory whose socket timeout is 1000 * 2 = 2000
     * ms.
     */
    public JedisConnectionManager(String host, int port, String password, int dbName, int connCount) {
        this(newCustomPoolConfig(connCount), new CustomJedisFactory(host, port, 1000 * 2, password, dbName));
    }

    public JedisConnectionManager(final GenericObjectPool.Config poolConfig, PoolableObjectFactory factory) {
        super(poolConfig, factory);
        // Starts one probing thread per instance; its loop has no exit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                maintThreadRun();
            }
        }).start();
    }

    @Override
    public Jedis getResource() {
        // Throws straight away while unhealthy, so callers do not block for up to maxWait on a
        // dead backend.
        if (unhealthy.get()) {
            // 检测后端异常,立即返回
            throw new RuntimeException("detect backend unhealthy,can not getResource");
        }
        return super.getResource();
    }

    @Override
    public void returnBrokenResource(Jedis resource) {
        super.returnBrokenResource(resource);
        // While already unhealthy, further failures are not counted, so the counter stops rising
        // once the flag is set.
        if (!unhealthy.get()) {
            int fails = backendFails.incrementAndGet();
            if (fails > BACKEND_FAILS_THRESHOLD) {
                // compareAndSet means only one of several racing threads flips the flag; the
                // others find it already true.
                unhealthy.compareAndSet(false, true);
            }
        }
    }

    @Override
    public void returnResource(Jedis resource) {
        super.returnResource(resource);
        // Any successful return resets the streak, so only uninterrupted failures can reach the
        // threshold.
        backendFails.set(0);
    }

    @SuppressWarnings("deprecation")
    private void maintThreadRun() {
        while (true) {
            // Probes only while unhealthy; otherwise the loop just sleeps.
            if (unhealthy.get()) {
                boolean isBad = false;
                Jedis client = null;
                try {
                    // Calls the base getResource because the overridden one would throw while the
                    // flag is set.
                    client = super.getResource();
                    client.ping();
                    unhealthy.compareAndSet(true, false);
                    log.info("detect backend recover from failure,set unhealthy=false");
                } catch (Exception e) {
                    // A failed borrow or ping leaves the flag set, and the next attempt comes
                    // after the 200 ms sleep.
                    isBad = true;
                } finally {
                    if (client != null) {
                        if (isBad) {
                            // Returns go through the base methods so the probe itself neither
                            // counts a failure nor resets the counter.
                            super.returnBrokenResource(client);
                        } else {
                            super.returnResource(client);
                        }
                    }
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Borrows connCount connections before returning any, so each borrow opens a distinct
     * connection and the pool ends up holding them idle. Borrow failures are only logged, which
     * leaves the pool with fewer prefilled connections. It uses the base getResource, so it works
     * even while the flag is set.
     */
    public void initPool(int connCount) {
        List<Jedis> conns = new ArrayList<Jedis>();
        for (int i = 0; i < connCount; i++) {
            try {
                Jedis client = super.getResource();
                conns.add(client);
            } catch (Exception e) {
                log.error("init conn pool failed(alloc)", e);
            }
        }
        for (Jedis client : conns) {
            try {
                super.returnResource(client);
            } catch (Exception e) {
                log.error("init conn pool failed(ret)", e);
            }
        }
    }

    /**
     * 获取定制后的PoolConfig配置 <br/>
     * 定制配置重点说明: <br/>
     * 1. 内部使用FIFO方式获取/返还链接<br/>
     * 2. 如果池满，链接获取采用最大阻塞时间 500ms <br/>
     * 
     * @param connCount
     *            最大连接数
     * @return 连接池配置
     */
    public static GenericObjectPool.Config newCustomPoolConfig(int connCount) {
        // maxActive and maxIdle both equal connCount, while minIdle stays 10 whatever connCount
        // is.
        GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
        poolConfig.maxActive = connCount;
        poolConfig.maxIdle = connCount;
        poolConfig.minIdle = 10;
        poolConfig.maxWait = 500;
        poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
        poolConfig.lifo = false;// FIFO方式获取/返还链接
        return poolConfig;
    }

    /**
     * PoolableObjectFactory custom impl.
     */
    private static class CustomJedisFactory extends BasePoolableObjectFactory {
        private final String host;
        private final int port;
        private final int timeout;
        private final String password;
        private final int dbName;

        public CustomJedisFactory(final String host, final int port, final int timeout, final String password,
                final int dbName) {
            this.host = host;
            this.port = port;
            // A timeout of 0 or less is stored as -1, which makes makeObject use the constructor
            // without a timeout.
            this.timeout = timeout > 0 ? timeout : -1;
            this.password = password;
            this.dbName = dbName;
        }

        /**
         * Opens the socket first, then authenticates only when a password is set, then selects the
         * database index, so every pooled connection starts on dbName.
         */
        public Object makeObject() throws Exception {
            final Jedis jedis;
            if (this.timeout > 0) {
                jedis = new Jedis(this.host, this.port, this.timeout);
            } else {
                jedis = new Jedis(this.host, this.port);
            }
            jedis.connect();
            if (null != this.password) {
                jedis.auth(this.password);
            }
            jedis.select(this.dbName);
            return jedis;
        }

        /**
         * Sends QUIT and then disconnects, ignoring errors from both, so destroying a dead
         * connection never throws back into the pool.
         */
        public void destroyObject(final Object obj) throws Exception {
            if (obj instanceof Jedis) {
                final Jedis jedis = (Jedis) obj;
                if (jedis.isConnected()) {
                    try {
                        try {
                            jedis.quit();
                        } catch (Exception e) {
                        }
                        jedis.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Checks only the socket's connected state, without a round trip to the server.
         */
        public boolean validateObject(final Object obj) {
            if (obj instanceof Jedis) {
                final Jedis jedis = (Jedis) obj;
                try {
                    return jedis.isConnected();
                } catch (final Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

}
