/*
 * Keeps each user's verified type and level, and their career, in Redis, with a Bloom filter in
 * front of batch reads. A write encodes the type and an optional level as "type.level" and retries
 * up to three times. When userVerifiedBloomFilterMO_SW is open, a type write also records the user
 * as recently verified and adds the uid to the filter. When userVerifiedBloomFilterMT_SW is open,
 * batch lookups send Redis only the uids the filter might contain. The trim methods use
 * getVerifiedType to drop uids of chosen types, and nickname change records expire after 30 days.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.service.UserVerifiedService;
import cn.galvevio.api.user.storage.bloomfilter.UserVerifiedBloomFilter;
import cn.galvevio.api.user.storage.redis.UserVerifiedRedis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVerifiedServiceImpl implements UserVerifiedService {
	
	private UserVerifiedRedis userVerifiedRedis;
	
	/** 用户认证的布隆过滤器 */
	private UserVerifiedBloomFilter userVerifiedBloomFilter;
	
	public void setUserVerifiedRedis(UserVerifiedRedis userVerifiedRedis) {
		this.userVerifiedRedis = userVerifiedRedis;
	}
	
	public void setUserVerifiedBloomFilter(
			UserVerifiedBloomFilter userVerifiedBloomFilter) {
		this.userVerifiedBloomFilter = userVerifiedBloomFilter;
	}

	@Override
	public boolean setVerifiedType(long uid, int type, int level) {
		if(uid < 0){
			return false;
		}
		// The accepted type range is -2 to 7 and the level range is 0 to 3, both inclusive;
		// out-of-range input returns false without touching Redis.
		if(type < -2 || type > 7){
			return false;
		}
		if(level < 0 || level > 3){
			return false;
		}
		boolean result = false;
		int reTry = 3;
		StringBuilder sb = new StringBuilder();
		sb.append(type);
		// Level 0 stores the type alone; type 3 with level 2 is stored as "3.2", and type 3 with
		// level 0 as "3".
		if(level > 0){
			sb.append(".").append(level);
		}
		// Makes up to three attempts and stops at the first true result.
		while(!result && reTry > 0){
			result = userVerifiedRedis.setVerifiedType(String.valueOf(uid), sb.toString());
			reTry--;
		}
		
		// 当全量布隆过滤器打开后，进行处理.
		if(UserVerifiedBloomFilter.userVerifiedBloomFilterMO_SW.isOpen()){
			Calendar c = Calendar.getInstance();
			// Only the minute of the hour (0 to 59) is passed to setRecentVerifiedUser.
			long minute = c.get(Calendar.MINUTE);
			
			boolean recentResult = false;
			reTry = 3;
			while(!recentResult && reTry > 0){
				recentResult = userVerifiedRedis.setRecentVerifiedUser(String.valueOf(uid), minute);
				reTry--;
			}
			// The returned value reflects only the type write, not the recent-user write or this
			// filter add.
			userVerifiedBloomFilter.addVerifiedUser(uid);
		}
		return result;
	}
	
	@Override
	public boolean removeVerifiedType(long uid) {
		if(uid < 0){
			return false;
		}
		boolean result = false;
		int reTry = 3;
		while(!result && reTry > 0){
			result = userVerifiedRedis.removeVerifiedType(String.valueOf(uid));
			reTry--;
		}
		return result;
	}
	
	@Override
	public List<String> getVerifiedType(long[] uids) {
		if(uids == null || uids.length == 0){
			return Collections.emptyList();
		}
		
		// A Bloom filter can give false positives but not false negatives, so uids it rules out
		// are skipped and come back as null.
		if(UserVerifiedBloomFilter.userVerifiedBloomFilterMT_SW.isOpen()){
			List<Long> mightVUser = new ArrayList<Long>();
			for(int i = 0; i < uids.length; i++){
				if(userVerifiedBloomFilter.mightContain(uids[i])){
					mightVUser.add(uids[i]);
				}
			}
			
			Map<Long, String> temp = new HashMap<Long, String>(mightVUser.size());
			if(mightVUser.size() > 0){
				String[] mightVUserArr = new String[mightVUser.size()];
				int m = 0;
				for(long uid:mightVUser){
					mightVUserArr[m++] = String.valueOf(uid);
				}
				List<String> redisResult = userVerifiedRedis.getVerifiedTypes(mightVUserArr);
				redisResult = floorInt(redisResult);
				// Pairs the i-th Redis result with the i-th candidate uid, relying on results
				// arriving in request order.
				for(int i = 0; i < redisResult.size(); i++){
					temp.put(mightVUser.get(i), redisResult.get(i));
				}
			}
			// The output keeps the order and length of uids, and duplicate uids read the same map
			// entry.
			List<String> result = new ArrayList<String>(uids.length);
			for(long uid:uids){
				result.add(temp.get(uid));
			}
			return result;
		}else{
			List<String> vTypes = getVerifiedTypeAndLevel(uids);
			// Without the filter every uid is read from Redis, and floorInt drops the level part.
			return floorInt(vTypes);
		}
	}

	@Override
	public List<String> getVerifiedTypeAndLevel(long[] uids) {
		// Unlike getVerifiedType, there is no null check here, so a null array throws
		// NullPointerException.
		String[] strUids = new String[uids.length];
		for(int i = 0; i < uids.length; i++){
			strUids[i] = String.valueOf(uids[i]);
		}
		return userVerifiedRedis.getVerifiedTypes(strUids);
	}
	
	@Override
	public long[] trimBuleVerifiedUser(long[] uids) {
		if(uids != null && uids.length > 0){
			List<String> vList = getVerifiedType(uids);
			List<Long> resultList = new ArrayList<Long>();
			// Returns null when the input is null or empty, or when the lookup size differs from
			// uids.
			if(vList != null && vList.size() == uids.length){
				for(int i = 0; i < uids.length; i++){
					long vType;
					// Keeps uids whose type is missing or outside 1 to 7; types [null, "3", "0"]
					// keep the first and third uids.
					if(vList.get(i) == null 
							|| ((vType = Long.parseLong(vList.get(i))) < 1 
									|| vType > 7)){
						resultList.add(uids[i]);
					}
				}
				long[] arrResult = new long[resultList.size()];
				int i = 0;
				for(Long temp:resultList){
					arrResult[i++] = temp;
				}
				return arrResult;
			}
		}
		return null;
	}

	@Override
	public long[] trimVerifiedUser(long[] uids, int verifiedType) {
		if(uids != null && uids.length > 0){
			List<String> vList = getVerifiedType(uids);
			List<Long> resultList = new ArrayList<Long>();
			if(vList != null && vList.size() == uids.length){
				for(int i = 0; i < uids.length; i++){
					long vType;
					if(vList.get(i) == null 
							|| ((vType = Long.parseLong(vList.get(i))) != verifiedType)){
						resultList.add(uids[i]);
					}
				}
				long[] arrResult = new long[resultList.size()];
				int i = 0;
				for(Long temp:resultList){
					arrResult[i++] = temp;
				}
				return arrResult;
			}
		}
		return null;
	}

	@Override
	public long[] trimVerifiedUser(long[] uids, int[] verifiedTypes) {
		if(uids != null && uids.length > 0){
			// A null or empty type list returns the input array itself.
			if(verifiedTypes == null || verifiedTypes.length == 0){
				return uids;
			}
			List<String> vList = getVerifiedType(uids);
			List<Long> resultList = new ArrayList<Long>();
			if(vList != null && vList.size() == uids.length){
				for(int i = 0; i < uids.length; i++){
					// A uid is dropped only when its type matches one of verifiedTypes; uids with
					// no type are always kept.
					if(vList.get(i) != null){
						long vType = Long.parseLong(vList.get(i));
						boolean find = false;
						for(int verifiedType :verifiedTypes){
							if(vType == verifiedType){
								find = true;
								break;
							}
						}
						if(find){
							continue;
						}
					}
					resultList.add(uids[i]);
				}
				long[] arrResult = new long[resultList.size()];
				int i = 0;
				for(Long temp:resultList){
					arrResult[i++] = temp;
				}
				return arrResult;
			}
		}
		return null;
	}
	
	@Override
	public boolean buildBloomFilter(){
		return userVerifiedBloomFilter.build();
	}
	
	/**
	 * 将数值字符串按double解析后截断为整数字符串，null保持为null
	 */
	private List<String> floorInt(List<String> list){
		// A null list becomes an empty list, so callers can iterate the result without a null
		// check.
		if(list == null){
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		for(String value:list){
			if(value == null){
				result.add(null);
				continue;
			}
			// The cast truncates toward zero; "3.2" becomes "3" and "-1.5" becomes "-1".
			result.add(String.valueOf((int)Double.parseDouble(value)));
		}
		return result;
	}

	@Override
	public boolean setVerifiedUserCareer(long uid, int careerId) {
		if(uid < 0){
			return false;
		}
		// The career id must be non-negative and is stored as its decimal string.
		if(careerId < 0){
			return false;
		}
		boolean result = false;
		int reTry = 3;
		while(!result && reTry > 0){
			result = userVerifiedRedis.setVerifiedUserCareer(uid, String.valueOf(careerId));
			reTry--;
		}
		return result;
	}

	@Override
	public boolean removeVerifiedUserCareer(long uid) {
		if(uid < 0){
			return false;
		}
		boolean result = false;
		int reTry = 3;
		while(!result && reTry > 0){
			result = userVerifiedRedis.removeVerifiedUserCareer(uid);
			reTry--;
		}
		return result;
	}

	@Override
	public List<String> getVerifiedUsersCareer(long[] uids) {
		return userVerifiedRedis.getVerifiedUsersCareer(uids);
	}

	/** 最近修改昵称记录的key后缀，记录在修改昵称的限制期内保留 */
	private static final String NICK_CHANGE_SUFFIX = ".nkc";
	/** 修改昵称的限制期：30天 */
	private static final int NICK_CHANGE_PERIOD_SECONDS = 30 * 24 * 3600;

	@Override
	public void updateNickChangeInfo(long uid) {
		String key = uid + NICK_CHANGE_SUFFIX;
		// Stores the current time in milliseconds under uid plus ".nkc", then sets a 30-day expiry
		// (2,592,000 seconds) in a separate call.
		userVerifiedRedis.getServer().set(key, System.currentTimeMillis());
		userVerifiedRedis.getServer().expire(key, NICK_CHANGE_PERIOD_SECONDS);
	}

	/**
	 * 限制打开时，限制期内修改过昵称的用户不能再修改
	 * @return 1 能修改，0 不能修改
	 */
	@Override
	public int checkNickChangedOpen(long uid, boolean openStatus) {
		if (!openStatus) {
			return 1;
		}
		// Only the key's existence matters; a record from updateNickChangeInfo blocks further
		// changes until it expires.
		return userVerifiedRedis.getServer().exists(uid + NICK_CHANGE_SUFFIX) ? 0 : 1;
	}
}
