/*
 * Serves list counters over Thrift and delegates each call to a ListCounterServiceV3Impl. Every
 * operation counts a hit, debug-logs the user id, and then checks its own on/off switch. When the
 * switch is on, it times the backend call and logs a warning if the call is slow or the user id
 * falls in the sample. The constructor parses the disco address, hands it to ServerBase, wraps
 * this object in a Thrift Processor and registers it. main configures log4j and then builds the
 * Spring context that creates and wires the server bean. stats reports the hit counts, the
 * switches and the backend stats.
 */
package cn.galvevio.api.data.server;

import cn.galvevio.api.data.model.ListCounterInfo;
import cn.galvevio.api.data.service.impl.ListCounterServiceV3Impl;
import cn.galvevio.api.data.service.thrift.ListCounterServiceDelegate;

import com.weibo.oxeye.ServerBase;
import com.weibo.oxeye.ServiceAddress;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.apache.thrift.TException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * list计数服务Server
 */
public class ListCounterServiceServer extends ServerBase implements ListCounterServiceDelegate.Iface {

	private static Logger logger = org.apache.log4j.Logger.getLogger(ListCounterServiceServer.class);

	/**
	 * Static, so it is shared by every instance; both setDiscoAddress and getServiceAddress
	 * overwrite it, and the last parse wins.
	 */
	private static ServiceAddress discoAddress = null;
	
	/**
	 * Injected through setCounterService; each delegating method and stats dereference it, so
	 * calls made before injection fail with a NullPointerException.
	 */
	private ListCounterServiceV3Impl counterService;

	/**
	 * Every switch starts on; they are atomic so a turn* call from another thread is seen by the
	 * next request. When a switch is off, incr, reset and resetOne do nothing, get returns 0 and
	 * getOne returns zero for each attention.
	 */
	private AtomicBoolean isIncrOn = new AtomicBoolean(true);
	private AtomicBoolean isGetOn = new AtomicBoolean(true);
	private AtomicBoolean isGetOneOn = new AtomicBoolean(true);
	private AtomicBoolean isResetOn = new AtomicBoolean(true);
	private AtomicBoolean isResetOneOn = new AtomicBoolean(true);

	
	/**
	 * Counted on every call, even when the matching switch is off; only stats reads them and
	 * nothing here resets them.
	 */
	private AtomicLong getHits = new AtomicLong();
	private AtomicLong getOneHits = new AtomicLong();
	private AtomicLong incrHits = new AtomicLong();
	private AtomicLong resetHits = new AtomicLong();
	private AtomicLong resetOneHits = new AtomicLong();

	/**
	 * Latency threshold in milliseconds; a backend call taking more than this logs a warning.
	 */
	private static final Integer MONITOR_LATENCY_TIME = 100;
	/**
	 * Sampling modulus: a call whose userId is a multiple of it logs its latency even when fast,
	 * e.g. userId 19998 gives 19998 % 9999 == 0, so it is logged.
	 */
	private static final Integer MONITRO_LOG_INTEVEL =9999;
	
	/**
	 * Set when the object is built and reported by stats as the start time.
	 */
	private Date startTime = new Date();

	/**
	 * 构造方法 用于将Server注册到disco
	 * 
	 * @param address
	 * @param host
	 * @param port
	 */
	public ListCounterServiceServer(String address, String host, Integer port) {
		// The address must be parsed by a static helper because no instance exists yet when super
		// runs.
		super(getServiceAddress(address), new ListCounterInfo());
		try {
			// The Processor dispatches incoming Thrift requests to the Iface methods of this
			// instance.
			ListCounterServiceDelegate.Processor<?> processor = new ListCounterServiceDelegate.Processor<ListCounterServiceServer>(this);
			tryRegister(host, port, processor);
			logger.info("init server success");
		} catch (Exception e) {
			// Failures are logged and swallowed, so the constructor returns normally even when
			// registration failed.
			logger.error("init server failed " + e.getMessage() + e.getStackTrace());
		}
	}

	/**
	 * 增加用户list缓存计数器
	 * 
	 * @param userId
	 * @throws TException
	 */
	public void incr(long userId) throws TException {
		// The hit is counted before the switch check, so stats also counts calls that were
		// skipped.
		incrHits.incrementAndGet();
		if(logger.isDebugEnabled()){
			logger.debug("incr " + userId);
		}
		if (isIncrOn.get()) {
			long start = System.currentTimeMillis();
			counterService.incr(userId);
			long end = System.currentTimeMillis();
			// Warns when the call took over 100 ms, or when the user id is in the sample, e.g. a
			// 150 ms call for userId 42 is logged.
			if(end - start > MONITOR_LATENCY_TIME || (userId % MONITRO_LOG_INTEVEL.intValue()) == 0){
				logger.warn("list count incr spend "+(end - start) + " ms");
			}
		}
	}

	/**
	 * 获取用户list缓存计数器
	 * 
	 * @param userId
	 * @return
	 * @throws TException
	 */
	public int get(long userId) throws TException {
		getHits.incrementAndGet();
		if(logger.isDebugEnabled()){
			logger.debug("get " + userId);
		}
		// Stays 0 when the get switch is off.
		int count = 0;
		if (isGetOn.get()) {
			long start = System.currentTimeMillis();
			count = counterService.get(userId);
			long end = System.currentTimeMillis();
			if(end - start > MONITOR_LATENCY_TIME || (userId % MONITRO_LOG_INTEVEL.intValue()) == 0){
				logger.warn("list count get spend "+(end - start) + " ms");
			}
		}
		return count;
	}
	
	/**
	 * 批量获取用户list缓存计数器
	 * 
	 * @param userId
	 * @param attentions
	 * @return
	 * @throws TException
	 */
	@Override
	public Map<Long, Integer> getOne(long userId, List<Long> attentions)
			throws TException {
		getOneHits.incrementAndGet();
		if(logger.isDebugEnabled()){
			logger.debug("getOne " + userId);
		}
		// Every attention is pre-filled with 0, so a caller gets a full zero map when the switch
		// is off, e.g. [5, 7] gives {5=0, 7=0}; a null list throws before the switch is checked.
		Map<Long, Integer> countMap = new HashMap<Long, Integer>();
		for (Long attation : attentions) {
			countMap.put(attation, 0);
		}
		if (isGetOneOn.get()) {
			long start = System.currentTimeMillis();
			// The service's map replaces the pre-filled one entirely, so an id the service leaves
			// out is not defaulted to 0.
			countMap = counterService.getOne(userId, attentions);
			long end = System.currentTimeMillis();
			if(end - start > MONITOR_LATENCY_TIME || (userId % MONITRO_LOG_INTEVEL.intValue()) == 0){
				logger.warn("list count getOne spend "+(end - start) + " ms");
			}
		}
		return countMap;
	}

	/**
	 *  重置单个用户list缓存计数器
	 *  
	 * @param userId
	 * @param attention
	 * @throws TException
	 */
	@Override
	public void resetOne(long userId, long attention) throws TException {
		resetOneHits.incrementAndGet();
		if(logger.isDebugEnabled()){
			logger.debug("resetOne " + userId);
		}
		if (isResetOneOn.get()) {
			long start = System.currentTimeMillis();
			counterService.resetOne(userId, attention);
			long end = System.currentTimeMillis();
			if(end - start > MONITOR_LATENCY_TIME || (userId % MONITRO_LOG_INTEVEL.intValue()) == 0){
				logger.warn("list count resetOne spend "+(end - start) + " ms");
			}
		}
	}
	
	/**
	 * 重置用户list缓存计数器
	 * 
	 * @param userId
	 * @param attentions
	 * @throws TException
	 */
	@Override
	public void reset(long userId, List<Long> attentions) throws TException {
		resetHits.incrementAndGet();
		if(logger.isDebugEnabled()){
			logger.debug("reset " + userId);
		}
		if (isResetOn.get()) {
			long start = System.currentTimeMillis();
			counterService.reset(userId,attentions);
			long end = System.currentTimeMillis();
			if(end - start > MONITOR_LATENCY_TIME || (userId % MONITRO_LOG_INTEVEL.intValue()) == 0){
				logger.warn("list count reset spend "+(end - start) + " ms");
			}
		}
	}
	
	
	/**
	 * @return 当前Server的状态
	 * @throws TException
	 */
	public String stats() throws TException {
		// Each value is read separately, so the counts and switches are not one consistent
		// snapshot under load.
		StringBuilder stats = new StringBuilder();
		stats.append("\r\n");
		stats.append("----- server stats -----");
		stats.append("\r\n");
		stats.append("start time:");
		stats.append(startTime);
		stats.append("\r\n");
		stats.append("incr:");
		stats.append(incrHits.get());
		stats.append("\r\n");
		stats.append("get:");
		stats.append(getHits.get());
		stats.append("\r\n");
		stats.append("getOne:");
		stats.append(getOneHits.get());
		stats.append("\r\n");
		stats.append("reset:");
		stats.append(resetHits.get());
		stats.append("\r\n");
		stats.append("resetOne:");
		stats.append(resetOneHits.get());
		stats.append("\r\n");
		stats.append("incr switch on:");
		stats.append(isIncrOn.get());
		stats.append("\r\n");
		stats.append("get switch on:");
		stats.append(isGetOn.get());
		stats.append("\r\n");
		stats.append("getOne switch on:");
		stats.append(isGetOneOn.get());
		stats.append("\r\n");
		stats.append("reset switch on:");
		stats.append(isResetOn.get());
		stats.append("\r\n");
		stats.append("resetOne switch on:");
		stats.append(isResetOneOn.get());
		stats.append("\r\n");
		// The backend's own stats text is appended last.
		stats.append(counterService.stats());
		return stats.toString();
	}

	
	/**
	 * incr的开关，当isOn为true时，打开incr
	 * 
	 * @param isOn
	 */
	public void turnIncrOn(boolean isOn) {
		// Takes effect for the next call; a call that has already passed the switch check still
		// completes.
		isIncrOn.set(isOn);
	}

	/**
	 *  get的开关，当isOn为true时，打开get
	 * 
	 * @param isOn
	 */
	public void turnGetOn(boolean isOn) {
		isGetOn.set(isOn);
	}
	
	/**
	 * reset的开关，当isOn为true时，打开reset
	 * 
	 * @param isOn
	 */
	public void turnResetOn(boolean isOn) {
		isResetOn.set(isOn);
	}
	
	
	/**
	 * getOne的开关，当isOn为true时，打开getOne
	 * 
	 * @param isOn
	 */
	public void turnGetOneOn(boolean isOn) {
		isGetOneOn.set(isOn);
	}
	
	
	/**
	 * resetOne的开关，当isOn为true时，打开resetOne
	 * 
	 * @param isOn
	 */
	public void turnResetOneOn(boolean isOn) {
		isResetOneOn.set(isOn);
	}

	/**
	 * Logging is configured first so that messages from building the context go to the configured
	 * appenders.
	 */
	public static void main(String args[]) {
		loadLog4j();
		loadServer();
		logger.info("list counter server running ......");
	}

	/**
	 * @param counterService
	 *            the list counter service
	 */
	public void setCounterService(ListCounterServiceV3Impl counterService) {
		this.counterService = counterService;
	}

	/**
	 * @param address
	 *            is a disco address, [host:port]
	 */
	public void setDiscoAddress(String address) {
		if (address.contains(":")) {
			int splitIndex = address.indexOf(":");
			String host = address.substring(0, splitIndex);
			int port = Integer.parseInt(address.substring(splitIndex + 1));
			discoAddress = new ServiceAddress(host, port);
		} else {
			logger.error("invalid disco address, it must be [host:port]");
		}
	}

	/**
	 * @param address
	 *            is a disco address, [host:port]
	 */
	private static ServiceAddress getServiceAddress(String address) {
		// Same parse as setDiscoAddress, but without a colon it returns whatever address was
		// stored before, which is null on first use.
		if (address.contains(":")) {
			int splitIndex = address.indexOf(":");
			String host = address.substring(0, splitIndex);
			int port = Integer.parseInt(address.substring(splitIndex + 1));
			discoAddress = new ServiceAddress(host, port);
		}
		return discoAddress;
	}

	/**
	 * Prefers log4j.xml in the working directory and falls back to the classpath copy. If the file
	 * is in neither place, the failure is caught and only logged.
	 */
	private static void loadLog4j() {
		String config = "log4j.xml";
		try {
			if(new File(config).exists() == true) {
				DOMConfigurator.configure(config);
			} else {
				String logProp = ListCounterServiceServer.class.getClassLoader().getResource(config).getFile();
				DOMConfigurator.configure(logProp);
				config = logProp;
			}
			logger.info("load log config success : " + config);
		} catch (Exception e) {
			logger.error("load log config failed " + e.getMessage() + e.getStackTrace());
		}

	}

	/**
	 * Creating the context builds the listCounterServiceServer bean, whose constructor does the
	 * registration; errors are logged and main still logs that the server is running.
	 */
	private static void loadServer() {
		String config = "applicationContext-listCounter.xml";
		ApplicationContext ctx = null;
		try {
			ctx = new ClassPathXmlApplicationContext(config);
			ctx.getBean("listCounterServiceServer");
			logger.info("load server config success");
		} catch (Exception e) {
			logger.error("load server config failed " + e.getMessage() + e.getStackTrace());
		}
	}

}
