/*
 * Resolves queue host names to their current IP sets through DNS and tells registered listeners
 * when a set changes. initConfig resolves a host once and caches the result. init starts one
 * scheduled thread, shared by all instances, that re-resolves each cached host every
 * hostVisitorInterval milliseconds. When a host's set differs, the host's listeners run on a
 * shared pool, or inline if the pool refuses the job, and then the new set is stored. Listeners
 * are kept per host in copy-on-write lists, so registering can overlap with notifying.
 */
package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.config.ConfigListener;
import com.weibo.api.commons.config.ConfigManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.SetUtils;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * MCQ域名管理
 */
public class McqHostManager implements ConfigManager<Set<String>> {
    // 线程池相关参数,可设置
    private static int maxThread = 40; // 最大线程数
    private static long keepAliveTimeout = 30 * 1000; // 线程回收时间
    private static int maxThreadQueueSize = 1000; // 最大线程调度队列
    /**
     * Built once when the class loads, from the static values at that moment. AbortPolicy makes
     * execute throw RejectedExecutionException once all threads are busy and the bounded queue is
     * full, which hostVisitor catches.
     */
    protected static ThreadPoolExecutor configChangeExecutor;

    static {// 配置变化处理线程池
        configChangeExecutor = new ThreadPoolExecutor(1, maxThread, keepAliveTimeout,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(maxThreadQueueSize),
                new ThreadPoolExecutor.AbortPolicy());
    }
    /**
     * A single thread serves every instance, so the visit passes of different instances run one
     * after another and never in parallel.
     */
    private static ScheduledExecutorService hostVisitorScheduled = Executors.newScheduledThreadPool(1); // 访问host定时器

    private ConcurrentHashMap<String, List<ConfigListener<Set<String>>>> listeners = new ConcurrentHashMap<String, List<ConfigListener<Set<String>>>>();
    private ConcurrentHashMap<String, Set<String>> configs = new ConcurrentHashMap<String, Set<String>>();

    /**
     * In milliseconds. It serves as both the first delay and the period, and is read only when
     * init runs.
     */
    private int hostVisitorInterval = 30 * 1000;
    /**
     * Number of DNS lookup attempts per host per resolution.
     */
    private int hostLookupRetry = 5;

    /**
     * Must be called for polling to begin. Without it, initConfig still resolves hosts, but
     * listeners are never told of changes.
     */
    public void init() {
        startVisitHostChange();
    }

    public void registerListener(String host, ConfigListener<Set<String>> listener) {
        List<ConfigListener<Set<String>>> list = getListeners(host);
        list.add(listener);
    }

    public void destroyListener(String host, ConfigListener<Set<String>> listener) {
        List<ConfigListener<Set<String>>> list = getListeners(host);
        list.remove(listener);
    }

    /**
     * A cached non-empty set is returned as it is, the same object the map holds. Otherwise DNS is
     * queried and the result is stored even when empty, which keeps the host in configs so the
     * periodic visitor retries it.
     */
    public Set<String> initConfig(String host) {
        Set<String> ips = configs.get(host);
        if (ips != null && !ips.isEmpty()) {
            return ips;
        }

        Set<String> temp = getAllIps(host);
        ips = temp != null ? temp : new HashSet<String>(0);
        configs.put(host, ips);
        ApiLogger.info("McqHostManager initConfig hostname={" + host + "}, ips={" + ips + "}");
        return ips;
    }

    /******************************** private method *************************************/
    private void startVisitHostChange() {
        hostVisitorScheduled.scheduleAtFixedRate(new Runnable() {
            public void run() {
                hostVisitor();
            }
        }, hostVisitorInterval, hostVisitorInterval, TimeUnit.MILLISECONDS);
    }

    // 访问域名取得所有IP
    private void hostVisitor() {
        for (String host : configs.keySet()) {
            Set<String> newIps = getAllIps(host);
            // An empty lookup keeps the old set and notifies nobody, so a failed DNS pass never
            // clears a host's IPs.
            if (newIps != null && !newIps.isEmpty()) {
                Set<String> oldIps = configs.get(host);
                // Compares the two as sets, so the order of addresses does not matter.
                if (!SetUtils.isEqualSet(newIps, oldIps)) {
                    ApiLogger.info("McqHostManager Dns changed, hostname={" + host + "}, newIps={" + newIps
                            + "}, oldIps={" + oldIps + "}");
                    // The listener list is passed by reference, so listeners added before the job
                    // starts are also notified.
                    ConfigChangeEventProcess process = new ConfigChangeEventProcess(host, newIps, getListeners(host));
                    try {
                        configChangeExecutor.execute(process);
                    } catch (RejectedExecutionException e) {
                        ApiLogger.error("McqHostManager config change async process reject, hostname={" + host
                                + "}, newIps={" + newIps + "}, oldIps={" + oldIps + "}", e);
                        // Running the job on this scheduler thread keeps the change from being
                        // lost. The cost is that the remaining hosts in this pass wait for it.
                        process.run();
                        ApiLogger.info("McqHostManager config change sync process finish, hostname={" + host
                                + "}, newIps={" + newIps + "}, oldIps={" + oldIps + "}");
                    } catch (Exception e) {
                        ApiLogger.error("McqHostManager config change process error, hostname={" + host + "}, newIps={"
                                + newIps + "}, oldIps={" + oldIps + "}", e);
                    }
                    // Stored after dispatch whether or not the listeners succeeded, so the same
                    // set is not sent again on the next pass.
                    configs.put(host, newIps);
                } else {
                    if (ApiLogger.isDebugEnabled()) {
                        ApiLogger.debug("McqHostManager Dns not changed, hostname={" + host + "}, ips={" + oldIps + "}");
                    }
                }
            } else {
                ApiLogger.info("McqHostManager Dns reslove empty, hostname={" + host + "}");
            }
        }
    }

    // 取得指定域名下所有IP
    protected Set<String> getAllIps(String hostname) {
        Set<String> ips = new HashSet<String>();
        int tryCount = 0;
        while (tryCount++ < hostLookupRetry) {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(hostname);
                for (InetAddress ia : addresses) {
                    ips.add(ia.getHostAddress());
                }
                if (ips.size() > 0) {
                    return ips;
                }
            } catch (UnknownHostException e) {
                ApiLogger.error("McqHostManager The hostname {" + hostname + "} is unknown! tryCount={" + tryCount + "}");
                safeSleep(100);
            }
        }
        ApiLogger.warn("McqHostManager Not found ips, hostname {" + hostname + "}, ips={" + ips + "}");
        return ips;
    }

    /**
     * putIfAbsent followed by a second get makes concurrent callers for a new host share one list,
     * whichever caller created it first.
     */
    private List<ConfigListener<Set<String>>> getListeners(String host) {
        List<ConfigListener<Set<String>>> list = listeners.get(host);
        if (list == null) {
            list = new CopyOnWriteArrayList<ConfigListener<Set<String>>>();
            listeners.putIfAbsent(host, list);
            list = listeners.get(host);
        }
        return list;
    }

    private void safeSleep(int millis) {
        try {
            // An interrupt here is only logged, and the lookup loop goes on.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ApiLogger.error("McqHostManager Error when thread sleep", e);
        }
    }

    /**
     * Carries one notification of a host's new IP set. Each listener gets its own copy of the set,
     * and a listener that throws is logged without stopping the others.
     */
    private class ConfigChangeEventProcess implements Runnable {
        private String host;
        private Set<String> ips;
        private List<ConfigListener<Set<String>>> list;

        public ConfigChangeEventProcess(String host, Set<String> ips, List<ConfigListener<Set<String>>> list) {
            this.host = host;
            this.ips = ips;
            this.list = list;
        }

        public void run() {
            for (ConfigListener<Set<String>> listener : list) {
                try {
                    listener.onConfigChange(host, new HashSet<String>(ips));
                } catch (Exception e) {
                    ApiLogger.error("McqHostManager ConfigChangeEventProcess process error: hostname={" + host
                            + "}, ips={" + ips + "}, listener={" + listener + "}", e);
                }
            }
        }
    }

    /******************************** getter/setter **********************************/
    public void setHostVisitorInterval(int hostVisitorInterval) {
        this.hostVisitorInterval = hostVisitorInterval;
    }

    public static void setMaxThread(int maxThread) {
        McqHostManager.maxThread = maxThread;
    }
    public static void setKeepAliveTimeout(long keepAliveTimeout) {
        McqHostManager.keepAliveTimeout = keepAliveTimeout;
    }
    public static void setMaxThreadQueueSize(int maxThreadQueueSize) {
        McqHostManager.maxThreadQueueSize = maxThreadQueueSize;
    }
    public void setHostLookupRetry(int hostLookupRetry) {
        this.hostLookupRetry = hostLookupRetry;
    }
}
