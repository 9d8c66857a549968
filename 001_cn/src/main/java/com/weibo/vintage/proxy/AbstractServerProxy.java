/*
 * Provides the HTTP client and heartbeat scheduling shared by the naming and config proxies.
 * start() checks the server address and creates one daemon scheduler, which calls the subclass
 * heartbeat() at a fixed delay. runSoon() queues extra tasks onto that same single thread, so they
 * run one at a time alongside the heartbeats. get() and post() turn alternating name/value
 * arguments into a form-encoded query, send it and parse the reply as JSON; transport errors and
 * non-200 replies become VintageException. close() stops the scheduler, and a later start() may
 * create a new one.
 */
package com.weibo.vintage.proxy;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.utils.JsonHelper;
import com.weibo.vintage.utils.VintageLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

/**
 * 命名/配置服务proxy的共同部分：对服务器地址（pullServerAddress）的HTTP请求，及每heartbeatInterval毫秒一次的心跳。
 * 请求为 GET/POST {pullServerAddress}?action=..&amp;参数，应答为json；HTTP状态不是200时应答为 {"message":".."}。
 */
abstract class AbstractServerProxy {

    /**
     * The config is read on every request and at start, so the address and timeouts are taken at
     * the moment they are used.
     */
    protected final VintageConfig config;
    /**
     * Non-null only between start() and close(). It is read and written only inside methods
     * synchronized on this object.
     */
    private ScheduledExecutorService heartbeatExecutor;

    AbstractServerProxy(VintageConfig config) {
        this.config = config;
    }

    /**
     * 启动心跳线程；服务器地址不是http地址时返回false
     */
    public synchronized boolean start() {
        String address = config.getPullServerAddress();
        if (StringUtils.isBlank(address) || !address.startsWith("http://")) {
            VintageLogger.warn("invalid pull server address: " + address);
            return false;
        }
        // A second start() keeps the running scheduler and only repeats the address check.
        if (heartbeatExecutor == null) {
            heartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "vintage-heartbeat-" + getClass().getSimpleName());
                    // The threads are daemons, so a running heartbeat does not keep the JVM alive.
                    t.setDaemon(true);
                    return t;
                }
            });
            // The first heartbeat runs at once. The delay is at least 10 ms, so an interval of 0
            // or below becomes 10 ms.
            heartbeatExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable keeps the schedule alive, because an exception escaping a
                    // scheduleWithFixedDelay task cancels all later runs.
                    try {
                        heartbeat();
                    } catch (Throwable e) {
                        VintageLogger.error("heartbeat failed, ", e);
                    }
                }
            }, 0, Math.max(config.getHeartbeatInterval(), 10), TimeUnit.MILLISECONDS);
        }
        return true;
    }

    public synchronized void close() {
        if (heartbeatExecutor != null) {
            // shutdownNow interrupts a heartbeat in progress and drops any queued runSoon tasks.
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }
    }

    /**
     * 心跳：保活本client注册的节点，拉取订阅的数据并通知变更
     */
    protected abstract void heartbeat();

    /**
     * 在心跳线程里尽快执行一次task（未启动时等启动后的心跳）
     */
    protected synchronized void runSoon(final Runnable task) {
        // Before start() or after close(), the task is dropped. The heartbeat after start polls
        // every subscription anyway.
        if (heartbeatExecutor != null) {
            heartbeatExecutor.execute(task);
        }
    }

    /**
     * 在listener给出的线程池里执行回调，没有线程池时在当前线程执行；回调的异常只记日志
     */
    protected void dispatch(Executor executor, final Runnable callback) {
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only RuntimeException is caught. The subclass callbacks wrap checked
                    // exceptions in IllegalStateException so that they are logged here.
                    callback.run();
                } catch (RuntimeException e) {
                    VintageLogger.error("notify listener failed, ", e);
                }
            }
        };
        // With no executor, the callback runs on the caller's thread, which during polling is the
        // heartbeat thread. A slow listener therefore delays the next heartbeat.
        if (executor == null) {
            safe.run();
        } else {
            executor.execute(safe);
        }
    }

    protected JsonNode get(String... params) throws VintageException {
        return request("GET", params);
    }

    protected JsonNode post(String... params) throws VintageException {
        return request("POST", params);
    }

    /**
     * @param params 参数名与参数值交替
     */
    private JsonNode request(String method, String... params) throws VintageException {
        String address = config.getPullServerAddress();
        String query = query(params);
        HttpURLConnection conn = null;
        int status;
        String body;
        try {
            URL url = new URL("GET".equals(method) ? address + (address.contains("?") ? "&" : "?") + query : address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(config.getConnectionTimeout());
            conn.setReadTimeout(config.getSocketTimeout());
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status. Non-200 bodies come from
            // the error stream, which can be null when the server sent no body.
            status = conn.getResponseCode();
            InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? "" : read(in);
        } catch (IOException e) {
            // Connection failures, read failures and timeouts all become E_SERVER_UNAVAILABLE,
            // with the address and cause as arguments.
            throw new VintageException(ExcepFactor.E_SERVER_UNAVAILABLE, new Object[] { address, e.toString() }, e);
        } finally {
            if (conn != null) {
                // The body has been read in full by this point, so the connection is no longer
                // needed.
                conn.disconnect();
            }
        }
        // The body is parsed even on an error status, so the server's "message" field can go into
        // the exception. A body that cannot be parsed is reported with its raw text instead.
        try {
            JsonNode json = JsonHelper.parserStringToJsonNode(body);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new VintageException(ExcepFactor.E_SERVER_ERROR, new Object[] { address,
                        status + " " + JsonHelper.getText(json, "message") });
            }
            return json;
        } catch (IOException e) {
            throw new VintageException(ExcepFactor.E_SERVER_ERROR, new Object[] { address, status + " " + body }, e);
        }
    }

    private static String query(String... params) {
        StringBuilder sb = new StringBuilder(64);
        try {
            // Pairs are read two at a time. A trailing name without a value is ignored, and a pair
            // whose value is null is left out. Example: ("action","lookup","ext",null) gives
            // "action=lookup".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Only values are URL-encoded; names are appended as given.
                sb.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not occur
            // in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reading continues until read returns -1 at end of stream; with a non-empty buffer it
            // never returns 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The whole body is decoded in one go, so multi-byte characters split across buffer
            // reads stay intact.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
