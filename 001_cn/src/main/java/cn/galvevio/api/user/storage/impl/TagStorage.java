/*
 * Caches tag records and users' authority tags in front of TagDao, using the inherited
 * cacheStorage as a read-through cache. Tags are cached under two keys, by id and by content.
 * Recommended tags are reloaded on a background thread while callers get a fallback copy. A user's
 * authority tags are cached as a name-to-score map that writes patch in place with
 * compare-and-set, falling back to deleting the key. Methods with the "New" suffix delegate to a
 * Redis-backed store, and the authority-tag blacklists are cached per type.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.TagDao;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserAuthTag;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.storage.redis.UserAuthTagRedisStorage;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserExecutorHelper;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class TagStorage extends BaseCacheAble {

	/**
	 * 1000*60*30 = 1,800,000 ms. It is wrapped in a Date for cache calls that take a Date expiry,
	 * and only updateAuthTagMC uses it.
	 */
	public static final long CACHE_EXPDATE_30M  = 1000*60*30;
	public static final Date CACHE_EXPDATE_30M_DATE  = new Date(CACHE_EXPDATE_30M);
	
	/**
	 * Source of truth for every cache miss, and the target of all authority-tag and blacklist
	 * writes.
	 */
	private TagDao tagDao;
	/**
	 * Backs only the "New" methods and holds its own data, apart from the ".uat" entries in
	 * cacheStorage.
	 */
	private UserAuthTagRedisStorage userAuthTagRedisStorage;
	
	
	public void setUserAuthTagRedisStorage(
			UserAuthTagRedisStorage userAuthTagRedisStorage) {
		this.userAuthTagRedisStorage = userAuthTagRedisStorage;
	}
	
	public void setTagDao(TagDao tagDao) {
		this.tagDao = tagDao;
	}
	
	/**
	 * 根据标签ID获取标签信息
	 * 
	 * @param tagId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Tag getById(long tagId) {
		long start = System.currentTimeMillis();
		String key = toKeyById(tagId);
		Tag tag = (Tag)cacheStorage.get(key);
		if (tag == null) {
			if (!ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(getClass().getName() + " : get tagid " + tagId + " value is " + "null");
			}
			tag = getDataFromDb(tagId);
			if (tag != null) {
				cacheStorage.add(key, tag);
			}
		}
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".get() , cost time=", 256);
		return tag;
	}
	
	/**
	 * 根据标签名称获取标签信息
	 * 
	 * @param content
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Tag getByContent(String content) {
		long start = System.currentTimeMillis();
		String key = toKeyByContent(content);
		Tag tag = (Tag)cacheStorage.get(key);
		if (tag == null) {
			if (!ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(getClass().getName() + " : get content " + content + " value is " + "null");
			}
			tag = tagDao.getTagByContent(content);
			if (tag != null) {
				cacheStorage.add(key, tag);
			}
		}
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".get() , cost time=", 256);
		return tag;
	}
	
	/**
	 * 根据TagId获取多个标签信息
	 * 
	 * @param ids
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, Tag> getMultiByIds(long[] ids) {
		if (ids == null || ids.length == 0) {
			return null;
		}
		
		long start = System.currentTimeMillis();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = toKeyById(ids[i]);
		}
		Map<String, Object> cache = cacheStorage.getMulti(keys);
		
		long[] noCacheIds = null;
		// noCacheIds stays null when every key was found, which skips the DAO call below.
		if (cache.size() != ids.length) {
			noCacheIds = new long[ids.length - cache.size()];
		}		
		Map<Long, Tag> result = new HashMap<Long, Tag>();
		Tag value = null;
		int j = 0;
		for (int i = 0; i < ids.length; i++) {
			value = (Tag)cache.get(keys[i]);
			if (value == null) {
				noCacheIds[j++] = ids[i];
			} else {
				result.put(ids[i], value);
			}			
		}
		
		if (noCacheIds != null) {
			Map<Long, Tag> tagsFromDb = tagDao.getTagMulti(noCacheIds);
			for(Long id: tagsFromDb.keySet()){
				Tag tag = tagsFromDb.get(id);
				if(tag!=null){
					// Uses set, so these entries overwrite whatever the cache holds, unlike the
					// add used by getById.
					cacheStorage.set(toKeyById(id), tag);
					result.put(id, tag);
				}
			}
		}
		
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".getMulti() , cost time=", 256);
		return result;
	}
	
	/**
	 * 根据Tag ID从缓存中删除标签信息
	 * 
	 * @param tagId
	 * @return
	 */
	public boolean deleteById(int tagId) {
		String key = toKeyById(tagId);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.delete(key);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".delete() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("TagStorage delete fail, [key]=[" + key + "]", e);
			return false;
		}
	}
	
	/**
	 * 添加Tag信息到缓存
	 * 
	 * @param tag
	 * @return
	 */
	public boolean addById(Tag tag) {
		String key = toKeyById(tag.getId());
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.set(key, tag);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".add() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("TagStorage add fail, [key]=[" + key + "]", e);
			return false;
		}
	}
	
	/**
	 * 添加Tag信息到缓存
	 * 
	 * @param tag
	 * @return
	 */
	public boolean addByContent(Tag tag) {
		String key = toKeyByContent(tag.getContent());
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.set(key, tag);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".addByContent() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("TagStorage addByContent fail, [key]=[" + key + "]", e);
			return false;
		}
	}
	
	/**
	 * 获取推荐标签
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Tag> getRmdTag() {
		
		long start = System.currentTimeMillis();
		
		String cacheKey = "rmdtag";
		
		List<Tag> rmdTags = (List<Tag>) cacheStorage.get(cacheKey);
		
		if (CollectionUtils.isEmpty(rmdTags)) {
			UserExecutorHelper.execute(new Runnable() {
				public void run() {
					// A "rmdtag.reading" marker key stops a second reload from being queued while
					// one is already running.
					if(cacheStorage.get("rmdtag.reading")!=null){
						return;
					}
					cacheStorage.set("rmdtag.reading", "true");
					try {
						List<Tag> dbRmdTags = tagDao.getRmdTag();
						
						ApiLogger.debug("got rmdTag list from dao");
						
						if (dbRmdTags != null) {
							
							// The primary key expires on the inherited 10-minute date. The
							// fallback copy gets no expiry argument and is written only when
							// absent, so later reloads do not refresh it.
							cacheStorage.set(cacheKey, dbRmdTags, CACHE_EXPDATE_10M_DATE);
							if (cacheStorage.get("0." + cacheKey) == null) {
								cacheStorage.set("0." + cacheKey, dbRmdTags);
							}
							
						}
						return;
					} catch (Throwable t) {
						ApiLogger.warn("getRmdTag from Dao error: ",t);
						return;
					}finally{
						// Runs after both the success and the failure paths, so a failed load
						// still clears the marker and a later call can retry.
						cacheStorage.delete("rmdtag.reading");
					}
					
					
				}
			});
			// 后台线程处理, 直接返回老数据
			rmdTags = (List<Tag>) cacheStorage.get("0.rmdtag");
		}
		
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".getRmd() , cost time=", 256);
		return rmdTags;
	}
	
	/**
	 * 为用户添加指定权威标签
	 * @param uid
	 * @param tname
	 * @param score
	 * @param ratio 权重
	 */
	public boolean addUserAuthTag(long uid, String tname, float score, String ratio) {
		Map<String, Float> userAuthTagMap = tagDao.getUserAuthTag(uid);
		boolean resultdb;
		if(userAuthTagMap.containsKey(tname)){
			if(userAuthTagMap.get(tname).equals(score)){
				return true;
			}
			if(tname.equals("名人")||tname.equals("媒体")||tname.equals("企业")) {
				if (score > userAuthTagMap.get(tname)) {
					resultdb = tagDao.updateUserAuthTag(uid, tname, score, ratio);
					if(resultdb){
						updateAuthTagMC(uid, tname, score, true);
					}
					return resultdb;
				} else {
					return true;
				}
			}
			resultdb = tagDao.updateUserAuthTag(uid, tname, score, ratio);
			if(resultdb){
				updateAuthTagMC(uid, tname, score, true);
			}
			return resultdb;
			
		}
		resultdb = tagDao.addUserAuthTag(uid, tname, score, ratio);
		if(resultdb){
			updateAuthTagMC(uid, tname, score, true);
		}
		return resultdb;
	}
	
	/**
	 * 获取用户的权威标签
	 * @param uid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Float> getUserAuthTag(long uid) {
		String key = UserConstants.getCacheKey(uid,".uat");
		Map<String, Float> userAuthTag = (Map<String, Float>) cacheStorage.get(key);
		if(userAuthTag==null){
			userAuthTag = tagDao.getUserAuthTag(uid);
			if(userAuthTag!=null && !userAuthTag.isEmpty()){
				cacheStorage.set(key, userAuthTag);
			}
		}
		return userAuthTag;
	}
	
	/**
	 * 删除用户的权威标签
	 * @param uid
	 * @return
	 */
	public boolean deleteUserAuthTag(long uid) {
		String key = UserConstants.getCacheKey(uid,".uat");
		boolean result =tagDao.deleteUserAuthTag(uid);
		if(result){
			cacheStorage.delete(key);
		}
		return result;
	}
	
	/**
	 * 删除用户的权威标签
	 * @param uid
	 * @return
	 */
	public boolean deleteUserAuthTag(long uid, String tname) {
		boolean result = tagDao.deleteUserAuthTag(uid, tname);
		if (result) {
			updateAuthTagMC(uid, tname, 0f, false);
		}
		return result;
	}
	
	/**
	 * Makes up to 3 compare-and-set attempts: read the value with its CAS token, put or remove
	 * tname, and write back with the 30-minute expiry. A cache miss exits with updated still true
	 * and writes nothing. If all attempts lose a race, the key is deleted so the next
	 * getUserAuthTag reloads from the DAO.
	 */
	private void updateAuthTagMC(long uid, String tname, float score, boolean isAdd) {
		String key = UserConstants.getCacheKey(uid,".uat");
		boolean updated = true;
		int tryTime = 0;
		do {
			CasValue<Map<String, Float>> casValue = cacheStorage.getCas(key);
			if (casValue == null || casValue.getValue() == null) {
				break;
			}
			Map<String, Float> userAuthTag = casValue.getValue();
			if (isAdd) {
				userAuthTag.put(tname, score);
			} else {
				userAuthTag.remove(tname);
			}
			casValue.setValue(userAuthTag);
			updated = cacheStorage.cas(key, casValue, CACHE_EXPDATE_30M_DATE);
		} while (!updated && ++tryTime < 3);

		if (!updated) {
			ApiLogger.warn(String.format("update authtag mc failed, delete key. uid=%d", uid));
			cacheStorage.delete(key);
		}
	}
	
	public Set<UserAuthTag>  getUserAuthTagNew(long uid){
		return userAuthTagRedisStorage.getUserAuthTags(uid);
	}

	public Map<String, UserAuthTag> checkUserAuthTags(long uid,String[] tnames){
		return userAuthTagRedisStorage.checkUserAuthTags(uid,tnames);
	}
	
	public boolean addUserAuthTagNew(UserAuthTag newAuthTag){
		return userAuthTagRedisStorage.addUserAuthTag(newAuthTag);
	}
	
	public boolean deleteUserAuthTagNew(long uid){
		return userAuthTagRedisStorage.deleteUserAuthTag(uid);
	}
	public boolean deleteUserAuthTagNew(long uid,String tname){
		return userAuthTagRedisStorage.deleteUserAuthTag(uid,tname);
	}
	
	/**
	 * 获取用户权威标签黑名单
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getUserAuthTagBlackList(int type){
		String key = "uatblist";
		if(type==1){
			key = "uatgblist";
		}
		Set<String> result = (Set<String>) cacheStorage.get(key);
		if(result!=null){
			return result;
		}
		result =  tagDao.getUserAuthTagBlackList(type);
		cacheStorage.set(key, result);
		return result;
	}
	
	/**
	 * 将权威标签加入黑名单
	 * @param tname
	 * @return
	 */
	public boolean addBlackAuthTag(String tname, int type){
		String key = "uatblist";
		if(type==1){
			key = "uatgblist";
		}
		boolean result =tagDao.addBlackAuthTag(tname, type);
		if(result){
			cacheStorage.delete(key);
		}
		return result;
	}
	
	/**
	 * 将权威标签移除黑名单
	 * @param tname
	 * @return
	 */
	public boolean deleteBlackAuthTag(String tname){
		boolean result = tagDao.deleteBlackAuthTag(tname);
		if(result){
			cacheStorage.delete("uatblist");
			cacheStorage.delete("uatgblist");
		}
		return result;
	}

	/**
	 * Id key suffix ".ut". The same Tag can also live under the ".utc" content key, and the two
	 * entries are written and removed independently.
	 */
	private String toKeyById(long id) {
		return UserConstants.getCacheKey(id,".ut");
	}
	
	private String toKeyByContent(String content) {
		return UserConstants.getCacheKey(content,".utc");
	}
	private Tag getDataFromDb(long tagId) {
		return tagDao.getTagById(tagId);
	}

	
	public static void main(String[] args) {
		Map<String, Float> userAuthTag = null;
		System.out.println(userAuthTag);
	}
}
