/*
 * Stores per-status ad effect counters in Redis through one JedisPort. Each user has a set at
 * "<uid>.al" holding status ids, and each status has a hash at "<id>.ad" with an ad type field
 * "at" and eight counter fields. addAdStatus creates the hash for a new id or adds the incoming
 * counts onto the stored ones. The exists and list methods read the user set or the hash keys, and
 * getStatusesAdData pipelines hash reads that getStatusesAdDataJson turns into JSON. Most Redis
 * failures are logged and turned into false, zero or an empty result rather than thrown.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisReadPipeline;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.data.status.model.AdStatusData;
import com.weibo.api.status.service.StatusAdDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.stereotype.Service;

@Service("statusAdDataService")
public class StatusAdDataServiceImpl implements StatusAdDataService{
	/**
	 * Appended to a uid to form the key of that user's set of status ids, e.g. uid 42 gives
	 * "42.al".
	 */
	private final static String USER_ADSTATUS_LIST_KEY = ".al";
	/**
	 * Appended to a status id to form the key of its counter hash, e.g. id 7 gives "7.ad".
	 */
	private final static String ADSTATUS_DATA_KEY = ".ad";

	@Resource
	private JedisPort adStatusDataJedisPort;
	
	/**
	 * Membership in the user set picks the path: a new id is added to the set and its hash is
	 * written with "at" plus the counts as given, while a known id has its eight stored counts
	 * added to the incoming ones and written back. The passed object is changed in place, so after
	 * a merge its counters hold the summed totals.
	 */
	@Override
	public boolean addAdStatus(AdStatusData adStatusData, long uid) {
		// Rejecting null here keeps the catch below, which calls toJson on the object, from
		// meeting a null.
		if(adStatusData == null){
			ApiLogger.warn("StatusAdDataServiceImpl addAdStatus failed. adStatusData object is null. uid="+uid);
			return false;
		}
		try {
    		String uidKey = getRedisKey(uid, USER_ADSTATUS_LIST_KEY);
    		long id = adStatusData.getId();
    		String idKey = getRedisKey(adStatusData.getId(), ADSTATUS_DATA_KEY);
        	// The user set, not the hash, decides whether the status is new.
        	boolean isIn = this.adStatusDataJedisPort.sismember(uidKey, String.valueOf(id));
        	if(!isIn){
        		adStatusDataJedisPort.sadd(uidKey, String.valueOf(id));
        		adStatusDataJedisPort.hmset(idKey, getRedisMapValue(adStatusData, true));
        	} else {
        		// This field order fixes the indices read below, from 0 for "ti" to 7 for "ae";
        		// absent fields come back null and count as 0.
        		List<String> datas = adStatusDataJedisPort.hmget(idKey,"ti","te","pi","pe","ii","ie","ai","ae");
        		long old_ti_count = datas.get(0)==null?0:Long.parseLong(datas.get(0));
        		long old_te_count = datas.get(1)==null?0:Long.parseLong(datas.get(1));
        		long old_pi_count = datas.get(2)==null?0:Long.parseLong(datas.get(2));
        		long old_pe_count = datas.get(3)==null?0:Long.parseLong(datas.get(3));
        		long old_ii_count = datas.get(4)==null?0:Long.parseLong(datas.get(4));
        		long old_ie_count = datas.get(5)==null?0:Long.parseLong(datas.get(5));
        		long old_ai_count = datas.get(6)==null?0:Long.parseLong(datas.get(6));
        		long old_ae_count = datas.get(7)==null?0:Long.parseLong(datas.get(7));
        		// Example: stored "ti" of 10 and an incoming total interaction count of 3 give 13,
        		// which the hmset below writes back.
        		adStatusData.setTotal_interaction_count(old_ti_count + adStatusData.getTotal_interaction_count());
        		adStatusData.setTotal_exposure_count(old_te_count +adStatusData.getTotal_exposure_count());
        		adStatusData.setPc_interaction_count(old_pi_count + adStatusData.getPc_interaction_count());
        		adStatusData.setPc_exposure_count(old_pe_count + adStatusData.getPc_exposure_count());
        		adStatusData.setIos_interaction_count(old_ii_count + adStatusData.getIos_interaction_count());
        		adStatusData.setIos_exposure_count(old_ie_count + adStatusData.getIos_exposure_count());
        		adStatusData.setAndroid_interaction_count(old_ai_count + adStatusData.getAndroid_interaction_count());
        		adStatusData.setAndroid_exposure_count(old_ae_count + adStatusData.getAndroid_exposure_count());
        		// Passing false leaves "at" out of the map, so the type written on the first add
        		// is kept.
        		adStatusDataJedisPort.hmset(idKey, getRedisMapValue(adStatusData, false));
        	}
        } catch (Exception e) {
        	ApiLogger.warn("StatusAdDataServiceImpl addAdStatus failed. adStatusData object="+adStatusData.toJson()+", uid="+uid, e);
        	return false;
        }
		return true;
	}

	@Override
	public Set<Long> exists(long uid, long[] ids) {
		Set<Long> existMembers = new HashSet<Long>();
    	// Empty ids or a non-positive uid return an empty set without any Redis call.
    	if(ArrayUtils.isEmpty(ids) || uid<=0) {
    		return existMembers;
    	}
    	
    	try {
    		// One id costs a single SISMEMBER; several ids fetch the whole set once and intersect
    		// locally, e.g. ids {5, 6, 9} against members {"5", "9"} give {5, 9}.
    		if(ids.length == 1) {
    			if(this.adStatusDataJedisPort.sismember(getRedisKey(uid,USER_ADSTATUS_LIST_KEY), String.valueOf(ids[0]))) {
    				existMembers.add(ids[0]);
    			}
    		} else { 
    			Set<byte[]> members_byte_ids = this.adStatusDataJedisPort.smember(Util.toBytes(getRedisKey(uid,USER_ADSTATUS_LIST_KEY)));
    			Set<Long> members_ids = new HashSet<Long>();
    			for(byte[] member: members_byte_ids) {
    				String member_str = new String(member);
    				members_ids.add(Util.convertLong(member_str));
    			}
    			for(long id :ids) {
    				if(members_ids.contains(id)) {
    					existMembers.add(id);
    				}
    			}
    		}
    	} catch (Exception e) {
    		// The set is returned even after an error, holding whatever ids were added before it.
    		ApiLogger.warn("StatusAdDataServiceImpl exists error. uid="+uid+", ids="+ArrayUtils.toString(ids), e); 
    	}
		return existMembers;
	}

    /**
     * This overload checks the hash keys, not any user set, with one pipelined EXISTS per id.
     * Replies are matched to ids by position, so the order of commands in the callback must follow
     * ids.
     */
    @Override
	public Set<Long> exists(long[] ids) {
    	// The anonymous callback reads the ids through this final local.
    	final long[] ids1 = ids;
    	Set<Long> existIds = new HashSet<Long>();
		try {
			List<Object> list = adStatusDataJedisPort.pipeline(new JedisPipelineReadCallback(){
				@Override
				public void call(JedisReadPipeline pipeline) {
					for (long id : ids1) {
						String key = getRedisKey(id, ADSTATUS_DATA_KEY);
						pipeline.exists(key);
					}
				}
			});
			// A null or empty reply list yields an empty set.
			if(CollectionUtils.isEmpty(list)){
				return existIds;
			}
			for (int i = 0; i < ids.length; i++){
				// A null reply is treated as absent.
				if(list.get(i) != null && (Boolean)list.get(i)){
					existIds.add(ids[i]);
				}
			}
        } catch (Exception e) {
        	ApiLogger.warn("StatusAdDataServiceImpl exists error. ids="+ArrayUtils.toString(ids), e);
        }
		return existIds;
	}

	@Override
	public long getUserAdStatusCount(long uid) {
		try {
			// SCARD on the user set; a null reply and any error both yield 0.
			Long count = adStatusDataJedisPort.scard(Util.toBytes(getRedisKey(uid,USER_ADSTATUS_LIST_KEY)));
			if(count == null){
				return 0;
			}
			return count;
        } catch (Exception e) {
        	ApiLogger.warn("StatusAdDataServiceImpl getUserAdStatusCount failed. uid="+uid, e);
        	return 0;
        }
	}

	@Override
	public boolean deleteAdStatus(long id, long uid) {
		try {
			// The id is removed from the user set first, and the returned value comes only from
			// deleting the hash.
			adStatusDataJedisPort.srem(getRedisKey(uid,USER_ADSTATUS_LIST_KEY), String.valueOf(id));
			return adStatusDataJedisPort.hdelAll(getRedisKey(id,ADSTATUS_DATA_KEY));
		} catch (Exception e) {
			ApiLogger.warn("StatusAdDataServiceImpl deleteAdStatus failed. uid="+uid+", id="+id, e);
	    	return false;
        }
	}

	@Override
	public List<Long> getUserAdStatusList(long uid) {
		List<Long> statusIds = new ArrayList<Long>();
		try {
			// Ids come back in the set's iteration order, each member parsed with
			// Util.convertLong.
			Set<byte[]> members_bytes = adStatusDataJedisPort.smember(Util.toBytes(getRedisKey(uid,USER_ADSTATUS_LIST_KEY)));
			for(byte[] member_bytes : members_bytes) {
				String member_str = new String(member_bytes);
				long member_long = Util.convertLong(member_str);
				statusIds.add(member_long);
			}
        } catch (Exception e) {
        	ApiLogger.warn("StatusAdDataServiceImpl getUserAdStatusList failed. uid="+uid, e);
        }
		return statusIds;
	}

	/**
	 * One pipelined HGETALL per id, with replies matched to ids by index. An id whose reply is
	 * null is left out of the map, and after an error the map holds whatever was built before it.
	 */
	@Override
	public Map<Long, AdStatusData> getStatusesAdData(long[] ids) {
		Map<Long, AdStatusData> adStatusesData = new HashMap<Long, AdStatusData>();
		final long[] ids1 = ids;
		try {
			List<Object> list=adStatusDataJedisPort.pipeline(new JedisPipelineReadCallback(){
				@Override
				public void call(JedisReadPipeline pipeline) {
					for (long id : ids1) {
						String key = getRedisKey(id, ADSTATUS_DATA_KEY);
						pipeline.hgetAll(key);
					}
				}
			});
			
			for (int i = 0; i < ids.length; i++){
				@SuppressWarnings("unchecked")
				Map<String,String> adStatusDataMap = (Map<String,String>)list.get(i);
				if(adStatusDataMap != null){
					// Absent counter fields become 0, while "at" is passed on exactly as read.
					long ti_count = adStatusDataMap.get("ti")==null?0:Long.parseLong(adStatusDataMap.get("ti"));
	        		long te_count = adStatusDataMap.get("te")==null?0:Long.parseLong(adStatusDataMap.get("te"));
	        		long pi_count = adStatusDataMap.get("pi")==null?0:Long.parseLong(adStatusDataMap.get("pi"));
	        		long pe_count = adStatusDataMap.get("pe")==null?0:Long.parseLong(adStatusDataMap.get("pe"));
	        		long ii_count = adStatusDataMap.get("ii")==null?0:Long.parseLong(adStatusDataMap.get("ii"));
	        		long ie_count = adStatusDataMap.get("ie")==null?0:Long.parseLong(adStatusDataMap.get("ie"));
	        		long ai_count = adStatusDataMap.get("ai")==null?0:Long.parseLong(adStatusDataMap.get("ai"));
	        		long ae_count = adStatusDataMap.get("ae")==null?0:Long.parseLong(adStatusDataMap.get("ae"));
					
					AdStatusData adStatusData = new AdStatusData(ids[i], adStatusDataMap.get("at"),
							ti_count, te_count, pi_count, pe_count, ii_count, ie_count, ai_count, ae_count);
					adStatusesData.put(ids[i], adStatusData);
				}
			}
        } catch (Exception e) {
        	ApiLogger.warn("StatusAdDataServiceImpl getStatusesAdData failed. ids="+ArrayUtils.toString(ids), e);
        }
		return adStatusesData;
	}

	@Override
	public String getStatusesAdDataJson(long uid, long[] ids) {
		// The output always begins with "uid"; with no ids it has no "effect_counts" at all.
		JsonBuilder jb=new JsonBuilder();
		jb.append("uid", uid);
		if(ArrayUtils.isEmpty(ids)){
			return jb.flip().toString();
		}
		List<JsonBuilder> statusesAdDataList=new ArrayList<JsonBuilder>();
		Map<Long, AdStatusData> adStatusesData = this.getStatusesAdData(ids);
		// Entries follow the order of ids.
		for(int i=0; i<ids.length; i++){
			// Any id missing from the map is skipped.
			AdStatusData adStatusData = adStatusesData.get(ids[i]);
			if(adStatusData != null){
				statusesAdDataList.add(adStatusData.toJsonBuilder());
			}
		}
		jb.appendJsonArr("effect_counts", statusesAdDataList);
		return jb.flip().toString();
	}
	
	/**
	 * Plain concatenation with no separator; each suffix carries its own leading dot.
	 */
	private static String getRedisKey(long id, String suffix){
		return id + suffix;
	}
	
	/**
	 * Builds the HMSET field map as byte arrays, with counters as decimal strings, e.g. 13 becomes
	 * "13". Only isAdd true also writes "at", from the ad type.
	 */
	private static Map<byte[],byte[]> getRedisMapValue(AdStatusData adStatusData, boolean isAdd){
		Map<byte[],byte[]> adStatusDataMap=new HashMap<byte[],byte[]>();
		if(isAdd){
			adStatusDataMap.put(Util.toBytes("at"),Util.toBytes(adStatusData.getAd_type()));
		}
		adStatusDataMap.put(Util.toBytes("ti"),Util.toBytes(String.valueOf(adStatusData.getTotal_interaction_count())));
		adStatusDataMap.put(Util.toBytes("te"),Util.toBytes(String.valueOf(adStatusData.getTotal_exposure_count())));
		adStatusDataMap.put(Util.toBytes("pi"),Util.toBytes(String.valueOf(adStatusData.getPc_interaction_count())));
		adStatusDataMap.put(Util.toBytes("pe"),Util.toBytes(String.valueOf(adStatusData.getPc_exposure_count())));
		adStatusDataMap.put(Util.toBytes("ii"),Util.toBytes(String.valueOf(adStatusData.getIos_interaction_count())));
		adStatusDataMap.put(Util.toBytes("ie"),Util.toBytes(String.valueOf(adStatusData.getIos_exposure_count())));
		adStatusDataMap.put(Util.toBytes("ai"),Util.toBytes(String.valueOf(adStatusData.getAndroid_interaction_count())));
		adStatusDataMap.put(Util.toBytes("ae"),Util.toBytes(String.valueOf(adStatusData.getAndroid_exposure_count())));
		return adStatusDataMap;
	}
}
