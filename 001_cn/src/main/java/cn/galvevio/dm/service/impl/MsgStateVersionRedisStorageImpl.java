/*
 * Keeps one state version number per user in Redis, spread over several master/slave servers by
 * hashing the uid into consistNum slots and picking the server whose range contains that slot.
 * Single reads and updates go to one server and retry GET or GETSET up to three times. Batch
 * updates group uids by server and run one pipelined GETSET task per server on a fixed thread
 * pool. They then merge the per-server maps into one result. The setters must run before init,
 * which checks the server list and creates the pool that batch updates need; a shutdown hook
 * drains that pool. Redis failures are never thrown: single operations return REDIS_ERROR, and
 * batch operations leave the affected uids out of the result.
 */
package cn.galvevio.dm.service.impl;

import static cn.galvevio.dm.constant.DMStateVersionConstants.REDIS_ERROR;
import static cn.galvevio.dm.constant.DMStateVersionConstants.USER_FIRST_VERSION;

import cn.galvevio.api.commons.redis.jedis.JedisMSServer;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineWriteCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisWritePipeline;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.service.MsgStateVersionRedisStorage;
import cn.galvevio.dm.util.CommonUtil;
import cn.galvevio.dm.util.HashStrategy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 通过redis存储，提供更新某人消息状态版本号和批量更新消息状态版本号两类操作
 * 
 */
public class MsgStateVersionRedisStorageImpl implements MsgStateVersionRedisStorage {
	
	public void init() {
		if (null == this.servers || 0 == this.servers.size()) {
			ApiLogger.error("[state_version:error:init_resource]:redis resource is not setted correctlly!");
			// Stops the whole JVM instead of running without shards, so a bad server list fails
			// startup.
			System.exit(-1);
		}
		for (JedisMSServer server : this.servers) {
			if (null == server) {
				ApiLogger.error("[state_version:error:init_resource]:at least one redis resource is null!");
				System.exit(-1);
			}
		}
		// The pool size is read from batchThreads here, so setBatchThreads after init has no
		// effect.
		this.threadPool = Executors.newFixedThreadPool(this.batchThreads);
		ApiLogger.info("[state_version:info:init_resource]: all resource init finished!");
		// 程序退出时执行
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				threadPool.shutdown();
				try {
					// Waits up to SHUTDOWN_TIME (3000 ms) for running batch tasks, then interrupts
					// them with shutdownNow and logs how many queued tasks were dropped.
					if (!threadPool.awaitTermination(SHUTDOWN_TIME, TimeUnit.MILLISECONDS)) {
						// 超时的时候向线程池中所有的线程发出中断(interrupted)
						ApiLogger.warn("[state_version:warn:close_resource]:Executor did not terminate in the specified time. "
								+ "threshold=" + SHUTDOWN_TIME);
						List<Runnable> droppedTasks = threadPool.shutdownNow();
						ApiLogger.info("[state_version:info:close_resource]:Executor was abruptly shut down. "
								+ droppedTasks.size() + " tasks will not be executed.");
					}
				} catch (InterruptedException e) {
					ApiLogger.error("[state_version:error:close_resource]:threadPool awaitTermination interrupted!", e);
				}

			}

		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getCurrentBoxState(long uid) {
		// Stays REDIS_ERROR only if no server owns the slot or every attempt throws. A missing key
		// is not an error: safeParseLong turns the null reply into USER_FIRST_VERSION.
		long latestVersion = REDIS_ERROR.get();
		String key = String.valueOf(uid);
		int num = getHashNum(uid);
		JedisPort server = getHashServer(num);
		// If no server contains the slot, REDIS_ERROR is returned without retrying or logging.
		if (server != null) {
			int retry_times = 0;
			// retry_times is incremented before the body runs, so after the 1st, 2nd and 3rd
			// failures the sleeps are 2, 4 and 6 ms, and the loop ends after three attempts.
			while (retry_times++ < REDIS_RETRY_TIMES) {//失败重试
				try {
					latestVersion = CommonUtil
							.safeParseLong(server.get(key), USER_FIRST_VERSION.get());// 调用redis get命令，执行取数据操作
					break;
				} catch (JedisException e) {
					try {
						Thread.sleep(retry_times * 2);
					} catch (InterruptedException e1) {
						ApiLogger.error(
								"[state_version:error:single_get]:try sleep interrupted!",
								e1);
					}
					ApiLogger.warn(
							"[state_version:warn:single_get]:redisPort is unavailable,retry it,redisPort="
									+ server + "," + "retry times is="
									+ retry_times);
				}
			}
			if (latestVersion == REDIS_ERROR.get()) {
				ApiLogger
						.error("[state_version:error:single_get]:redisPort is unavailable,retry it "
								+ REDIS_RETRY_TIMES
								+ " times but failed again, uid="
								+ uid
								+ ", redisPort=" + server);
			}
		}
		return latestVersion;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long updateBoxState(long recvUid, long newVersion) {
		long t1 = System.currentTimeMillis();
		int num = getHashNum(recvUid);
		JedisPort server = getHashServer(num);
		long prevVersion = REDIS_ERROR.get();//初始化默认值
		if (server != null) {
			// GETSET writes newVersion and returns the value it replaced, so callers get the old
			// version back.
			prevVersion = getsetStateVersion(server, String.valueOf(recvUid), newVersion);
		}
		long t2 = System.currentTimeMillis();
		ApiLogger.info("[state_version:stat:single_update]:uid=" + recvUid + ",cost=" + (t2 - t1));
		return prevVersion;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<Long, long[]> batchUpdateBoxState(List<Long> uids, long newVersion) {
		// Each entry maps uid to {newVersion, previousVersion}. The map is concurrent but only
		// filled on this thread after the tasks finish.
		Map<Long, long[]> pre_current_versionMap = Maps.newConcurrentMap();
		if (CollectionUtils.isEmpty(uids)) {
			ApiLogger.info("[state_version:info:batch_update]:uids is empty!");
			return pre_current_versionMap;
		}
		long t1 = System.currentTimeMillis();
		//筛选同存放在一个redis上的用户，后执行线程处理
		Map<Long, List<Long>> forkedUidsMap = forkUids(uids);//用户分派到一个key所在的redisServer中，一个server一个list
		long t2 = System.currentTimeMillis();

		// Empty when no uid hashed to a configured server; the method then returns an empty map.
		if (!forkedUidsMap.isEmpty()) {
			//设置线程任务
			List<BatchUpdateVersionTask> taskList = Lists.newArrayList();
			for (JedisPort server : this.servers) {
				// Tasks are matched to servers by the same getHashMin key that forkUids used to
				// group the uids.
				List<Long> batchUids = forkedUidsMap.get(server.getHashMin());
				if (CollectionUtils.isEmpty(batchUids)) {
					continue;
				} else {
					taskList.add(new BatchUpdateVersionTask(server, batchUids, newVersion));//设置线程执行任务
				}
			}
			try {
				//执行线程任务，阻塞直至所有任务完成
				List<Future<Map<Long, long[]>>> futureList = this.threadPool.invokeAll(taskList);
				//重组结果
				joinBatchUpdateResult(pre_current_versionMap, futureList);
			} catch (InterruptedException e) {
				// On interrupt, no futures are merged and the caller gets an empty map.
				ApiLogger.error("[state_version:error:batch_update]:invokeAll wrong!",e);
			}
		}
		long t3 = System.currentTimeMillis();
		// The three costs are total, grouping (forkUids), and task execution plus merge.
		ApiLogger.info("[state_version:stat:batch_update]:updated_size=" + uids.size() + ",result_size="
				+ pre_current_versionMap.size() + ",cost=" + (t3 - t1) + "," + (t2 - t1) + "," + (t3 - t2));
		return pre_current_versionMap;
	}
	
	/**
	 * 更新用户状态版本号（getAndSet）：设置用户状态版本号，并返回设置前的旧版本号
	 * 
	 * @param jedisPort
	 *            对应redis端口
	 * @param uid
	 *            需要更新版本号的用户id
	 * @param newVersion
	 *            欲设定的版本号
	 * @return 设置前的旧版本号
	 */
	private long getsetStateVersion(JedisPort jedisPort, String uid, long newVersion) {
		long prevVersion = REDIS_ERROR.get();//默认值
		int retry_times = 0;
		while (retry_times++ < REDIS_RETRY_TIMES) {
			try {
				// GETSET returns null for a key that did not exist; safeParseLong maps that to
				// USER_FIRST_VERSION.
				String preVersionStr = jedisPort.getset(uid, String.valueOf(newVersion));// 调用redis getset命令，执行更新数据操作
				prevVersion = CommonUtil.safeParseLong(preVersionStr, USER_FIRST_VERSION.get());
				break;
			} catch (redis.clients.jedis.exceptions.JedisException e) {
				//重试
				try {
					Thread.sleep(retry_times * 2);
				} catch (InterruptedException e1) {
					ApiLogger.error("[state_version:error:single_update]:try sleep interrupted!", e1);
				}
				ApiLogger.warn("[state_version:warn:single_update]:redisPort is unavailable,retry it,redisPort="
						+ jedisPort + "," + "retry times is=" + retry_times);
			}
		}
		// Logged only when all three attempts threw, since a successful call always replaces
		// REDIS_ERROR with a parsed value.
		if (prevVersion == REDIS_ERROR.get()) {
			ApiLogger.error("[state_version:error:single_update]:redisPort is unavailable,retry it "
					+ REDIS_RETRY_TIMES + " times but failed again, uid=" + uid + "newVersion=" + newVersion
					+ ", redisPort=" + jedisPort);
		}
		return prevVersion;
	}

	/**
	 * 将用户指定分派到一个key所在的redisServer中
	 * 
	 * @param uids
	 *            用户列表
	 * @return 分派后的列表，一个key一个list
	 */
	private Map<Long, List<Long>> forkUids(List<Long> uids) {
		Map<Long, List<Long>> forkedUidsMap = Maps.newHashMap();
		// Uids whose slot no server contains are skipped, so they get no entry in the batch
		// result. A repeated uid is added twice and is updated twice in the pipeline.
		for (long uid : uids) {
			int num = getHashNum(uid);
			JedisPort server = getHashServer(num);
			if (server != null) {
				List<Long> batchUids = forkedUidsMap.get(server.getHashMin());
				if (null == batchUids) {
					batchUids = new ArrayList<Long>();
					forkedUidsMap.put(server.getHashMin(), batchUids);
				}
				batchUids.add(uid);
			}
		}
		return forkedUidsMap;
	}

	/**
	 * 组装线程处理结果
	 * 
	 * @param pre_current_versionMap
	 *            最终总的结果
	 * @param futureList
	 *            线程处理结果future列表
	 * @return 返回组装好的总的结果
	 */
	private Map<Long, long[]> joinBatchUpdateResult(Map<Long, long[]> pre_current_versionMap, List<Future<Map<Long, long[]>>> futureList) {
		Future<Map<Long, long[]>> resultMap = null;
		for (Iterator<Future<Map<Long, long[]>>> it = futureList.iterator(); it.hasNext();) {
			resultMap = it.next();
			try {
				// get() wraps a task failure in ExecutionException. It is caught per future, so
				// one failed server loses only its own uids.
				Map<Long, long[]> threadResultMap = resultMap.get();
				pre_current_versionMap.putAll(threadResultMap);
			} catch (Exception e) {
				ApiLogger.error("[state_version:error:batch_update]:future get wrong!",e);
			}
		}
		return pre_current_versionMap;

	}

	/**
	 * 线程任务
	 * 
	 * 
	 */
	private class BatchUpdateVersionTask implements Callable<Map<Long, long[]>> {
		private List<Long> uids;
		private JedisPort jedisPort;
		private final String newVersion;
		private Map<Long, long[]> resultMap;

		/**
		 * 构造函数
		 * 
		 * @param jedisPort
		 *            对处redis端口
		 * @param uids
		 *            用户id
		 * @param newVersion
		 *            欲设定的版本号
		 */
		BatchUpdateVersionTask(JedisPort jedisPort, List<Long> uids, long newVersion) {
			this.jedisPort = jedisPort;
			this.uids = uids;
			this.newVersion = String.valueOf(newVersion);
			// Each task owns its result map, so tasks never write to shared state.
			resultMap = new ConcurrentHashMap<Long, long[]>(uids.size());
		}

		/**
		 * 执行redis操作
		 */
		@Override
		public Map<Long, long[]> call()  {
			List<Object> pre_version_List = pipeline(this.jedisPort, this.uids, this.newVersion);
			// Results are filled only when there is exactly one reply per uid. Otherwise, for
			// example when all pipeline retries failed and the list is null, this server
			// contributes an empty map.
			if (pre_version_List != null && this.uids.size() == pre_version_List.size()) {
				int user_size = this.uids.size();
				long newVersion = Long.parseLong(this.newVersion);
				for (int i = 0; i < user_size; i++) {
					Object pre_version_obj = pre_version_List.get(i);
					// Replies line up with uids by index. For uids [7, 9], newVersion 5 and
					// replies ["3", null], the entries are 7 -> {5, 3} and 9 -> {5,
					// USER_FIRST_VERSION}.
					long[] versions = { newVersion, pre_version_obj == null ? USER_FIRST_VERSION.get() : CommonUtil
							.safeParseLong(String.valueOf(pre_version_obj)) };
					resultMap.put(this.uids.get(i), versions);
				}
			}
			return resultMap;
		}

	}

	/**
	 * 调用redis pipeline命令
	 * 
	 * @param jedisPort
	 *            redis具体端口
	 * @param uids
	 *            用户列表
	 * @param newVersion
	 *            欲设定的版本号
	 * @return 原有版本号
	 */
	private List<Object> pipeline(final JedisPort jedisPort, final List<Long> uids, final String newVersion)  {
		int retry_times = 0;
		List<Object> pre_version_List=null;
		// An empty uid list skips Redis entirely and returns null.
		if(!uids.isEmpty()) {
			// Retries while no replies have arrived yet, with a fixed 10 ms pause. A non-empty
			// reply list ends the loop even without a break.
			while ((retry_times++ < REDIS_RETRY_TIMES)&&CollectionUtils.isEmpty(pre_version_List)) {//失败重试
				try {
					// All GETSETs for this server are sent in one pipeline, and the replies come
					// back in the same order as uids.
					pre_version_List = jedisPort.pipeline(new JedisPipelineWriteCallback() {
						@Override
						public void call(JedisWritePipeline pipeline) {
							for (long uid : uids) {
								pipeline.getset(String.valueOf(uid), newVersion);// 调用redis pipeline命令，对多用户执行批量更新版本号操作
							}
						}
					});
				} catch (JedisException e) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						ApiLogger.error("[state_version:error:pipeline]:try sleep interrupted!", e1);
					}
					ApiLogger.warn("[state_version:warn:pipeline]:redisPort is unavailable,retry it,redisPort="
							+ jedisPort + "," + "retry times is=" + retry_times);
				}
			}
			if(CollectionUtils.isEmpty(pre_version_List)) {
				ApiLogger.error(Thread.currentThread().getName()+"[state_version:error:pipeline]:redisPort is unavailable,retry it "
						+ REDIS_RETRY_TIMES + " times but failed again, redisPort=" + jedisPort);
			}
		}
		return pre_version_List;
	}
	/**
	 * 根据一致性Hash值获取对应的redis端口
	 * 
	 * @param hashNum
	 *            一致性hash值
	 * @return redis端口
	 */
	private JedisPort getHashServer(int hashNum) {
		// Linear scan; the first server whose range contains the slot wins, and null means the
		// slot is unowned.
		for (JedisPort server : this.servers) {
			if (server.contains(hashNum)) {
				return server;
			}
		}
		return null;
	}

	/**
	 * @param consistNum
	 *            一致性连接编号总类(整个hash空间根据这个区间分割)
	 */
	public void setConsistNum(int consistNum) {
		// Slots come from hashStrategy.hash(uid, consistNum), so the servers' ranges must cover
		// the slots it produces, or uids go unserved.
		this.consistNum = consistNum;
	}

	public void setJedisPort(List<JedisMSServer> servers) {
		this.servers = servers;
	}
	public List<JedisMSServer> getJedisPort()
	{
		return servers;
	}

	public void setBatchThreads(int batchThreads) {
		this.batchThreads = batchThreads;
	}

	public void setHashStrategy(HashStrategy<Long> hashStrategy) {
		this.hashStrategy = hashStrategy;
	}

	private int getHashNum(long v) {
		// Both routing and batch grouping go through this hash, so one uid always lands on the
		// same server.
		return hashStrategy.hash(v, consistNum);
	}

	private int consistNum = 2048;
	private int batchThreads = 32;
	private static final int SHUTDOWN_TIME = 3000;
	private static final int REDIS_RETRY_TIMES = 3;
	private List<JedisMSServer> servers;
	private ExecutorService threadPool;
	private HashStrategy<Long> hashStrategy;
}
