/*
 * Reads messages from each queue server in the config, using a group of daemon threads for each
 * resolved IP. startReading creates one task per "host:port" entry. Each task resolves its host
 * through the config manager, opens one cache client per IP that readThreadCountEachMcq threads
 * share, and registers itself for IP changes. On a change, the task keeps the threads of IPs that
 * remain, starts groups for new IPs and flags the groups of dropped IPs to stop. A stopping thread
 * waits elegantCloseInterval before it destroys its client.
 */
package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.mcq.McqUtil;

import com.weibo.api.commons.config.ConfigListener;
import com.weibo.api.commons.memcached.MemcachedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class McqProcessClient extends AbstractMcqProcess {
    private List<McqProcessTask> tasks = new ArrayList<McqProcessTask>();

    /**
     * Requires memcacheqConfig and configManager to be set, and each server port entry must look
     * like "host:port". Each call adds another full set of tasks to the list.
     */
    public void startReading() {
        processorName = "McqProcessClient[" + getReadKey() + "]";
        ApiLogger.info(processorName + " serverports={" + Arrays.toString(memcacheqConfig.getServerPort())
                + "} startReading...");
        for (String serverPort : memcacheqConfig.getServerPort()) {
            McqProcessTask task = new McqProcessTask(serverPort, memcacheqConfig);
            task.init();
            tasks.add(task);
        }
    }

    /**
     * Always throws, so a subclass must override it if message handling reaches this method.
     */
    @Override
    protected void handleMsq(Object msg) {
        throw new RuntimeException(processorName + " default handleMsq method not support");
    }

    public List<McqProcessTask> getTasks() {
        return tasks;
    }

    /**
     * Handles one "host:port" entry. It listens for IP changes of its host and owns the map from
     * each IP to that IP's reading threads.
     */
    class McqProcessTask implements ConfigListener<Set<String>> {
        private Map<String, List<McqProcessThread>> readThreads = new HashMap<String, List<McqProcessThread>>();
        private String host;
        private int port;
        private String serverPort;
        private MemcachedConfig config;

        /**
         * For example, "qhost:11211" gives host "qhost" and port 11211. A value without ':' throws
         * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException. The
         * config is cloned, so setting its server port leaves the shared template unchanged.
         */
        public McqProcessTask(String serverPort, MemcachedConfig memcachedConfig) {
            this.serverPort = serverPort;
            String[] pair = serverPort.split(":");
            host = pair[0];
            port = Integer.parseInt(pair[1]);

            // 固定模板
            config = memcachedConfig.clone();
            config.setServerPort(serverPort);
        }

        public void init() {
            Set<String> ips = configManager.initConfig(host);
            // With initThrowException true, a missing or empty IP set stops startup here, before
            // any thread is created.
            if (initThrowException && (ips == null ||ips.isEmpty())) {
                throw new IllegalArgumentException(processorName + " host dns lookup fail, not ip exist, serverPort={"
                        + serverPort + "}");
            }
            for (String ip : ips) {
                List<McqProcessThread> list = createReadThread(ip, port);
                readThreads.put(ip, list);
            }
            // Registered only after the startup thread groups exist, so the first change is
            // compared against those IPs.
            configManager.registerListener(host, this);
            ApiLogger.info(processorName + " innerConfigInit, serverPort={" + serverPort + "},ips={" + ips.toString()
                    + "}");
        }

        /** 根据一个ip的地址和一个queue的名字创建读取线程 */
        private List<McqProcessThread> createReadThread(String ip, int port) {
            ApiLogger.info(processorName + " createReadThread, serverPort={" + serverPort + "},ip={" + ip + "}");

            List<McqProcessThread> list = new ArrayList<McqProcessThread>(readThreadCountEachMcq);
            VikaCacheClient client = createClient(ip, port, config);
            for (int i = 0; i < readThreadCountEachMcq; i++) {
                McqProcessThread t = new McqProcessThread("thread_" + McqUtil.processorId.incrementAndGet() + "_mq_"
                        + ip + ":" + port, serverPort, client);
                t.setDaemon(true);
                t.start();
                list.add(t);
            }
            return list;
        }

        /**
         * 关闭对某个ip的读取线程
         */
        private void destroyReadThread(String ip, List<McqProcessThread> list) {
            for (McqProcessThread thread : list) {
                thread.setInterrupted();
            }

            ApiLogger.info(processorName + " destroyReadThread, serverPort={" + serverPort + "},ip={" + ip + "}");
        }

        /**
         * Synchronized so that overlapping notifications for this task apply one at a time. For
         * example, old {a,b} and new {b,c}: b's threads are reused, c gets a new group, a's group
         * is flagged to stop, and the map becomes {b,c}.
         */
        public synchronized void onConfigChange(String host, Set<String> ips) {
            ApiLogger.info(processorName + " onConfigChange, serverPort={" + serverPort + "},old_ips={"
                    + readThreads.keySet() + "},new_ips={" + ips + "}");

            // 创建新的读写访问线程
            Map<String, List<McqProcessThread>> newWorkThreads = new HashMap<String, List<McqProcessThread>>(ips.size());
            for (String ip : ips) {
                // 之前有可能存在的老线程拿过来
                List<McqProcessThread> list = readThreads.get(ip);
                // 如果没有就创建
                if (list == null) {
                    list = createReadThread(ip, port);
                }
                newWorkThreads.put(ip, list);
            }

            // 结束废弃的线程
            for (Map.Entry<String, List<McqProcessThread>> entry : readThreads.entrySet()) {
                if (!ips.contains(entry.getKey())) {
                    destroyReadThread(entry.getKey(), entry.getValue());
                }
            }
            // 替换Map引用,使得分发线程切换到新的ip
            readThreads = newWorkThreads;
        }

        public Map<String, List<McqProcessThread>> getReadThreads() {
            return readThreads;
        }
    }
    
    /**
     * Runs one reading loop through processMsg, passing it the stop flag that destroyReadThread
     * sets.
     */
    class McqProcessThread extends Thread {
        private String serverPort;
        private VikaCacheClient cacheClient;
        /**
         * An AtomicBoolean, so a write from the config-change thread is seen by this reading
         * thread.
         */
        private AtomicBoolean interrupted = new AtomicBoolean(false); // 结束标识

        public McqProcessThread(String name, String serverPort, VikaCacheClient cacheClient) {
            super(name);
            this.serverPort = serverPort;
            this.cacheClient = cacheClient;
        }

        public void run() {
            try {
                processMsg(cacheClient,interrupted);
            } finally {
                try {
                    Thread.sleep(elegantCloseInterval);
                } catch (Exception e) {
                }

                if (cacheClient != null) {
                    synchronized (cacheClient) {
                        try {
                            cacheClient.destroy();
                        } catch (Exception e) {
                            ApiLogger.error(processorName + " destroy cacheClient error, serverPort={" + serverPort
                                    + "},ip={" + cacheClient.getServerPort().split(":")[0] + "}", e);
                        }
                    }
                }
                ApiLogger.info(processorName + ": Thread " + Thread.currentThread().getName() + " stop ");
            }
        }

        public boolean getInterrupted() {
            return interrupted.get();
        }

        public void setInterrupted() {
            interrupted.set(true);
        }

        public VikaCacheClient getCacheClient() {
            return cacheClient;
        }

        public void setCacheClient(VikaCacheClient cacheClient) {
            this.cacheClient = cacheClient;
        }
    }
}
