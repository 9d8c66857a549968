/*
 * Keeps a rolling health sample of HTTP calls for each host and turns calls to a host off for a
 * while when enough of them end in connection timeouts. Callers ask isHttpEnable before a request,
 * take a slot with startHttpChecker and report its outcome with finishChecking. Each round hands
 * out four slots; the fourth report turns the host's switch on if fewer than two were connection
 * timeouts, and the next round opens five seconds later. While the switch is off, isHttpEnable
 * answers false until that time passes, and the next round decides again. Schedulers live in a
 * static map keyed by host, and all of this is bypassed while httpFailFastSwitcher reports closed.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.commons.util.json.Jsonable;

import com.weibo.platform.commons.events.ValueChangeEvent;
import com.weibo.platform.commons.switcher.SwitcherChangeListener;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/*
* 微博 http 接口异常检测调度器, 按照时间窗口自动维护接口状态
*/
public class HttpCheckerScheduler {

    // 接口命中比例,用于随机的选择判定方式
    private static final int HIT_SCALE = 30;
    // 应用判定采样数量
    private static final int SAMPLING_COUNT_LIMIT = 4;
    // 判定为失败的阈值
    private static final int FAILOVER_LIMIT = 2;
    // 采样时间毫秒
    private static final int EXPIRE_TIME = 1000;
    // 应用恢复的时间,毫秒
    private static final int SAMPLING_INTERVAL_ENABLE = 5000;
    // 应用停用的时间,毫秒
    private static final int SAMPLING_INTERVAL_DISABLE = 5000;

    /**
     * The host's verdict read by isHttpEnable; true lets requests go out.
     */
    private AtomicBoolean httpSwitcher = new AtomicBoolean(true);
    /**
     * Cursor of the last slot handed out this round; -1 means none, so the first incrementAndGet
     * yields slot 0.
     */
    private AtomicInteger hitCount = new AtomicInteger(-1);

    /**
     * Number of hitRandomScale calls since the last reset, starting at -1 like hitCount.
     */
    private AtomicInteger totalCount = new AtomicInteger(-1);

    /**
     * Connection timeouts reported this round.
     */
    private AtomicInteger failCount = new AtomicInteger(0);

    /**
     * Reports received this round; the round closes when this equals SAMPLING_COUNT_LIMIT.
     */
    private AtomicInteger finishCount = new AtomicInteger(0);

	/**
	 * Fixed pool of four reusable slots, indexed by the hitCount cursor.
	 */
	private Vector<HttpChecker> httpCheckers = new Vector<HttpChecker>(SAMPLING_COUNT_LIMIT);
    /**
     * Start value of the round's first slot; later slots more than EXPIRE_TIME after it drop the
     * round.
     */
    private long startTime;

    /**
     * Earliest time a new round may open; starts at construction time so sampling can begin at
     * once, and resetCheckerScheduler moves it five seconds ahead.
     */
    private long invokeTime = System.currentTimeMillis();

    private String host;


    private HttpCheckerScheduler(String host) {
        this.host = host;
        for (int i = 0; i < SAMPLING_COUNT_LIMIT; i++) {
            httpCheckers.add(new HttpChecker());
        }
    }

    /**
     * An off switch is overridden once time reaches invokeTime, letting probe requests through so
     * a new round can sample them.
     */
    private boolean isHttpEnable(long time) {
        if (httpSwitcher.get())
            return true;
        if (time < invokeTime)
            return false;
        // 进入监测循环
        return true;
    }

    private HttpChecker startChecking(long start) {
		// httpFailFastSwitcher 关闭时, 异常检测功能不生效.
    	if (httpFailFastSwitcher.isClose()) {
    		return null ;
    	}
    	
    	ApiLogger.info("[HttpCheckerScheduler] host: " + host + " startChecking start, scheduler:" + toString(start));

        if (start < invokeTime) {
            ApiLogger.info("[HttpCheckerScheduler] host: " + host + " startChecking terminate start < invokeTime");
            return null;
        }

		// Checking the count and incrementing it are separate steps, so concurrent callers can
		// push the cursor past 3; the guard below turns those into null.
		if (hitRandomScale() && hitCount.get() < SAMPLING_COUNT_LIMIT) {
            int cursor = hitCount.incrementAndGet();
            // 首个请求进入时，开启调度计时
            if (cursor == 0) {
                // Slot 0 opens the round's 1000 ms window.
                startTime = start;
            } else {
                // 调度流程已过期，重置调度
                if (start > startTime + EXPIRE_TIME) {
                    // Example: with startTime 10000, a slot request at 11001 is outside the
                    // window, so the stale round is dropped, the switch forced on and sampling
                    // paused for five seconds.
                    httpSwitcher.set(true);
                    ApiLogger.info("[HttpCheckerScheduler] host: " + host + " startChecing resetCheckerScheduler");
                    resetCheckerScheduler(httpSwitcher.get());
                    return null;
                }
            }

            HttpChecker checker = cursor < SAMPLING_COUNT_LIMIT ? httpCheckers.get(cursor) : null;
            if (checker == null) {
                return null;
            }
            // Marks the slot as handed out; finishChecking ignores slots that are not enabled, so
            // reports on a slot cleared by a reset are dropped.
            checker.setEnable(true);
        	
        	ApiLogger.info("[HttpCheckerScheduler] host: " + host + " startChecing finish, scheduler: " + toString(start));
        	
            return checker;
        }
        ApiLogger.info("[HttpCheckerScheduler] host: " + host + " startChecing terminate, hit miss");
        return null;
    }

    /**
     * Counts one report per handed-out slot; a second report for the same slot is ignored because
     * its flag is no longer DEFAULG.
     */
    private void finishChecking(final HttpChecker httpChecker, HttpFlag httpFlag) {
    	if (httpFailFastSwitcher.isClose()) {
    		return ;
    	}
    	
        if (httpChecker == null) {
            return;
        }
        if (!httpChecker.isEnable())
            return;
        if (httpChecker.getHttpFlag() != HttpFlag.DEFAULG)// 该次调度已经汇报
            return;

        finishCount.incrementAndGet();
        // Only CONNECTION_TIMEOUT counts as a failure; SUCCESS and SOCKET_TIMEOUT only advance
        // finishCount.
        if (HttpFlag.CONNECTION_TIMEOUT == httpFlag) {
            failCount.incrementAndGet();
        }
        httpChecker.setHttpFlag(httpFlag);
        ApiLogger.info("[HttpCheckerScheduler] host: " + host + " finishChecking httpFlag: " + httpFlag.name());
        if (finishCount.get() != SAMPLING_COUNT_LIMIT) {
            ApiLogger.info("[HttpCheckerScheduler] host: " + host + " finishChecking unfinished, finishCount: " + finishCount.get() + ", continue.");
            return;
        }

        // Example: four reports with two connection timeouts give failCount 2, not below
        // FAILOVER_LIMIT, so the switch turns off; one timeout keeps it on.
        httpSwitcher.set((failCount.get() < FAILOVER_LIMIT));
        
        ApiLogger.info("[HttpCheckerScheduler] host: " + host + " finishChecking finish, scheduler:" + toString(0));
        
        resetCheckerScheduler(httpSwitcher.get());
    }

    private void resetCheckerScheduler(boolean enable) {
        // Both intervals are 5000 ms, so the next round opens five seconds after either verdict.
        this.invokeTime = System.currentTimeMillis() + (enable ? SAMPLING_INTERVAL_ENABLE : SAMPLING_INTERVAL_DISABLE);
        hitCount.set(-1);
        failCount.set(0);
        finishCount.set(0);
        totalCount.set(-1);
        // Slots are cleared and disabled so late reports from the closed round are ignored.
        for (HttpChecker httpChecker : httpCheckers) {
            httpChecker.reset();
            httpChecker.setEnable(false);
        }
        ApiLogger.info("[HttpCheckerScheduler] host: " + host + " resetCheckerScheduler, invokeTime: " + invokeTime + ", hitCount: " + hitCount);
    }

    /**
     * JSON snapshot of the scheduler for log lines; current is only echoed as "now".
     */
    public String toString(long current) {
        JsonBuilder json = new JsonBuilder();
        json.append("host", host);
        json.append("now", current);
        json.append("start_time", startTime);
        json.append("invoke_time", invokeTime);
        json.append("switcher", httpSwitcher.get());
        json.append("fail_count", failCount.get());
        json.append("finish_count", finishCount.get());
        json.append("hit_count", hitCount.get());
        json.appendArr("checkers", httpCheckers != null ? httpCheckers.toArray(new HttpChecker[0]) : null);
        return json.flip().toString();
    }

    /**
     * One sampling slot; the DEFAULG flag means it has not been reported since its last reset.
     */
    public static class HttpChecker implements Jsonable {
        private AtomicBoolean enable = new AtomicBoolean();
        private HttpFlag httpFlag = HttpFlag.DEFAULG;


        public HttpFlag getHttpFlag() {
            return httpFlag;
        }

        public void setHttpFlag(HttpFlag httpFlag) {
            this.httpFlag = httpFlag;
        }

        public boolean isEnable() {
            return enable.get();
        }

        public void setEnable(boolean enable) {
            this.enable.set(enable);
        }

        public boolean isFinished() {
            return this.httpFlag != HttpFlag.DEFAULG;
        }

        public boolean isConnectionTimeout() {
            return this.httpFlag == HttpFlag.CONNECTION_TIMEOUT;
        }

        public void reset() {
            this.httpFlag = HttpFlag.DEFAULG;
        }

        @Override
        public String toJson() {
            JsonBuilder json = new JsonBuilder();
            json.append("httpFlag", httpFlag.name());
            json.append("finished", isFinished());
            return json.flip().toString();
        }
    }

    /**
     * Outcome codes for a sampled call; DEFAULG (0) marks an unreported slot.
     */
    public static enum HttpFlag {
        DEFAULG(0), SUCCESS(1), CONNECTION_TIMEOUT(2), SOCKET_TIMEOUT(3);

        private int flag = 0;
        HttpFlag(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }


    private boolean hitRandomScale() {
		int cursor = totalCount.incrementAndGet();
		ApiLogger.info("[HttpCheckerScheduler] hitRandomScale random: " + cursor);
		// Any int modulo 1 is 0, so this returns true on every call and totalCount only records
		// how often it was consulted.
		return (cursor % 1 == 0) ;
	}
    
    /**
     * One scheduler per host, created on first use and not removed in this class.
     */
    private static Map<String, HttpCheckerScheduler> schedulers = new ConcurrentHashMap<String, HttpCheckerScheduler>();

    private static HttpCheckerScheduler getScheduler(String host) {
        // If two threads miss at once, each builds a scheduler and the later put replaces the
        // earlier; both then return whatever the map holds. A null host throws
        // NullPointerException from ConcurrentHashMap.
        if (!schedulers.containsKey(host)) {
            HttpCheckerScheduler scheduler = new HttpCheckerScheduler(host);
            ApiLogger.info("[HttpCheckerScheduler] host: " + host + ", create new Scheduler, scheduler: " + scheduler.toString(0));
            
			schedulers.put(host, scheduler);
        }
        return schedulers.get(host);
    }

    /**
     * Returns the slot to hand back to finishChecking, or null when no sampling applies; passing
     * that null on is harmless because finishChecking ignores it.
     */
    public static HttpChecker startHttpChecker(String host, long start) {
        HttpCheckerScheduler scheduler = getScheduler(host);
        return scheduler != null ? scheduler.startChecking(start) : null;
    }

    public static void finishChecking(String host, HttpChecker httpChecker, HttpFlag httpFlag) {
        HttpCheckerScheduler scheduler = getScheduler(host);
        scheduler.finishChecking(httpChecker, httpFlag);
    }

    /*
	 * 判断是否启用http服务
	 */
    public static boolean isHttpEnable(String host, long time) {
		// With the feature closed, requests are always allowed and no scheduler is created here.
		if (httpFailFastSwitcher.isClose()) {
			return true;
		}
		
        HttpCheckerScheduler scheduler = getScheduler(host);
        boolean enable = scheduler != null ? scheduler.isHttpEnable(time) : true;
        ApiLogger.info("[HttpCheckerScheduler] host: " + host + ", isHttpEnable: " + enable +", scheduler: " + scheduler.toString(time));
        return enable;
    }
    
    /**
     * Master switch for the mechanism; when it goes from open to closed, each scheduler's round is
     * reset and invokeTime set five seconds ahead, while httpSwitcher keeps its last value and
     * applies again once the switch reopens.
     */
    public static com.weibo.platform.commons.switcher.Switcher httpFailFastSwitcher = 
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
    	.registerSwitcher("feature.http.auto.degradation.enable", new SwitcherChangeListener() {
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					if(event.getOldValue() && !event.getNewValue()) {
						for ( HttpCheckerScheduler scheduler : schedulers.values() ) {
							if (scheduler != null){
								scheduler.resetCheckerScheduler(event.getNewValue()) ;
							}
		    	        }
					}
				}
			}, false) ;
}
