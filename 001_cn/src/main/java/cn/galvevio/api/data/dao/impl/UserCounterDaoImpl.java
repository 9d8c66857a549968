package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.JedisConnectionManager;
import cn.galvevio.api.data.dao.ShardingSupport;
import cn.galvevio.api.data.dao.UserCounterDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;

public class UserCounterDaoImpl implements UserCounterDao {
	
	private ShardingSupport outboxCounterShard;
	private ShardingSupport listSnapshotShard;

	private ExecutorService threadpool;

	@Override
	public void incrUserOutboxCounter(Long userId) {
		JedisConnectionManager pool = outboxCounterShard.getWorkingPool(userId);
		Jedis client = pool.getResource();
		boolean isBroken = false;
		try {
			client.incr("utct_" + userId);
		} catch (Exception e) {
			isBroken = true;
			throw new RuntimeException("do get outbox counter failed,userId="
					+ userId, e);
		} finally {
			outboxCounterShard.releaseClient(pool, client, isBroken);
		}
	}

	@Override
	public void deleteListCounterSnapShot(Long userId, Long listId,
			List<String> removeMembersCounter) {
		JedisConnectionManager pool = listSnapshotShard.getWorkingPool(userId);
		Jedis client = pool.getResource();
		boolean isBroken = false;
		try {
			for (String fid : removeMembersCounter) {
				client.hdel("up_" + userId + "_" + listId, fid);
			}
		} catch (Exception e) {
			isBroken = true;
			throw new RuntimeException("del list counter snapshot failed,userId="
					+ userId + ",listId=" + listId, e);
		} finally {
			listSnapshotShard.releaseClient(pool, client, isBroken);
		}
	}

	@Override
	public Map<String, String> getListCounterSnapShot(Long userId, Long listId) {
		Map<String, String> ret = null;
		JedisConnectionManager pool = listSnapshotShard.getWorkingPool(userId);
		Jedis client = pool.getResource();
		boolean isBroken = false;
		try {
			ret = client.hgetAll("up_" + userId + "_" + listId);
		} catch (Exception e) {
			isBroken = true;
			throw new RuntimeException("get list counter snapshot failed,userId="
					+ userId + ",listId=" + listId, e);
		} finally {
			listSnapshotShard.releaseClient(pool, client, isBroken);
		}
		return ret;
	}

	@Override
	public Map<String, Integer> getUserOutboxCounter(long[] listMembers) {
		Map<Integer, List<String>> shardingMap = new HashMap<Integer, List<String>>();

		for (long member : listMembers) {
			fillShardingMap(shardingMap, member);
		}
		
		return getUserOutboxCounterGeneric(shardingMap);

	}

	@Override
	public Map<String, Integer> getUserOutboxCounter(Set<String> listMembers) {
		Map<Integer, List<String>> shardingMap = new HashMap<Integer, List<String>>();
		for (String member : listMembers) {
			fillShardingMap(shardingMap, Long.valueOf(member));
		}
		return getUserOutboxCounterGeneric(shardingMap);
	}

	private void fillShardingMap(Map<Integer, List<String>> shardingMap,
			long member) {
		int index = outboxCounterShard.getIndex(member);
		List<String> list = shardingMap.get(index);
		if (list == null) {
			list = new ArrayList<String>();
			shardingMap.put(index, list);
		}
		list.add("utct_" + member);
	}

	public Map<String, Integer> getUserOutboxCounterGeneric(
			Map<Integer, List<String>> shardingMap) {
		Map<String, Integer> ret = new HashMap<String, Integer>();

		Iterator<Entry<Integer, List<String>>> iter = shardingMap.entrySet()
				.iterator();

		// 先启动所有的请求
		final Future[] futures = new Future[shardingMap.size()];
		int i = 0;
		while (iter.hasNext()) {
			final Entry<Integer, List<String>> entry = iter.next();

			Future<Map<String, Integer>> future = threadpool.submit(new Callable<Map<String, Integer>>() {
				@Override
				public Map<String, Integer> call() throws Exception {
					return doGetOutboxCounter(entry.getKey(), entry.getValue());
				}

			});
			futures[i] = future;
			i++;
		}
		// 再依次获取执行结果
		for (Future future : futures) {
			try {
				Map<String, Integer> counters = (Map<String, Integer>) future.get(
						500L, TimeUnit.MILLISECONDS);
				if (counters != null) {
					ret.putAll(counters);
				}
				counters.clear();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	private Map<String, Integer> doGetOutboxCounter(int index,
			List<String> userids) {
		Map<String, Integer> ret = new HashMap<String, Integer>();

		JedisConnectionManager pool = outboxCounterShard.getWorkingPoolByIndex(index);
		Jedis client = pool.getResource();
		boolean isBroken = false;
		try {
			List<String> counters = client.mget(userids
					.toArray(new String[userids.size()]));
			for (int i = 0; i < userids.size(); i++) {
				String userid = userids.get(i);
				String counter = counters.get(i);
				// 去掉前缀，转成userId
				ret.put(userid.substring("utct_".length()),
						counter == null ? null : Integer.valueOf(counter));
			}
		} catch (Exception e) {
			isBroken = true;
			throw new RuntimeException("do get outbox counter failed,userids="
					+ StringUtils.join(userids, ","), e);
		} finally {
			outboxCounterShard.releaseClient(pool, client, isBroken);
		}

		return ret;
	}

	@Override
	public void saveListCounterSnapShot(Long userId, Long listId,
			Map<String, String> newMembersCounter) {
		JedisConnectionManager pool = listSnapshotShard.getWorkingPool(userId);
		Jedis client = pool.getResource();
		boolean isBroken = false;
		try {
			client.hmset("up_" + userId + "_" + listId, newMembersCounter);
		} catch (Exception e) {
			isBroken = true;
			throw new RuntimeException("save list counter snapshot failed,userId="
					+ userId + ",listId=" + listId, e);
		} finally {
			listSnapshotShard.releaseClient(pool, client, isBroken);
		}
	}

	public void setOutboxCounterShard(ShardingSupport outboxCounterShard) {
		this.outboxCounterShard = outboxCounterShard;
		this.threadpool = Executors.newFixedThreadPool(10);
	}

	public void setListSnapshotShard(ShardingSupport listSnapshotShard) {
		this.listSnapshotShard = listSnapshotShard;
	}

}
