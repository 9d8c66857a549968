/*
 * Sheds load per URI. Before counts each request against its normalised resource and a running
 * total, then throws service-unavailable when getBusyLevel reports BUSY_FATAL; after decrements
 * both counts. A resource whose in-flight count passes its limit enters overcapacity with a
 * countdown. Each later check while it is there returns BUSY_FATAL and ticks the countdown, and at
 * zero it is released only if load has dropped. A static scheduler also logs the container thread
 * count every 30 seconds.
 */
package com.weibo.api.servlet;

import cn.galvevio.api.commons.log4j.LogCollectorFactory;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.container.ContainerThreadCountProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

public class WebThreadManager implements WeiboServletFilter {

	public static final int WARNING_TASK_COUNT = 100;
	public static final int NORMAL_TASK_COUNT = 300;	//资源级别正常最大线程数,高性能需求应减小这个值
	public static final int BUSY_TASK_COUNT = 50;		//资源级别busy之后的线程数
	public static final int RUNNING_TASK_LIMIT = 700;	//资源拒绝阈值, > 700后不再接收busy资源,多余的直接返回资源忙

	/**
	 * Used by isWebContainerBusy.
	 */
	public static final int FATAL_TOTAL_COUNT = 2000;	//container级别,应小于Tomcat总线程数

	public static final int BUSY_WARNING = 1;
	public static final int BUSY_FATAL = 2;
	public static final int NOT_BUSY = 0;
	
	/**
	 * In-flight count per normalised URI. Entries are never removed.
	 */
	private Map<String, AtomicInteger> uri = new ConcurrentHashMap<String, AtomicInteger>(200);
	/**
	 * Resources being rejected, each mapped to the number of further busy checks before release is
	 * tried.
	 */
	private Map<String, AtomicInteger> overcapacity = new ConcurrentHashMap<String, AtomicInteger>(10);
	/**
	 * In-flight count across all resources. Above RUNNING_TASK_LIMIT it switches every resource's
	 * limit to BUSY_TASK_COUNT.
	 */
	private AtomicInteger totalCount = new AtomicInteger();
	
	private ContainerThreadCountProvider threadCountProvider;
	
	/**
	 * Each instance schedules another repeating log task on the shared scheduler.
	 */
	public WebThreadManager(ContainerThreadCountProvider provider){
		this.threadCountProvider = provider;
		startMonitorThreadCount();
	}
	
	public void startMonitorThreadCount(){
		// Runs at once, then 30 seconds after each run ends. With a null provider each run does
		// nothing.
		scheduler.scheduleWithFixedDelay(new Runnable(){
			public void run(){
				if(threadCountProvider!=null){
					int count = threadCountProvider.getThreadCount();
					JsonBuilder jb = new JsonBuilder();
					jb.append("count", count);
					jb.flip();
					LogCollectorFactory.getLogCollector().log("common", "threadCount", jb.toString());
				}
			}
		}, 0, 30, TimeUnit.SECONDS);
	}

	/**
	 * Returns -1 for a resource never seen, as opposed to 0 for one seen but with nothing in
	 * flight.
	 */
	public int getCounter(String url) {
		//移除扩展名
		String resource = unifyUri(url);
		
		AtomicInteger ai = uri.get(resource);
		if (ai == null){
			return -1;
		}
		else
			return ai.get();
	}
	
	public void addResource(String src) {
		if("/".equals(src))return;	//waste. ignored.
		
		String resource = unifyUri(src);
		
		AtomicInteger ai = uri.get(resource);
		if (ai == null) {
			// Beyond 10000 tracked resources a new URI is not counted at all, neither per resource
			// nor in the total.
			if (uri.size() > 10000) {
				ApiLogger.warn("WebThreadManager too many resources to add " + resource);
				return;
			}
			// 满足memoize模式
			synchronized (resource.intern()) {
				if ( (ai = uri.get(resource) ) == null) {
					ai = new AtomicInteger(0);
					uri.put(resource, ai);
				}
			}
		}
		ai.incrementAndGet();
		totalCount.incrementAndGet();
	}

	/**
	 * An unknown resource still decrements the total.
	 */
	public void removeResource(String src) {
		if("/".equals(src))return;	//waste. ignored.
		
		String resource = unifyUri(src);
		
		AtomicInteger ai = uri.get(resource);
		int count;
		// A per-resource count that falls below -30 is reset to -30; for example, -31 becomes -30.
		if (ai != null && (count = ai.decrementAndGet()) < -30) {
			ApiLogger.warn("WebThreadManager fatal error, task count < -30 " + resource);
			ai.set(-30);
		}
		// A total below -100 is reset to -30.
		if (totalCount.decrementAndGet() < -100) {
			totalCount.set(-30);
		}
	}
	
	public int getBusyLevel(String src) {
		//最外层
		if("/".equals(src))return NOT_BUSY;
		
		if("/2/".equals(src))return NOT_BUSY;	//常用,优先判断
		
		String resource = unifyUri(src);

		AtomicInteger uriCounter = uri.get(resource);
		//资源级别过滤
		AtomicInteger overCount = overcapacity.get(resource);
		if (overCount != null) {
			//恢复机制
			if (overCount.decrementAndGet() <= 0 && uriCounter != null) {
				int limit = NORMAL_TASK_COUNT;
				if(totalCount.get()>RUNNING_TASK_LIMIT)
					limit = BUSY_TASK_COUNT;	//busy模式
				
				int uric = uriCounter.get();
				if (uric < limit / 2 && totalCount.get()<RUNNING_TASK_LIMIT && !isWebContainerBusy()) {
					//重新接受请求
					ApiLogger.warn("WebThreadManager resource resume request " + resource + " while count=" + uric);
					AtomicInteger tmp = overcapacity.remove(resource);
					if (tmp != null) {
						tmp = null;
					}
				} else {
					ApiLogger.warn("WebThreadManager resource " + resource + " still busy after drops while count=" + uric);
					overCount.set(uriCounter.get() / 2);
				}
			}
			return BUSY_FATAL;
		}
		
		if (uriCounter != null) {
			int count = uriCounter.get();
			int limit = NORMAL_TASK_COUNT;
			if(totalCount.get()>RUNNING_TASK_LIMIT)
				limit = BUSY_TASK_COUNT;	//busy模式
			
			// Dropping starts only when the count exceeds the limit and is a multiple of 50. With
			// limit 300, reaching 350 triggers it, while 301 to 349 pass.
			if (count > limit && count % 50 == 0) {
				if (count > limit) {
					synchronized (resource.intern()) {
						// Only the first thread inserts. The countdown is half the count, so 350
						// gives 175 checks.
						if(!overcapacity.containsKey(resource))
							overcapacity.put(resource, new AtomicInteger(count / 2));
					}
					ApiLogger.warn("WebThreadManager begin to drop busy resource " + resource + " " + count);
					return BUSY_FATAL;
				}
				if (count % 100 == 0){
					ApiLogger.warn("WebThreadManager resource is busy " + resource + " " + count );
				}
				return BUSY_WARNING;
			}
		}
		return NOT_BUSY;
	}
	
	/**
	 * Lists each tracked resource with its count, then the overcapacity countdowns. Each Total
	 * counts every key, including those skipped as zero.
	 */
	public String dump(boolean skipBlank){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(String key : uri.keySet()){
			int count = uri.get(key).get();
			if(count>0 || !skipBlank){
				sb.append(key).append(": ").append(count).append("\n");
			}
			i++;
		}
		sb.append("Total: ").append(i).append("\n");
		i = 0;
		for(String key : overcapacity.keySet()){
			int count = overcapacity.get(key).get();
			if(count> 0|| !skipBlank){
				sb.append(key).append(": ").append(count).append("\n");
			}
			i++;
		}
		sb.append("Total overcapacity: ").append(i).append("\n");
		return sb.toString();
	}
	
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
     * 移除扩展名
     * 处理api版本 移除最外层api版本信息 statuses/frineds_timeline, 2/statuses/frineds_timeline/ids
     */
	public static String unifyUri(String resource) {
		// 排除扩展名的影响
		String src = resource;
		// Everything from the first dot on is cut; for example,
		// "/2/statuses/frineds_timeline/ids.json" becomes "/2/statuses/frineds_timeline/ids".
		int pos = src.indexOf(".");
		if(pos!=-1)
			src = resource.substring(0, pos);
		//去除api版本前缀
		pos = src.indexOf('/', 1);
		if(pos>0){
			String version = src.substring(1,pos);
			// Only a single-digit first segment counts as a version and is dropped, giving
			// "/statuses/frineds_timeline/ids". "/10/x" keeps its prefix, and "/test1" has no
			// second slash, so it stays as is.
			if(version.length()==1 && version.charAt(0)>='0' && version.charAt(0)<='9'){
				src = src.substring(pos);
			}
		}
		// If the cut leaves nothing, as with ".json", the input is returned unchanged.
		if(src.length()==0)
			src = resource;		
		return src;
	}
	
	/**
	 * 当container大于指定阈值返回true
	 */
	private boolean isWebContainerBusy() {
		// Without a provider (a container other than Tomcat) the count is unknown, as a negative one.
		int threads = threadCountProvider == null ? -1 : threadCountProvider.getThreadCount();
		// A negative count means the thread count is unknown, and it never marks the container
		// busy.
		if (threads < 0) {
			return false;	//fail fast. // 快速失败
		}
		if (threads > FATAL_TOTAL_COUNT) {
			// Only counts divisible by 10 log a warning, so not every busy check logs.
			if(threads % 10 == 0)
				ApiLogger.warn("WebThreadManager Tomcat TP is busy " + threads);
			return true;
		}
		return false;
	}
	
	@Override
	public void before(HttpServletRequest request) {
		//业务逻辑账号阻塞管理
		String uri = request.getRequestURI();
		this.addResource(uri);
		// The request is counted before this check, so after must still run for rejected requests
		// or the count stays raised. The second getBusyLevel call in the log message runs the
		// countdown step again.
		if (this.getBusyLevel(uri) == WebThreadManager.BUSY_FATAL) {
			ApiLogger.warn("Weibo is over capacity: uri:" + uri + ", level:" + this.getBusyLevel(uri));
			throw new WeiboApiException(ExcepFactor.E_SERVICE_UNAVAILABLE, "Weibo is over capacity. Please wait a moment and try again");
		}
	}
	
	@Override
	public void after(HttpServletRequest request) {
		//业务逻辑账号阻塞管理
		this.removeResource(request.getRequestURI());
	}
	
	/**
	 * Prints the current time and unifyUri results for sample paths.
	 */
	public static void main(String[] args){
		//test
		String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		System.out.println(str);
		
		System.out.println(unifyUri("/test1.jsp"));
		System.out.println(unifyUri("/statuses/frineds_timeline.json"));
		System.out.println(unifyUri("/2/test1.jsp"));
		System.out.println(unifyUri("/2/statuses/frineds_timeline.json"));
		System.out.println(unifyUri("/2/statuses/frineds_timeline/ids.json"));
	}
}
