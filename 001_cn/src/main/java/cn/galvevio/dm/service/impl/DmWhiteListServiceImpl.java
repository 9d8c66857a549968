/*
 * Keeps in-memory allow lists of user ids and IP addresses, reloads them on a single scheduled
 * thread from classpath text files, and answers membership checks against them. Each loader task
 * reads one file through doLoadList, which rereads a file only when its modification time is newer
 * than the one recorded for that list type. The task then assigns the finished set to a static
 * field instead of changing the old set in place. Numeric lists are also published in DmWhiteList,
 * which getWhiteList reads. A separate task periodically replaces the per-uid call counter map,
 * and an optional task polls a grayscale limit from Redis. init must run after the setters,
 * because it passes the file names and intervals to the tasks when it schedules them.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.constant.WhiteListType;
import cn.galvevio.dm.service.DmWhiteListService;
import cn.galvevio.dm.util.SwitchController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.SetUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DmWhiteListServiceImpl implements DmWhiteListService {

	/**
	 * Reloads one numeric id list. Each nonblank line is parsed as a long, and lines that fail to
	 * parse are logged and dropped. The result replaces the static field chosen by type and its
	 * entry in DmWhiteList. An empty or unchanged file returns before any assignment, so the
	 * previous set stays in place; for example, a file edited to be empty leaves the old ids
	 * active.
	 */
	private class LoadLongItemTask implements Runnable {
		private String loadFilename;
		private WhiteListType type;

		public LoadLongItemTask(String loadFilename, WhiteListType type) {
			this.loadFilename = loadFilename;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				HashSet<String> whiteList = doLoadList(loadFilename, type);
				if (whiteList == null || whiteList.isEmpty()) {
					return;
				}
				// Parsing goes into a separate set so readers keep using the old list until every
				// line has been converted.
				HashSet<Long> newWhiteList = new HashSet<Long>();
				for (String item : whiteList) {
					try {
						Long uid = Long.parseLong(item);
						newWhiteList.add(uid);
					} catch (Exception e) {
						ApiLogger.error("LoadWhite " + type + " task format error, data=" + item, e);
					}
				}

				// A type with no branch here is stored only in DmWhiteList, through the put below.
				if(WhiteListType.whiteUid.equals(type)){
					whiteUidList = newWhiteList;
				}else if(WhiteListType.bgUid.equals(type)){
					bgUidList = newWhiteList;
				}else if(WhiteListType.noticeInviteUid.equals(type)){
					noticeInviteUidList = newWhiteList;
				}else if(WhiteListType.bigUid.equals(type)){
					bigUidList = newWhiteList;
				}else if(WhiteListType.wesyncPushUid.equals(type)){
					wesyncPushUidList = newWhiteList;
				}else if (WhiteListType.strongReminderUid.equals(type)){
					strongReminderUidList = newWhiteList;
				}else if (WhiteListType.commonAttationUid.equals(type)){
					commonAttationUidList = newWhiteList;
				}else if(WhiteListType.commentSenderUid.equals(type)){
					commentSenderUidList = newWhiteList;
				}else if(WhiteListType.InternalSource.equals(type)){
					internalSourceList = newWhiteList;
				}
				DmWhiteList.put(type,newWhiteList);
				// The logged size counts raw lines, including any that failed to parse and were
				// dropped.
				ApiLogger.info("Load " + type + " task reload file finish, size="+ whiteList.size());
			} catch (Exception e) {
				ApiLogger.error("Load "+ type +" task reloadFile failure", e);
			}
		}
	}

	/**
	 * Reloads an IP list as raw strings, without parsing. Only three types have a target field.
	 * Unlike the numeric loader, this task puts nothing into DmWhiteList.
	 */
	private class LoadStringItemTask implements Runnable {
		private String loadFilename;
		private WhiteListType type;

		public LoadStringItemTask(String loadFilename, WhiteListType type) {
			this.loadFilename = loadFilename;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				HashSet<String> newWhiteList = doLoadList(loadFilename, type);
				if (newWhiteList == null || newWhiteList.isEmpty()) {
					return;
				}

				if(WhiteListType.whiteIp.equals(type)){
					whiteIpList = newWhiteList;
				}else if(WhiteListType.whiteApiIp.equals(type)){
					whiteApiIpList = newWhiteList;
				} else if(WhiteListType.weiyouIp.equals(type)){
					weiyouIpList = newWhiteList;
				}


				ApiLogger.info("Load " + type + " task reload file finish, size="+ newWhiteList.size());
			} catch (Exception e) {
				ApiLogger.error("Load " + type + " task reloadFile failure", e);
			}
		}
	}

	/**
	 * Resolves the file name on the classpath and returns its nonblank lines, untrimmed. It
	 * returns an empty set when the resource is missing, its path is blank, the file is absent, or
	 * its modification time is not newer than the one last recorded for this type. The timestamp
	 * is stored before reading, so a read that fails partway still counts as loaded and is not
	 * repeated until the file changes again; lines read before the failure are still returned.
	 */
	private HashSet<String> doLoadList(String loadFilename, WhiteListType type) {
		HashSet<String> newWhiteList = new HashSet<String>();

		URL url = getClass().getClassLoader().getResource(loadFilename);
		if (url == null) {
			ApiLogger.warn("Load "+type+" file doesnot exist, name="+loadFilename);
			return newWhiteList;//根目录下没有指定的文件时为null
		}

		// A resource packed inside a jar yields a path that is not a plain file, so that case ends
		// at the exists check below.
		String filePath = url.getPath();
		if (StringUtils.isBlank(filePath)) {
			return newWhiteList;//根目录下没有指定文件
		}
		File file = new File(filePath);
		if (!file.exists()) {
			ApiLogger.warn("loadWhiteList "+type+", whiteFile not exist, name="+loadFilename);
			return newWhiteList;
		}
		long t1 = getFromLastModifiedTimeMap(type);
		long t2 = file.lastModified();
		// On the first run the recorded time is 0, so an existing file counts as changed; later
		// runs reread the file only when its time moves forward.
		if (t2 > t1) {
			ApiLogger.info("loadWhiteList "+type+", whiteFile "+loadFilename+" changed.");
			lastModifiedTimeMap.put(type, t2);

			// try-with-resources closes the reader whether the loop finishes or throws.
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line = null;
				while ((line = br.readLine()) != null) {
					if (StringUtils.isBlank(line)) {
						continue;
					}
					newWhiteList.add(line);
				}
			} catch (Exception e) {
				ApiLogger.error("loadWhiteList "+type+", whiteFile reloadFile failure", e);
			}
		}

		return newWhiteList;
	}



	/**
	 * Returns the recorded modification time for type, seeding 0 on the first lookup so that any
	 * file with a positive modification time is read on the first pass.
	 */
	private long getFromLastModifiedTimeMap(WhiteListType type){
		Long modifiedTime = 0L;
		if ((modifiedTime = lastModifiedTimeMap.get(type)) == null) {
			lastModifiedTimeMap.put(type, 0L);
			return 0L;
		}
		return modifiedTime.longValue();
	}


	/**
	 * Resets every per-uid call count by installing a fresh empty map. It runs every
	 * countClearThreshold ms, which makes maxCallSize a limit per interval.
	 */
	private class ClearWhiteUidCallCount implements Runnable {

		@Override
		public void run() {
			ConcurrentHashMap<Long, AtomicInteger> replaceMap = new ConcurrentHashMap<Long, AtomicInteger>();
			whiteUidListCounter = replaceMap;
		}
	}

	/**
	 * These sets are static, so every instance and the scheduled tasks share them, and the loaders
	 * replace the references as a whole.
	 */
	public static HashSet<Long> whiteUidList = new HashSet<Long>();//have no permit limit
	public static HashSet<Long> bigUidList = new HashSet<Long>();//have no permit limit
	public static HashSet<Long> noticeInviteUidList = new HashSet<Long>();//have no permit limit
	public static HashSet<String> whiteIpList = new HashSet<String>();//白名单不检测ip
	public static HashSet<String> whiteApiIpList = new HashSet<String>();//白api名单不检测鉴权

	public static HashSet<Long> bgUidList = new HashSet<Long>();//白名单不检测uid和ip

	public static HashSet<Long> wesyncPushUidList = new HashSet<Long>();//signhub灰度uid

	public static HashSet<String> weiyouIpList = new HashSet<String>();//微游白名单

	/**
	 * Per list type, the modification time of the file last read; doLoadList uses it to skip
	 * unchanged files.
	 */
	private static HashMap<WhiteListType, Long> lastModifiedTimeMap = new HashMap<WhiteListType, Long>();
	/**
	 * Call counts per uid, used by incrCallCount and getCallCount and swapped for an empty map by
	 * ClearWhiteUidCallCount.
	 */
	public static ConcurrentHashMap<Long, AtomicInteger> whiteUidListCounter = new ConcurrentHashMap<Long, AtomicInteger>();


	public static HashSet<Long> strongReminderUidList = new HashSet<Long>();//强提醒邀请名单
	public static HashSet<Long> commonAttationUidList = new HashSet<Long>();//公文通相关的邀请名单
	public static HashSet<Long> internalSourceList = new HashSet<Long>(); //内部应用来源名单
	public static HashSet commentSenderUidList = new HashSet<Long>();//大V邀请本周转评数名单

	public static int getSubscriptionGrayscaleLimit() {
		return subscriptionGrayscaleLimit;
	}

	/**
	 * Compared against uid % 10 in isInSubscriptionGrayscaleList. The value 0 is both the default
	 * and the result for a missing or non-numeric Redis value, and it admits no non-negative uid
	 * while the switch is on.
	 */
	private static int subscriptionGrayscaleLimit = 0 ;
	/**
	 * Null until setSubscriptionWhiteList runs; until then isInSubscriptionWhiteList falls into
	 * its catch and returns false.
	 */
	private static Set<Long> subscriptionWhiteList;

	/**
	 * Parses a comma-separated uid string and publishes the result both here and under the
	 * whiteSubscription key of DmWhiteList.
	 */
	public void setSubscriptionWhiteList(String subscriptionWhiteUids) {
		subscriptionWhiteList = parse(subscriptionWhiteUids);
		DmWhiteList.put(WhiteListType.whiteSubscription,subscriptionWhiteList);
	}

	/**
	 * Blank input gives the shared immutable empty set from SetUtils.
	 */
	private Set<Long> parse(String subscriptionWhiteUids) {
		if (StringUtils.isBlank(subscriptionWhiteUids)) {
			return SetUtils.EMPTY_SET;
		}
		// Entries are split on commas without trimming, and NumberUtils.toLong yields 0 for any
		// entry that is not a plain number, so "1, 2" gives {1, 0}.
		String[] whiteUids = subscriptionWhiteUids.split(",");
		HashSet<Long> subscriptionWhiteList = new HashSet<Long>(whiteUidList.size());
		for (String uid : whiteUids){
			subscriptionWhiteList.add(NumberUtils.toLong(uid));
		}
		return subscriptionWhiteList;
	}


	private String whiteUidFileName;
	private String whiteIpFileName;
	private String whiteApiIpFileName;
	private String bgUidFileName;
	private String internalSourceFileName;
	private String weiYouFileName;
	public void setInternalSourceFileName(String internalSourceFileName) {
		this.internalSourceFileName = internalSourceFileName;
	}

	private String bigUidFileName;
	private String wesyncPushUidFileName;
	private String pubdmStrongReminderFileName;
	private String commonAttationFileName;
	private String commentSenderFileName;

	public void setBigUidFileName(String bigUidFileName) {
		this.bigUidFileName = bigUidFileName;
	}

	private String noticeInviteFileName;

	/**
	 * Used as the period of every file loader task; the first run of each task comes 10 s after
	 * init, whatever this value is.
	 */
	private int loadWhiteListThreshold = 10 * 60 * 1000; // default threshold
															// value 10 minutes
	private int countClearThreshold = 60 * 1000;

	/**
	 * Static although set by an instance setter, so the last setter call applies to all instances.
	 */
	private static int maxCallSize = 3000;
	/**
	 * One thread runs every task in turn, so loads never overlap one another, but a slow file read
	 * or Redis call delays the tasks behind it.
	 */
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private JedisMSServer whiteListRedisClient;
	private boolean subscriptionGrayscaleSwitch;

	private static final String SUBSCRIPTION_GRAY_SCALE_KEY = "subscription_gray_scale";

	public void setWhiteUidFileName(String whiteUidFileName) {
		this.whiteUidFileName = whiteUidFileName;
	}



	public void setNoticeInviteFileName(String noticeInviteFileName) {
		this.noticeInviteFileName = noticeInviteFileName;
	}

	public void setLoadWhiteListThreshold(int loadWhiteListThreshold) {
		this.loadWhiteListThreshold = loadWhiteListThreshold;
	}

	public void setCountClearThreshold(int countClearThreshold) {
		this.countClearThreshold = countClearThreshold;
	}


	public void setMaxCallSize(int maxSize) {
		maxCallSize = maxSize;
	}

	public void setWhiteIpFileName(String whiteIpFileName) {
		this.whiteIpFileName = whiteIpFileName;
	}

	public void setWhiteApiIpFileName(String whiteApiIpFileName) {
		this.whiteApiIpFileName = whiteApiIpFileName;
	}

	public void setBgUidFileName(String bgUidFileName) {
		this.bgUidFileName = bgUidFileName;
	}

	public void setWeiYouFileName(String weiYouFileName) {
		this.weiYouFileName = weiYouFileName;
	}

	public void setWesyncPushUidFileName(String wesyncPushUidFileName) {
		this.wesyncPushUidFileName = wesyncPushUidFileName;
	}

	public void setPubdmStrongReminderFileName(String pubdmStrongReminderFileName){
		this.pubdmStrongReminderFileName = pubdmStrongReminderFileName;
	}

	public void setCommonAttationFileName(String commonAttationFileName){
		this.commonAttationFileName = commonAttationFileName;
	}

	public void setCommentSenderFileName(String commentSenderFileName){
		this.commentSenderFileName = commentSenderFileName;
	}

	public void setWhiteListRedisClient(JedisMSServer whiteListRedisClient) {
		this.whiteListRedisClient = whiteListRedisClient;
	}

	public void setSubscriptionGrayscaleSwitch(boolean subscriptionGrayscaleSwitch) {
		this.subscriptionGrayscaleSwitch = subscriptionGrayscaleSwitch;
	}

	/**
	 * Schedules each file loader, the counter reset and, when the grayscale switch is set, the
	 * Redis poll; each first runs 10 s after this call. Calling init a second time schedules
	 * another copy of every task on the shared executor and registers another shutdown hook.
	 */
	public void init() {
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				whiteUidFileName, WhiteListType.whiteUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadStringItemTask(
				whiteIpFileName, WhiteListType.whiteIp), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadStringItemTask(
				whiteApiIpFileName, WhiteListType.whiteApiIp), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadStringItemTask(
				weiYouFileName, WhiteListType.weiyouIp), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);

		executor.scheduleAtFixedRate(new ClearWhiteUidCallCount(), 10 * 1000,
				countClearThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				bgUidFileName,  WhiteListType.bgUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				internalSourceFileName,  WhiteListType.InternalSource), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				noticeInviteFileName,  WhiteListType.noticeInviteUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				bigUidFileName,  WhiteListType.bigUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				wesyncPushUidFileName,  WhiteListType.wesyncPushUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				pubdmStrongReminderFileName, WhiteListType.strongReminderUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);
		executor.scheduleAtFixedRate(new LoadLongItemTask(
				commentSenderFileName, WhiteListType.commentSenderUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);

		executor.scheduleAtFixedRate(new LoadLongItemTask(
				commonAttationFileName, WhiteListType.commonAttationUid), 10 * 1000,
				loadWhiteListThreshold, TimeUnit.MILLISECONDS);

		// The switch is read once here, so turning it on later starts no polling, while
		// isInSubscriptionGrayscaleList reads it on each call.
		if (subscriptionGrayscaleSwitch){
			executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					try {
						String subcriptionGrayScale = whiteListRedisClient.get(SUBSCRIPTION_GRAY_SCALE_KEY);
						// A null or non-numeric Redis value sets the limit to 0, while an
						// exception from Redis leaves the previous limit in place.
						subscriptionGrayscaleLimit = NumberUtils.toInt(subcriptionGrayScale,0);
						ApiLogger.info("DmWhiteListServiceImpl subscriptionGrayscale :" + subcriptionGrayScale + "subscriptionGrayscaleLimit :" + subscriptionGrayscaleLimit );
					} catch (Exception e) {
						ApiLogger.error("DmWhiteListServiceImpl get subscriptionGrayscale from redis error", e);
					}
				}
			}, 10 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);
		}


		// By the default policy of scheduled executors, shutdown cancels further periodic runs.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				executor.shutdown();
			}
		});
	}

	/**
	 * Returns 0 for a uid with no counter, which includes the time right after a reset.
	 */
	public int getCallCount(long uid) {
		AtomicInteger count = whiteUidListCounter.get(uid);
		if (count == null) {
			return 0;
		}
		return count.intValue();
	}

	/**
	 * Counts the call and returns true while the uid's count is below maxCallSize, and returns
	 * false without counting once the count reaches the limit. For example, with maxCallSize 3000,
	 * calls 1 to 3000 in one reset interval return true and call 3001 returns false.
	 */
	public boolean incrCallCount(long uid) {
		AtomicInteger count = whiteUidListCounter.get(uid);
		if (count == null) {
			count = new AtomicInteger(0);
			whiteUidListCounter.put(uid, count);
		}

		if (count.intValue() >= maxCallSize) {
			return false;
		}

		count.incrementAndGet();
		return true;
	}

	/**
	 * Like the other uid and IP checks below, it reads the current static set and returns false
	 * both when the value is absent and when the lookup throws.
	 */
	public boolean isInWhiteUidList(long uid) {
		try {
			if (!whiteUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInNoticeInviteUidList(long uid) {
		try {
			if (!noticeInviteUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
    public boolean isInBigUidList(long uid){
		try {
			if (!bigUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	public boolean isInWhiteIpList(String ip) {
		try {
			if (whiteIpList.contains(ip)) {
				return true;
			}
			Iterator<String> it = whiteIpList.iterator();
			while (it.hasNext())
			{
				String vip = it.next();
				if(vip.indexOf("*")!=-1&&this.validIp(vip, ip)){
					return true;
				}

			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public boolean isInWhiteApiIpList(String ip) {
		try {
			if (!whiteApiIpList.contains(ip)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isInBgUidList(long uid) {
		try {
			if (!bgUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same exact-then-wildcard matching over weiyouIpList; unlike isInWhiteIpList, it
	 * logs a failure before returning false.
	 */
	public boolean isInWeiyouIp(String ip) {
		try {
			if (weiyouIpList.contains(ip)) {
				return true;
			}
			Iterator<String> it = weiyouIpList.iterator();
			while (it.hasNext())
			{
				String vip = it.next();
				if(vip.indexOf("*")!=-1&&this.validIp(vip, ip)){
					return true;
				}
			}
		} catch (Exception e) {
			ApiLogger.error("Get Weiyou WhiteIp error");
			return false;
		}
		return false;
	}


	@Override
	public boolean isInWesyncPushUidList(long uid){

		try {
			// With the WESYNC_GRAY_PUSH switch off every uid passes, so this list restricts uids
			// only while the switch is on.
			if(!SwitchController.WESYNC_GRAY_PUSH.get()){
				return true;
			}
			if (!wesyncPushUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInStrongReminderUidList(long uid){
		try {
			if (!strongReminderUidList.contains(uid)) {
					return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInCommentSenderUidList(long uid){
		try {
			if(!commentSenderUidList.contains(uid)){
				return false;
			}
		}catch (Exception e){
			return false;
		}
		return true;
	}

	@Override
	public boolean isIncommonAttationUidList(long uid){
		try {
			if (!commonAttationUidList.contains(uid)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInInternalSourceList(long source){
		try{
			if (!internalSourceList.contains(source)) {
				return false;
			}
		}catch (Exception e){
			return false;
		}
		return true;
	}

	/**
	 * Sets by type for getWhiteList, filled by LoadLongItemTask and setSubscriptionWhiteList; a
	 * type that was never loaded has no entry, so getWhiteList returns null for it.
	 */
	private static ConcurrentHashMap<WhiteListType,Set<Long>> DmWhiteList = new ConcurrentHashMap<WhiteListType,Set<Long>>();

	@Override
	public Set<Long> getWhiteList(WhiteListType whiteListType) {
		// For whiteSubscription, a switch that is off yields a fresh empty set instead of the
		// stored one; other types ignore the switch.
		if (whiteListType.equals(WhiteListType.whiteSubscription)){
			if (!switchController.DM_SUBSCRIPTION_WHITE_LIST_SWITCH.getValue()){
				return new HashSet<>();
			}
		}
		return DmWhiteList.get(whiteListType);
	}

	@Override
	public boolean isInSubscriptionWhiteList(long uid) {
		try {
			// Returns true only when the uid is in the set and the switch is on.
			if (!subscriptionWhiteList.contains(uid) || !switchController.DM_SUBSCRIPTION_WHITE_LIST_SWITCH.getValue()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private SwitchController switchController;

	@Override
	public boolean isInSubscriptionGrayscaleList(long uid) {
		if (subscriptionGrayscaleSwitch) {
			// With the switch on and a limit of 3, uid 1234567 ends in 7 and is excluded, while
			// 1234562 ends in 2 and is included; a limit of 10 or more admits every non-negative
			// uid.
			return uid % 10 < subscriptionGrayscaleLimit ;
		}
		return true ;

	}

	/**
	 * Fills the shared static IP set with two wildcard entries, then prints a lookup gated by
	 * WHITE_IP_SWITCH and the seeded whiteIp timestamp, which is 0 on a first lookup.
	 */
	public static void main(String[] args) {
		DmWhiteListServiceImpl white = new DmWhiteListServiceImpl();
		whiteIpList = new HashSet<String>();
		whiteIpList.add("10.75.*");
		whiteIpList.add("10.73.*");
		DmWhiteListServiceImpl service = new DmWhiteListServiceImpl();
		System.out.println(SwitchController.WHITE_IP_SWITCH.get() && service.isInWhiteIpList("172.16.106.188"));
		System.out.println(white.getFromLastModifiedTimeMap(WhiteListType.whiteIp));
	}

	/**
	 * 比较IP是否匹配
	 *
	 * @param vip
	 *            包含*号的IP段 如 0.0.0.* 或 1.1.1.*
	 * @param ip
	 *            需要比较的IP
	 */
	private boolean validIp(String vip, String ip) {
		String[] viparr = vip.split("[.]");
		String[] iparr = ip.split("[.]");
		// Only as many parts as the pattern has are compared, so 10.* matches any address whose
		// first part is 10, however many parts follow; parts are compared as whole strings, so
		// 10.* does not match 100.1.2.3.
		for (int i = 0; i < viparr.length; i++) {
			if(!"*".equals(viparr[i])&&!viparr[i].equals(iparr[i])) {
				return false;
			}
		}
		return true;
	}

	public void setSwitchController(SwitchController switchController) {
		this.switchController = switchController;
	}
}
