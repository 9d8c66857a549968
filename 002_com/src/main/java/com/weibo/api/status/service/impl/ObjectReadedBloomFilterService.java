/*
 * Records and checks, per user, whether objects have been read, using bloom-filter commands on a
 * Redis client chosen by sharding on the uid. A concrete subclass supplies the key for each uid
 * and object id, along with afterPropertiesSet from InitializingBean. An id whose key is blank is
 * neither checked nor recorded. Single and batch calls share the same guards: a non-positive uid
 * or a closed switcher gives false or an empty map, and any Throwable is logged and leaves that
 * same empty answer. Batch calls pair each keyed id with the filter's reply by position.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.platform.commons.switcher.Switcher;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;

/**
 * 结构对象read计算布隆过滤实现
 */
public abstract class ObjectReadedBloomFilterService implements InitializingBean{
	
	/**
	 * Batch maps hold the filter's raw replies as ints; 0 matches IS_NOT_READED, and a null reply
	 * is mapped to it.
	 */
	public static int IS_NOT_READED=0;
	public static int IS_READED=1;

	/**
	 * The client is picked by uid alone, so every key of one user's call goes to the same shard in
	 * one command.
	 */
	protected ShardingSupport<JedisClient> objectReadedBloomFilterShardingSupport;
	
	//开关 isClose 为 true 时关闭
	protected Switcher objectBloomFilterSwitcher;

	/**
	 * A blank return makes every method here skip that id.
	 */
	protected abstract String generatorBloomFilterKey(long uid,long id);
	
	public boolean isReaded(long uid,long id,String tag){
		boolean result = false;
		//1. 参数校验
		if(uid <= 0){
			return result;
		}
		if(objectBloomFilterSwitcher.isClose()){
			return result;
		}
		try{
			//2. 获取key
			String key = generatorBloomFilterKey(uid, id);
			if(StringUtils.isBlank(key)){
				return result;
			}
			//3. 调用预读方法
			JedisClient jedisClient = this.objectReadedBloomFilterShardingSupport.getClient(uid);
			// Only the first reply is read, and any nonzero value counts as read. A bloom filter
			// can report an unread object as read, but not the reverse.
			List<Long> values = jedisClient.bfmget(new String[]{key});
			if(CollectionUtils.isEmpty(values)){
				return result;
			}
			result = (values.get(0) != 0 );
		}catch(Throwable t){
			ApiLogger.error("[ObjectReadedRecordService]"+tag+" isReaded errors."+"uid:"+uid+",id:"+id,t);
		}
		return result;
	}
	
	public  Map<Long, Integer> isReadBatch(long uid,long[] ids,String tag){
		
		Map<Long, Integer> result = Maps.newHashMap();
		// 1. 参数校验
		if (uid <= 0 || ids == null || ids.length == 0) {
			return result;
		}
		if (objectBloomFilterSwitcher.isClose()) {
			return result;
		}
		try {
			// 2. 获取批量keys
			List<Long> keyedIds = Lists.newArrayList();
			// keyedIds is filled in step with keys, so replies can be matched back to ids even
			// when some ids were skipped.
			String[] keys = getBatchKey(uid, ids, keyedIds);
			if (ArrayUtils.isEmpty(keys)) {
				return result;
			}
			// 3. 调用预读
			JedisClient jedisClient = this.objectReadedBloomFilterShardingSupport.getClient(uid);
			List<Long> values = jedisClient.bfmget(keys);
			if (CollectionUtils.isEmpty(values)) {
				return result;
			}
			// 5. 进行结果处理,构造最后返回结果
			result = getResultMap(keyedIds, values);
	
		} catch (Throwable t) {
			ApiLogger.error("[ObjectReadedRecordService]" + tag
					+ " readedBatch errors.uid:" + uid + ",ids:"
					+ Arrays.toString(ids), t);
		}
		return result;
	}
	
	
	
	public boolean readed(long uid,long id,String tag){
		boolean result = false;
		//1. 参数校验
		if(uid <= 0){
			return result;
		}
		
		if(objectBloomFilterSwitcher.isClose()){
			return result;
		}
		try{
			//2. 获取key
			String key = generatorBloomFilterKey(uid, id);
			if(StringUtils.isBlank(key)){
				return result;
			}
			//3. 调用更新方法
			JedisClient jedisClient = this.objectReadedBloomFilterShardingSupport.getClient(uid);
			// True as soon as the command returns any non-empty list; the individual reply values
			// are not inspected.
			List<Long> updateResults = jedisClient.bfmset(new String[]{key});
			if(!CollectionUtils.isNotEmpty(updateResults)){
				return result;
			}
			result = true;
		}catch(Throwable t){
			ApiLogger.error("[ObjectReadedRecordService]"+tag+" readed errors."+"uid:"+uid+",id:"+id,t);
		}
			return result;
	}
	
	
	public Map<Long, Integer> readedBatch(long uid,long[] ids,String tag){
		Map<Long, Integer> result = Maps.newHashMap();
		//1. 参数校验
		if(uid <= 0 || ids == null || ids.length == 0){
			return result;
		}
		if(objectBloomFilterSwitcher.isClose()){
			return result;
		}
		try{
			//2. 获取批量keys
			List<Long> keyedIds = Lists.newArrayList();
			String[] keys = getBatchKey(uid, ids, keyedIds);
			if(ArrayUtils.isEmpty(keys)){
				return result;
			}
			//4. 调用批量更新
			JedisClient jedisClient = this.objectReadedBloomFilterShardingSupport.getClient(uid);
			// Replies from the set command are mapped to ids the same way as in isReadBatch.
			List<Long> values = jedisClient.bfmset(keys);
			if(CollectionUtils.isEmpty(values)){
				return result;
			}
			//5. 构造结果
			result = getResultMap(keyedIds,values);
		}catch(Throwable t){
			ApiLogger.error("[ObjectReadedRecordService]"+tag+" readedBatch errors."+"uid:"+uid+",ids:"+Arrays.toString(ids),t);
		}
		return result;
	}

	
	/**
	 * Pairs ids with values by position, so callers pass only the ids that produced a key. A
	 * shorter list makes values.get throw.
	 */
	private Map<Long, Integer> getResultMap(List<Long> ids,List<Long> values){
		Map<Long,Integer> result = Maps.newHashMap();
		// The switcher is checked again here, so closing it during a batch call still yields an
		// empty map.
		if(ids == null || ids.isEmpty() || CollectionUtils.isEmpty(values)|| objectBloomFilterSwitcher.isClose()){
			return result;
		}
		for(int i=0;i<ids.size();i++){
			Long value = values.get(i);
			if(value == null){
				result.put(ids.get(i),IS_NOT_READED);//如果为空,认为是未阅读.
			}else{
				result.put(ids.get(i),value.intValue());
			}
		}
	 return result;
	}
	
	/**
	 * Ids with a blank key are skipped; the ids that produced a key are added to keyedIds, in the
	 * order of the returned keys.
	 */
	private String[] getBatchKey(long uid,long[] ids,List<Long> keyedIds){
		if(ArrayUtils.isEmpty(ids)){
			return new String[0];
		}
		List<String> result = Lists.newArrayList();
		for(Long id : ids){
			String key = generatorBloomFilterKey(uid, id);
			if(StringUtils.isNotBlank(key)){
				result.add(key);
				keyedIds.add(id);
			}
		}
		return result.toArray(new String[0]);
	} 
	

	public ShardingSupport<JedisClient> getObjectReadedBloomFilterShardingSupport() {
		return objectReadedBloomFilterShardingSupport;
	}

	public void setObjectReadedBloomFilterShardingSupport(
			ShardingSupport<JedisClient> objectReadedBloomFilterShardingSupport) {
		this.objectReadedBloomFilterShardingSupport = objectReadedBloomFilterShardingSupport;
	}

	
}
