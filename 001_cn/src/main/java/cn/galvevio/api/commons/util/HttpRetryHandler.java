/*
 * Wraps asynchronous HTTP calls, or a caller-supplied HttpRetryCallback, with one retry that is
 * suppressed when recent attempts have mostly failed. Each counted attempt moves a shared failure
 * score up on failure and down on success, clamped to 0..base. canRetry allows the retry while the
 * score is below threshold, or always when the feature.http.retry switcher reports closed. A
 * response counts as a success when it is non-null and non-empty.
 */
package cn.galvevio.api.commons.util;

import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * httpclient的异步调用重试器，当请求成功率低于某个阈值的时候，放弃重试
 * 
 */
public class HttpRetryHandler {

    /**
     * 是否失效重试开关
     */
    private static final com.weibo.platform.commons.switcher.Switcher switcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.http.retry", true);

    /**
     * Upper clamp of the failure score; together with threshold it sets how long suppression lasts
     * after a burst of failures.
     */
    private final int base;
    private final int threshold;

    /**
     * Stays null with the no-argument constructor, in which case getAsync and postAsync return ""
     * without sending anything and only execute does work.
     */
    private ApacheHttpClient client;
    private AtomicInteger fails;

    public HttpRetryHandler() {
        this.base = 100;
        this.threshold = 20;
        this.fails = new AtomicInteger(0);
    }

    public HttpRetryHandler(int base, int threshold, ApacheHttpClient client) {
        this.base = base;
        this.threshold = threshold;
        this.client = client;
        this.fails = new AtomicInteger(0);
    }

    /**
     * Overridable success test applied to every counted attempt.
     */
    protected boolean isSuccess(String response) {
        return (response != null && !"".equals(response));
    }

    public String getAsync(String url, long timeout, String retryUrl, long retryTimeout) {
        if (client == null) {
            return "";
        }
        String response = client.getAsync(url, timeout);
        // 评估是否成功
        boolean success = isSuccess(response);
        // 统计请求结果
        statistic(success);
        // 判断是否成功，不成功就重试
        if (!success) {
            if (!canRetry()) {
                ApiLogger.warn("suppress retry:" + retryUrl);
            } else {
                // The retry's result replaces the first response even when it fails too.
                response = client.getAsync(retryUrl, retryTimeout);
                success = isSuccess(response);
                // 统计请求结果
                statistic(success);
            }
        }
        return response;
    }

    /**
     * 统计
     * 
     * @param success
     *            是否成功
     */
    private void statistic(boolean success) {
        // Example: with base 100, a run of 150 failures leaves the score at 100, so with threshold
        // 20 it takes 81 net successes before retries resume.
        int count = -1;
        if (success) {
            count = fails.decrementAndGet();
        } else {
            count = fails.incrementAndGet();
        }
        // 限制在0到base之间
        if (count < 0) {
            fails.set(0);
        } else if (count > base) {
            fails.set(base);
        }
    }

    protected boolean canRetry() {
        if (switcher.isClose()) {
            return true;// 开关关闭时不限制重试
        }
        // Score 19 allows a retry; 20 suppresses it.
        return fails.get() < threshold;
    }

    int getFails() {
        return fails.get();
    }

    /**
     * Each attempt waits at most its own timeout in milliseconds; a timeout or any other exception
     * from get counts as a failure.
     */
    public String postAsync(String url, Map<String, String> parameters, String retryUrl, Map<String, String> retryParameters, int httpTimeout, int retryHttpTimeout) {
        if (client == null) {
            return "";
        }
        String response = null;
        boolean success = false;
        try {
            Future<String> future = client.postAsyncFuture(url, parameters);
            try {
                response = future.get(httpTimeout, TimeUnit.MILLISECONDS);
                success = isSuccess(response);
            } catch (Exception e) {
                success = false;
                ApiLogger.warn("first postAsync " + url + ", error : " + e.getMessage());
            }

            // 统计请求结果
            statistic(success);

            // 判断是否成功，不成功就重试
            if (!success) {
                if (!canRetry()) {
                    ApiLogger.warn("suppress retry:" + future.toString());
                } else {
                    try {
                        Future<String> retryFuture = client.postAsyncFuture(retryUrl,
                                retryParameters);
                        response = retryFuture.get(retryHttpTimeout, TimeUnit.MILLISECONDS);
                        success = isSuccess(response);
                    } catch (Exception e) {
                        success = false;
                        ApiLogger.warn("retry  postAsync " + url + ", error : " + e.getMessage());
                    }
                    statistic(success);
                }
            }
        } catch (Exception e) {
            // Reached when the first postAsyncFuture call throws; the caller then gets null,
            // unlike the "" returned when there is no client.
            ApiLogger.warn("last result postAsync " + url + ", error : " + e.getMessage());
            return null;
        }
        return response;
    }

    /**
     * 执行方法，并重试
     * 
     * @param callback
     *            实现方法
     */
    public String execute(HttpRetryCallback callback) {
        // 获取执行结果
        String response = callback.execute();
        // 评估是否成功
        boolean success = isSuccess(response);
        // 统计请求结果
        statistic(success);
        // 判断是否成功，不成功就重试
        if (!success) {
            if (!canRetry()) {
                ApiLogger.warn("suppress retry:");
            } else {
                // The retry result is returned as it is and not passed to statistic, so only the
                // first attempt moves the failure score here.
                response = callback.retry();
            }
        }
        return response;
    }

}
