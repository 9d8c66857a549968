/*
 * Caches user lookups in memcached and falls back to the DAOs on a miss. The lookups map screen
 * names, personal domains and wei numbers to uids, and map uids to wei number, type, level,
 * filter, privacy, extension settings, tag ids, ulevels, blocked words, member info, top status
 * and online status. Single-key getters read one key from mcMappingTemplate and write the DAO
 * result back only when there is one. Multi-key getters all go through getMulti, which multi-gets
 * the cache, asks getMultiFromDb for the rest by MappingType, and back-fills the cache. The
 * set*Mapping methods write or delete one cache key and never touch the database; updateUserTags
 * writes through UserDao first. Keys are built by UserConstants.getCacheKey from a value plus a
 * suffix that must match MappingType.getKeySuffix.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserDao;
import cn.galvevio.api.user.dao.UserMappingDao;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserTopStatus;
import cn.galvevio.api.user.storage.BaseStorage;
import cn.galvevio.api.user.util.CommonUtil;

import com.weibo.api.commons.memcache.MemCacheTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserMappingStorage extends BaseStorage<String> {

	/**
	 * Used only by updateUserTags to persist the tag list; none of the getters read through it.
	 */
	private UserDao userDao;
    /**
     * Source for every cache miss; the getters check it for null and then skip the database step,
     * while getMultiFromDb and MappingType.compareValue call it directly.
     */
    private UserMappingDao userMappingDao;
    
    /**
     * Read only by getOnlineStatusByUids, keyed by the bare uid, with no database behind it.
     */
    protected MemCacheTemplate<String> onlineStatusCache;
    /**
     * Holds every mapping key and is also reached by MappingType.compareValue and clearValue
     * through their ums argument. Reads check it for null, but write-backs and setters call it
     * directly, so it must be set before any miss is back-filled or any setter runs.
     */
    private MemCacheTemplate<String> mcMappingTemplate;
    
	public MemCacheTemplate<String> getMcMappingTemplate() {
		return mcMappingTemplate;
	}


	public void setMcMappingTemplate(MemCacheTemplate<String> mcMappingTemplate) {
		this.mcMappingTemplate = mcMappingTemplate;
	}


	/**
     * 根据昵称返回用户uid
     * @param screenName
     * @return
     */
    public long getUidByName(String screenName){
    	// Returns 0 both for a blank name and for a name with no mapping, so callers cannot tell
    	// the two apart.
    	long rst = 0L;
    	if(StringUtils.isBlank(screenName)) {
        	return rst;
        }
    	// The key is the name plus the nick-to-uid suffix, the same suffix MappingType.NICK_UID
    	// reports and setNickUidMapping writes.
    	String cacheKey = UserConstants.getCacheKey(screenName,".mn2u");
    	long start = System.currentTimeMillis();
    	String uidStr = null;
		if(mcMappingTemplate!=null) {
			uidStr = mcMappingTemplate.get(cacheKey);
		}
  		// A cached value is used as is; NumberUtils.toLong turns a non-numeric entry, such as the
  		// " " placeholder getMulti stores, into 0 instead of throwing.
  		if(uidStr != null) {
  			rst = NumberUtils.toLong(uidStr);
  		}else {
  			if(userMappingDao != null) {
  				uidStr = userMappingDao.getUidByName(screenName);
  				rst = NumberUtils.toLong(uidStr);
  				// Only a non-zero uid is written back, with no expiry argument, so an unknown name
  				// goes to the database again on every call.
  				if(rst!=0L) {
  					mcMappingTemplate.set(cacheKey, uidStr);
  	  			}
  			}
  		}
		CommonUtil.printTimeLog(start, 500, "UserMappingStorage.getUidsByName , cost time=", 256);
    	return rst;
    }
    
    /**
     * 根据多个用户昵称获取对应的uid，返回Map，key是昵称，value是uid值
     * @param screenNames
     * @return
     */
    public Map<String, Long> getUidsByNames(String[] screenNames){
    	// Empty or null input returns the shared immutable empty map, so callers must not add to
    	// the result.
    	if(ArrayUtils.isEmpty(screenNames)) {
    		return Collections.emptyMap();
    	}
    	// Keys are built in one batch here but rebuilt one by one in the loop, so getCacheMultiKey
    	// and getCacheKey must produce identical strings for the lookups to match.
    	String[] multiKeys = UserConstants.getCacheMultiKey(screenNames,".mn2u");
    	Map<String, Long> rstmap = new HashMap<String, Long>();
    	// getMulti returns cache hits and database results merged and keyed by cache key; names
    	// found in neither source are simply absent.
    	Map<String, String> values = getMulti(multiKeys,MappingType.NICK_UID,"getUidsByNames");
    	String uidStr;
    	Long uid;
  		for(String scnName:screenNames){
  			uidStr = values.get(UserConstants.getCacheKey(scnName,".mn2u"));
  			// Blank values, including the " " placeholder, leave the name out. Duplicate names
  			// collapse into one map entry, and a blank name that still found a value maps to 0.
  			if(StringUtils.isNotBlank(uidStr)){
  				uid = StringUtils.isBlank(scnName)?0L:NumberUtils.toLong(uidStr);
  				rstmap.put(scnName, uid);
  			}
  		}
    	return rstmap;
    }
    
    /**
     * 设置新的"用户昵称"--"用户ID" 的映射关系
     * @param nick_new
     * @param nick_old
     * @param uid
     */
    public void setNickUidMapping(String nick_new,String nick_old,long uid){
    	// The old nick is converted to simplified characters and lower case before its key is
    	// removed, the same form the new nick is written in; a null old nick becomes "".
    	String oldunick = nick_old==null?"":SimTraConvertUtil.conver(nick_old, SimTraConvertUtil.TargetType.simplify).toLowerCase();
    	delete(UserConstants.getCacheKey(oldunick,".mn2u"));
    	
    	String unick = nick_new == null?"":SimTraConvertUtil.conver(nick_new, SimTraConvertUtil.TargetType.simplify).toLowerCase();
    	// An empty new nick only clears the key built from "" and writes no mapping.
    	if("".equals(unick)){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(unick,".mn2u"));
    	} else {
    		// The old key is already gone at this point, so the previous nick stops resolving to
    		// this uid from the cache while the new one is stored with the BaseStorage expiry
    		// constant.
    		mcMappingTemplate.set(UserConstants.getCacheKey(unick,".mn2u"), String.valueOf(uid),BaseStorage.CACHE_EXPDATE_5M_DATE);
    	}
    }
    
    /**
     * 根据个性域名返回用户uid
     * @param domain
     * @return
     */
    public long getUidByDomain(String domain){
    	// Same cache-then-DAO flow as getUidByName on the domain-to-uid key: 0 for blank or
    	// unknown domains, and only non-zero results are cached.
    	long rst = 0L;
    	if(StringUtils.isBlank(domain)){
        	return rst;
        }
    	String cacheKey = UserConstants.getCacheKey(domain,".sd2u");
    	long start = System.currentTimeMillis();
    	String uidStr = null;
		if(mcMappingTemplate != null) {
			uidStr = mcMappingTemplate.get(cacheKey);
		}
  		if(uidStr != null) {
  			rst = NumberUtils.toLong(uidStr);
  		}else {
  			if(userMappingDao != null) {
  				uidStr = userMappingDao.getUidByDomain(domain);
  				rst = NumberUtils.toLong(uidStr);
  				if(rst!=0L) {
  					mcMappingTemplate.set(cacheKey, uidStr);
  	  			}
  			}
  		}
  		CommonUtil.printTimeLog(start, 500, "UserMappingStorage.getUidByDomain , cost time=", 256);
    	return rst;
    }
    
    /**
     * 根据多个个性域名获取对应的uid，返回Map，key是个性域名，value是uid值
     * @param domains
     * @return
     */
    public Map<String, Long> getUidsByDomains(String[] domains){
    	if(ArrayUtils.isEmpty(domains)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(domains,".sd2u");
    	Map<String, Long> rstmap = new HashMap<String, Long>();
    	// Works like getUidsByNames with the domain suffix, with the same handling of blank
    	// values, blank domains and duplicates.
    	Map<String, String> values = getMulti(multiKeys,MappingType.DOMAIN_UID,"getUidsByDomains"); 	
    	String uidStr;
    	Long uid;
  		for(String domain:domains){
  			uidStr = values.get(UserConstants.getCacheKey(domain,".sd2u"));
  			if(StringUtils.isNotBlank(uidStr)){
  				uid = StringUtils.isBlank(domain)?0L:NumberUtils.toLong(uidStr);
  				rstmap.put(domain, uid);
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户个性域名"--"用户ID" 的映射关系
     * @param domain_new
     * @param domain_old
     * @param uid
     */
    public void setDomainUidMapping(String domain_new,String domain_old,long uid){
    	// Nulls become "" so toLowerCase cannot fail; both domains are lower-cased but, unlike
    	// nicks, not converted to simplified characters.
    	domain_old = domain_old==null?"":domain_old;
    	domain_new = domain_new==null?"":domain_new;
    	delete(UserConstants.getCacheKey(domain_old.toLowerCase(),".sd2u"));	
  	
    	// An empty new domain deletes the key built from "" instead of writing a mapping.
    	if("".equals(domain_new)){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(domain_new.toLowerCase(),".sd2u"));
    	} else {
    		mcMappingTemplate.set(UserConstants.getCacheKey(domain_new.toLowerCase(),".sd2u"), String.valueOf(uid),BaseStorage.CACHE_EXPDATE_5M_DATE);
    	}
    }
    
    /**
     * 根据微号返回用户uid
     * @param weiNum
     * @return
     */
    public long getUidByWeinum(String weiNum){
    	// Same flow as getUidByName on the wei-number-to-uid key: 0 for blank or unknown input,
    	// and only non-zero results are cached.
    	long rst = 0L;
    	if(StringUtils.isBlank(weiNum)) {
        	return rst;
        }
    	String cacheKey = UserConstants.getCacheKey(weiNum,".sw2u");
    	long start = System.currentTimeMillis();
    	String uidStr = null;
		if(mcMappingTemplate!=null) {
			uidStr = mcMappingTemplate.get(cacheKey);
		}
  		if(uidStr != null) {
  			rst = NumberUtils.toLong(uidStr);
  		}else {
  			if(userMappingDao!=null) {
  				uidStr = userMappingDao.getUidByWeinum(weiNum);
  				rst = NumberUtils.toLong(uidStr);
  				if(rst!=0L) {
  					mcMappingTemplate.set(cacheKey, uidStr);
  	  			}
  			}
  		}
  		CommonUtil.printTimeLog(start, 500, "UserMappingStorage.getUidByWeinum , cost time=", 256);
    	return rst;
    }
    
    /**
     * 根据多个微号获取对应的uid，返回Map，key是微号，value是uid值
     * @param weinums
     * @return
     */
    public Map<String, Long> getUidsByWeinums(String[] weinums){
    	if(ArrayUtils.isEmpty(weinums)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(weinums,".sw2u");
    	Map<String, Long> rstmap = new HashMap<String, Long>();
    	// Same merge and filtering as getUidsByNames, using the wei-number suffix.
    	Map<String, String> values = getMulti(multiKeys,MappingType.WEINUM_UID,"getUidsByWeinums");

  		String uidStr;
  		Long uid;
  		for(String weinum:weinums){
  			uidStr = values.get(UserConstants.getCacheKey(weinum,".sw2u"));
  			if(StringUtils.isNotBlank(uidStr)){
  				uid = StringUtils.isBlank(weinum)?0L:NumberUtils.toLong(uidStr);
  				rstmap.put(weinum, uid);
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户微号"--"用户ID" 的映射关系
     * @param weihao_new
     * @param weihao_old
     * @param uid
     */
    public void setWeihaoUidMapping(String weihao_new,String weihao_old,long uid){
    	// Only the old wei number is lower-cased before its key is deleted; the new one is used as
    	// given for both the delete and the set.
    	weihao_old = weihao_old==null?"":weihao_old;
    	weihao_new = weihao_new==null?"":weihao_new;
    	delete(UserConstants.getCacheKey(weihao_old.toLowerCase(),".sw2u"));
    	
    	if("".equals(weihao_new)){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(weihao_new,".sw2u"));
    	} else {
    		mcMappingTemplate.set(UserConstants.getCacheKey(weihao_new,".sw2u"), String.valueOf(uid),BaseStorage.CACHE_EXPDATE_5M_DATE);
    	} 	
    }
    
    /**
     * 根据用户ID返回用户微号
     * @param uid
     * @return
     */
    public String getUserWeiNum(long uid){
    	// Reverse lookup: any non-null DAO answer, even an empty string, is cached without an
    	// expiry argument, and null comes back when neither source has a value.
    	String weinum = null;
    	String cacheKey = UserConstants.getCacheKey(uid,".suw");
    	long start = System.currentTimeMillis();
    	if (mcMappingTemplate != null) {
    		weinum = mcMappingTemplate.get(cacheKey);
		}
    	if(weinum == null && userMappingDao != null) {
    		weinum = userMappingDao.getWeinum(uid);
    		if(weinum != null) {
    			mcMappingTemplate.set(cacheKey, weinum);
        	}
    	}
    	CommonUtil.printTimeLog(start, 500, "UserMappingStorage.getUidByWeinum , cost time=", 256);
    	return weinum;
    }
    
    /**
     * 设置新的"用户ID"--"用户微号" 的映射关系
     * @param uid
     * @param weihao
     */
    public void setUidWeihaoMapping(long uid,String weihao){
    	// A null wei number clears the key, so the next getUserWeiNum call falls back to the DAO.
    	if(weihao == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".suw"));
    		return;
    	}
    	
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".suw"), weihao,BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取多个用户等级
     * @param uids
     * @return
     */
    public Map<Long, Integer> getUserTypes(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sut");
    	Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_TYPE,"getUserTypes");

  		String typeStr;
  		for(long uid:uids){
  			typeStr = values.get(UserConstants.getCacheKey(uid,".sut"));
  			// Uids missing from both sources are absent. A value that does not parse as an int,
  			// such as the " " placeholder, becomes 1 through NumberUtils.toInt's default.
  			if(typeStr != null){
  				rstmap.put(uid, NumberUtils.toInt(typeStr,1));
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的用户等级
     * @param uid
     * @param type
     */
    public void setUidTypeMapping(long uid,Integer type){
    	// null clears the key; any other value is stored as its decimal string, which getUserTypes
    	// parses back.
    	if(null == type){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sut"));
    		return;
    	}
    	
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sut"), String.valueOf(type),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取多个用户级别（荣誉）信息
     * @param uids
     * @return
     */
    public Map<Long, Integer> getUserLevels(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sul");
    	Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_LEVEL,"getUserLevels");

  		String levelStr;
  		for(long uid:uids){
  			levelStr = values.get(UserConstants.getCacheKey(uid,".sul"));
  			if(levelStr != null){
  				// Same rules as getUserTypes: absent when unknown, 1 when the stored text is not
  				// an int.
  				rstmap.put(uid, NumberUtils.toInt(levelStr,1));
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户ID"--"用户敏感词" 的映射关系
     * @param uid
     * @param mblockword
     */
    public void setUserMblockWordsMapping(long uid,String mblockword){
    	// A null word list clears the key; getUsersMblockWords drops blank values, so an empty
    	// string written here reads back as absent.
    	if(mblockword == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".mbw"));
    		return;
    	}
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".mbw"), String.valueOf(mblockword),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 设置新的"用户ID"--"用户会员信息" 的映射关系
     * @param uid
     * @param mbInfo
     */
    public void setUserMemberInfo(long uid,String mbInfo){
    	// Stored as the raw string; getUsersMemberInfo turns it into a UserTypeRank on read.
    	if(mbInfo == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".mbi"));
    		return;
    	}
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".mbi"), mbInfo,BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取多个用户的敏感词
     * @param uids
     * @return
     */
    public Map<Long, String> getUsersMblockWords(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".mbw");
    	Map<Long, String> rstmap = new HashMap<Long, String>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_MBLOCKWORDS,"getUsersMblockWords");

  		String mblockword;
  		for(long uid:uids){
  			mblockword = values.get(UserConstants.getCacheKey(uid,".mbw"));
  			// Only non-blank entries are returned, so the " " placeholder and empty strings drop
  			// out.
  			if(StringUtils.isNotBlank(mblockword)){
  				rstmap.put(uid, mblockword);
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 获取多个用户的会员信息
     * @param uids
     * @return
     */
    public Map<Long, UserTypeRank> getUsersMemberInfo(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".mbi");
    	Map<Long, UserTypeRank> rstmap = new HashMap<Long, UserTypeRank>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_MBINFO,"getUsersMemberInfo");

  		String mbinfo;
  		for(long uid:uids){
  			mbinfo = values.get(UserConstants.getCacheKey(uid,".mbi"));
  			// Any non-null value, even the " " placeholder, produces a UserTypeRank built from the
  			// uid and the raw string.
  			if(mbinfo != null){
  				rstmap.put(uid, new UserTypeRank(uid, mbinfo));
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户级别"
     * @param uid
     * @param level
     */
    public void setUidLevelMapping(long uid,Integer level){
    	if(level == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sul"));
    		return;
    	}
    	
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sul"), String.valueOf(level),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 设置新的 "用户ID"---"用户等级" 的映射关系
     * @param uid
     * @param ulevel
     */
    public void setUserULevelMapping(long uid,Long ulevel){
    	// Written under the suffix getUserULevels reads, as the decimal string of the Long.
    	if(ulevel == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sulvs"));
    		return;
    	}
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sulvs"), String.valueOf(ulevel),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }

    /**
     * 获取多个用户等级（旧用户等级模型）
     * @param uids
     * @return
     */
    public Map<Long, Long> getUserFilters(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".suf");
    	Map<Long, Long> rstmap = new HashMap<Long, Long>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_FILTER,"getUserFilters");

  		String filterStr;
  		for(long uid:uids){
  			filterStr = values.get(UserConstants.getCacheKey(uid,".suf"));
  			if(filterStr != null){
  				// Text that is not a number becomes 0 via NumberUtils.toLong, unlike getUserTypes,
  				// which defaults to 1.
  				rstmap.put(uid, NumberUtils.toLong(filterStr));
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户ID"--"用户等级（旧用户等级模式）" 的映射关系
     * @param uid
     * @param filter
     */
    public void setUidFilterMapping(long uid,Long filter){
    	if(filter == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".suf"));
    		return;
    	}
    	
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".suf"), String.valueOf(filter),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取用户的扩展设置信息
     * @param uids
     * @return
     */
    public Map<Long, String> getUserExtSettings(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sues");
    	Map<Long, String> rstmap = new HashMap<Long, String>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_SETTINGS,"getUserExtSettings");
    	
  		String settings;
  		for(long uid:uids){
  			settings = values.get(UserConstants.getCacheKey(uid,".sues"));
  			// Blank settings are left out, so an empty setting looks the same as an unknown uid.
  			if(StringUtils.isNotBlank(settings)){
  				rstmap.put(uid, settings);
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的 "用户ID"---"用户扩展设置" 的映射关系
     * @param uid
     * @param settings
     */
    public void setUidExtSettingMapping(long uid,String settings){
    	if(settings == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sues"));
    		return;
    	}
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sues"), settings,BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取用户隐私设置
     * @param uids
     * @return
     */
    public Map<Long, Long> getUserPrivacys(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sup");
    	Map<Long, Long> rstmap = new HashMap<Long, Long>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_PRIVACY,"getUserPrivacys");

  		String privacyStr;
  		for(long uid:uids){
  			privacyStr = values.get(UserConstants.getCacheKey(uid,".sup"));
  			if(privacyStr != null){
  				// Like getUserFilters: absent when unknown, 0 when the stored text is not a
  				// number.
  				rstmap.put(uid, NumberUtils.toLong(privacyStr));
  			}
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的"用户ID"--"用户隐私设置" 的映射关系
     * @param uid
     * @param privacy
     */
    public void setUidPrivacyMapping(long uid,Long privacy){
    	if(privacy == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sup"));
    		return;
    	}
    	
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sup"), String.valueOf(privacy),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 获取用户标签ID
     * @param uids
     * @return
     */
    public Map<Long, long[]> getUserTagIds(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sutid");
    	Map<Long, long[]> rstmap = new HashMap<Long, long[]>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_TAGIDS,"getUserTagIds");
  		
  		String idsStr;
  		for(long uid:uids){
  			idsStr = values.get(UserConstants.getCacheKey(uid,".sutid"));
  			// Blank entries, including " ", produce no map entry for that uid.
  			if(StringUtils.isBlank(idsStr)){
  				continue;
  			}
  			// The value is a comma-separated id list. NULL tokens are skipped without shrinking
  			// the array, so "5,NULL,7" gives a length-3 array holding 5 and 7, with the last slot
  			// left 0.
  			String[] idsStrArr = idsStr.split(",");
  			long[] tagids =new long[idsStrArr.length];
  			int i = 0;
  			for(String idStr:idsStrArr){
  				if(!"NULL".equals(idStr)){
  					tagids[i++] = NumberUtils.toLong(idStr);
  				}
  			}
  			rstmap.put(uid, tagids);
  		}
  		
    	return rstmap;
    }
    
    /**
     * 设置新的用户标签
     * @param tags
     * @param uid
     * @return
     */
    public boolean updateUserTags(List<Tag> tags,long uid){
		// Joins the ids of the non-null tags with commas, so ids 3 and 9 give "3,9", and an empty
		// list gives "". tags itself must not be null because size() is called on it.
		boolean update = false;
    	StringBuilder sb = new StringBuilder();
		int i = 0;int tagSize = tags.size();
		for(Tag t : tags){
			if(t != null){
				sb.append(t.getId());
				// The separator test compares the count of appended ids with the full list size,
				// including null entries.
				if(++i<tagSize){
					sb.append(",");
				}
			}
		}
		
		Map<UserExtra.UserExtraField, String> extraMap = new HashMap<UserExtra.UserExtraField, String>();
    	extraMap.put(UserExtra.UserExtraField.tag, sb.toString());
		// Only the extra-field map carries data; the other arguments are passed as null.
		update = userDao.updateUserInfo(null,
				null,
				null,
				extraMap,
				null,
				uid);
		// The cache key is refreshed only when UserDao reports success, so a failed write leaves
		// the cached tag list as it was.
		if(update){
			setUidTagIdsMapping(uid,extraMap.get(UserExtra.UserExtraField.tag));
		}
    	return update;
    }
    
    /**
     * 更新用户标签ID的映射关系
     * @param uid
     * @param tagIds
     */
    public void setUidTagIdsMapping(long uid,String tagIds){
    	// null deletes the key; otherwise the string is stored in the same comma-separated form
    	// getUserTagIds splits.
    	if(tagIds == null){
    		mcMappingTemplate.delete(UserConstants.getCacheKey(uid,".sutid"));
    		return;
    	}
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".sutid"), tagIds,BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 根据用户ID数组获取在线状态Map，该Map key为用户ID，value为 在线状态值
     * @param uids
     * @return
     */
    public Map<Long, Integer> getOnlineStatusByUids(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	
    	Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
    	
    	// Keys use an empty suffix and results are looked up by the bare uid string, so this
    	// relies on getCacheKey adding nothing for "". Every requested uid gets an entry, and a
    	// missing key passes null to CommonUtil.parseOnlineState.
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,"");
    	Map<String,String> values = onlineStatusCache.getMulti(multiKeys);
    	String v;
  		for(long uid:uids){
  			v = values.get(uid+"");
  			rstmap.put(uid, CommonUtil.parseOnlineState(v));
  		}
  		
    	return rstmap;
    }
    
    /**
     * 获取多个用户等级
     * @param uids
     * @return
     */
    public Map<Long, Long> getUserULevels(long[] uids){
    	if(ArrayUtils.isEmpty(uids)) {
    		return Collections.emptyMap();
    	}
    	
    	String[] multiKeys = UserConstants.getCacheMultiKey(uids,".sulvs");
    	Map<Long, Long> rstmap = new HashMap<Long, Long>();
    	Map<String, String> values = getMulti(multiKeys,MappingType.UID_ULEVELS,"getUserULevels");
    	
  		String filterStr;
  		for(long uid:uids){
  			filterStr = values.get(UserConstants.getCacheKey(uid,".sulvs"));
  			// Same parsing as getUserFilters, on the ulevels suffix.
  			if(filterStr != null){
  				rstmap.put(uid, NumberUtils.toLong(filterStr));
  			}
  		}
  		
    	return rstmap;
    }
    
    public UserTopStatus getUserTopStatus(long uid){
    	UserTopStatus userTopStatus = null;
    	String cacheKey = UserConstants.getCacheKey(uid,".uts");
    	long start = System.currentTimeMillis();
    	if(mcMappingTemplate!=null) {
    		// toModel receives whatever the cache returned, null on a miss. A null result sends
    		// the call to the DAO, whose answer is cached in its toDbJson form with no expiry
    		// argument.
    		userTopStatus = UserTopStatus.toModel(uid,mcMappingTemplate.get(cacheKey));
    	}
  		if(userTopStatus==null && userMappingDao != null) {
  			userTopStatus = userMappingDao.getUserTopStatus(uid);
  	  		if(userTopStatus != null) {
  	  			mcMappingTemplate.set(cacheKey, userTopStatus.toDbJson());
  	  		}
  		}
    	CommonUtil.printTimeLog(start, 500, "UserMappingStorage.getUserTopStatus , cost time=", 256);
    	return userTopStatus;
    }
    
    public void setUserTopStatusMapping(String uid,String mid,String create_at){
    	// Builds the record from the given strings and writes it straight to the cache without the
    	// DAO. The key built from the uid string must match the one getUserTopStatus builds from
    	// the long uid.
    	UserTopStatus uts = new UserTopStatus(uid);
    	uts.setMid(mid);
    	uts.setCreate_at(create_at);
    	mcMappingTemplate.set(UserConstants.getCacheKey(uid,".uts"), uts.toDbJson(),BaseStorage.CACHE_EXPDATE_5M_DATE);
    }
    
    /**
     * 用户属性映射关系类型
     */
    public enum MappingType {
    	/** 昵称与uid的映射关系枚举值 */
    	NICK_UID{
    		// Each constant's suffix must equal the literal that the matching getter, setter and
    		// getMultiFromDb case use, or compareValue and clearValue touch a different key.
    		public String getKeySuffix(){
    			return ".mn2u";
    		}
    	},
    	/** 个性域名与uid的映射关系枚举值 */
    	DOMAIN_UID{
    		public String getKeySuffix(){
    			return ".sd2u";
    		}
    	},
    	/** 用户微号与uid的映射关系枚举值 */
    	WEINUM_UID{
    		public String getKeySuffix(){
    			return ".sw2u";
    		}
    	},
    	/** 用户的微号值 */
    	UID_WEINUM{
    		// UID_WEINUM has no case in getMultiFromDb, so a database read for this type yields
    		// null.
    		public String getKeySuffix(){
    			return ".suw";
    		}
    	},
    	/** 用户等级类型 */
    	UID_TYPE{
    		public String getKeySuffix(){
    			return ".sut";
    		}
    	},
    	/** 用户级别（荣誉级别） */
    	UID_LEVEL{
    		public String getKeySuffix(){
    			return ".sul";
    		}
    	},
    	/** 用户filter（用户等级，老版本） */
    	UID_FILTER{
    		public String getKeySuffix(){
    			return ".suf";
    		}
    	},
    	/** 用户隐私设置 */
    	UID_PRIVACY{
    		public String getKeySuffix(){
    			return ".sup";
    		}
    	},
    	/** 用户扩展设置 */
    	UID_SETTINGS{
    		public String getKeySuffix(){
    			return ".sues";
    		}
    	},
    	/** 用户标签ID */
    	UID_TAGIDS{
    		public String getKeySuffix(){
    			return ".sutid";
    		}
    	},
    	/** 用户 等级值 */
    	UID_ULEVELS{
    		public String getKeySuffix(){
    			return ".sulvs";
    		}
    	},
    	/** 用户 敏感词 */
    	UID_MBLOCKWORDS{
    		public String getKeySuffix(){
    			return ".mbw";
    		}
    	},
    	/** 用户 会员级别 */
		UID_MBINFO {
			public String getKeySuffix(){
    			return ".mbi";
    		}
		};
		
		/**
		 * 获取索引类型（枚举）值对一个的缓存key 后缀
		 * @return
		 */
		public abstract String getKeySuffix();
		
		/**
		 * 比较该映射关系值
		 * @param k 映射属性一的值
		 * @param ums 用户映射关系操作实例对象
		 * @return
		 */
		public Map<String, String> compareValue(String k,UserMappingStorage ums){
			// Reads the cache and the database for one key side by side and writes nothing back.
			// The LinkedHashMap keeps "mc" before "db", and either value is null when that source
			// has none.
			String rawKey = UserConstants.getCacheKey(k, this.getKeySuffix());
			String mcrst = ums.mcMappingTemplate.get(rawKey);
			String dbrst = null;
			// The single key goes through the batch DAO path as a one-element array, and the value
			// is read back by the same cache key.
			Map<String, String> map = ums.getMultiFromDb(new String[]{rawKey},this);
			if(map != null)
				dbrst = map.get(rawKey);
			Map<String, String> rst = new LinkedHashMap<String, String>();
			rst.put("mc", mcrst);
			rst.put("db", dbrst);
			return rst;
		}
		
		/**
		 * 清除该映射关系值（从缓存）
		 * @param k 映射属性一的值
		 * @param ums 用户映射关系操作实例对象
		 * @return
		 */
		public boolean clearValue(String k,UserMappingStorage ums){
			// Deletes only the cached value; when a DAO is configured, the next read through this
			// class refetches it.
			String rawKey = UserConstants.getCacheKey(k, this.getKeySuffix());
			return ums.mcMappingTemplate.delete(rawKey);
		}
		
		/**
		 * Keyed by name(), so getEnumByName is case-sensitive and returns null for unknown names.
		 */
		public static Map<String, MappingType> enumMapping = new HashMap<String, MappingType>();
    	/**
    	 * 根据枚举名称得到对应枚举值
    	 * @param name
    	 * @return
    	 */
		public static MappingType getEnumByName(String name){
			return enumMapping.get(name);
		}
		
		static{
			// Static initialisers run in textual order after the constants exist, so enumMapping
			// is already created when this loop fills it.
			for(MappingType mt : MappingType.values()){
				enumMapping.put(mt.name(), mt);
			}
		}
    }
    
    /**
     * 从数据库中批量获取用户映射属性关系值
     * @param leftKeyArr
     * @param type
     * @return
     */
    protected Map<String, String> getMultiFromDb(String[] leftKeyArr,MappingType type){
    	// Strips name-type keys back to raw values with getRawKeysFromMultiKeys and uid-type keys
    	// to ids with getIdsFromMultiKeys, passing the suffix along. getMulti reads the result by
    	// the original cache key, so the DAO maps must be keyed that way. A type with no case
    	// yields null.
    	Map<String, String> rstMap = null;
    	switch (type) {
    	case NICK_UID:
    		rstMap = userMappingDao.getUidsByNames(UserConstants.getRawKeysFromMultiKeys(leftKeyArr),".mn2u"); 
    		break;
    	case DOMAIN_UID:
    		rstMap = userMappingDao.getUidsByDomains(UserConstants.getRawKeysFromMultiKeys(leftKeyArr),".sd2u");
    		break;
    	case WEINUM_UID:
    		rstMap = userMappingDao.getUidsByWeinums(UserConstants.getRawKeysFromMultiKeys(leftKeyArr),".sw2u");
    		break;
    	case UID_TYPE:
    		rstMap = userMappingDao.getUserTypes(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sut");
    		break;
    	case UID_LEVEL:
    		rstMap = userMappingDao.getUserLevels(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sul");
    		break;
    	case UID_FILTER:
    		rstMap = userMappingDao.getUserFilters(UserConstants.getIdsFromMultiKeys(leftKeyArr),".suf");
    		break;
    	case UID_PRIVACY:
    		rstMap = userMappingDao.getUserPrivacys(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sup");
    		break;
    	case UID_SETTINGS:
    		rstMap = userMappingDao.getUserSettings(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sues");
    		break;
    	case UID_TAGIDS:
    		rstMap = userMappingDao.getUserTagIds(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sutid");
    		break;
    	case UID_ULEVELS:
    		rstMap = userMappingDao.getUsersULevels(UserConstants.getIdsFromMultiKeys(leftKeyArr),".sulvs");
    		break;
    	case UID_MBLOCKWORDS:
    		rstMap = userMappingDao.getUsersMblockWords(UserConstants.getIdsFromMultiKeys(leftKeyArr),".mbw");
    		break;
    	case UID_MBINFO:
    		rstMap = userMappingDao.getUserMemberInfo(UserConstants.getIdsFromMultiKeys(leftKeyArr),".mbi");
    		break;
		default:
			break;
		}
    	return rstMap;
    } 
    
    /**
     * 从缓存中批量获取用户属性映射关系值，并将未命中缓存的key从db中获取其关系值，最终返回所有命中值得结果
     * @param multiKeys
     * @param type
     * @param methodName
     * @return
     */
    private Map<String, String> getMulti(String[] multiKeys,MappingType type,String methodName){
    	// Copies cache hits into a fresh map so that a null multi-get result is tolerated, then
    	// fetches only the keys the cache did not return from the database and writes them back.
    	long start = System.currentTimeMillis();
    	Map<String,String> values = new HashMap<String,String>();
    	if(mcMappingTemplate != null){
    		Map<String,String> tempValues = mcMappingTemplate.getMulti(multiKeys);
        	if(tempValues != null)
        		values.putAll(tempValues);
        }
    	
    	long t1 = CommonUtil.printTimeLog(start, 500, "UserMappingStorage."+methodName+" multi-get , cost time=", 256);
    	
      	// The size test is only a quick filter. With duplicate keys such as ["a","a"] both cached,
      	// size 1 < length 2 still enters this block, but the set difference comes out empty and
      	// the next check stops any database call.
      	if(values.size()<multiKeys.length && userMappingDao != null){
  			Set<String> leftKeys = new HashSet<String>();
  			leftKeys.addAll(Arrays.asList(multiKeys));
  			leftKeys.removeAll(values.keySet());
  			
  			if(leftKeys.size() > 0){
  				String[] leftKeyArr = new String[leftKeys.size()];
  				leftKeys.toArray(leftKeyArr);
  				
  				//=====================================从数据库中获取相应的值=====================================
  				Map<String,String> tempValues = getMultiFromDb(leftKeyArr,type);
  				// getMultiFromDb can return null; then the misses stay absent and nothing is
  				// cached.
  				if(tempValues != null){
  					values.putAll(tempValues);
  					
  	  				for(String leftKey:leftKeyArr){
  	  					String uidstr = tempValues.get(leftKey);
  	  					if(uidstr != null){
  	  						// An empty database answer is cached as a single space, so a later
  	  						// cache read returns " " and the key counts as a hit instead of being
  	  						// fetched again. This call's result still holds the empty string, and
  	  						// the write carries no expiry argument.
  	  						uidstr = "".equals(uidstr) ? " " : uidstr;
  	  						mcMappingTemplate.set(leftKey,uidstr);
  	  					}
  	  				}
  				}
  				
  				CommonUtil.printTimeLog(t1, 1000, "UserMappingStorage."+methodName+" daoGetMulti , cost time=", 256);
  			}
      	}
      	
      	return values;
    }
    
	/**
	 * Removes from mcMappingTemplate, so the old-value deletes in setNickUidMapping,
	 * setDomainUidMapping and setWeihaoUidMapping act on the same cache as their writes.
	 */
	@Override
	public boolean delete(String key) {
		return mcMappingTemplate.delete(key);
	}

	public void setUserMappingDao(UserMappingDao userMappingDao) {
		this.userMappingDao = userMappingDao;
	}

	public void setOnlineStatusCache(MemCacheTemplate<String> onlineStatusCache) {
		this.onlineStatusCache = onlineStatusCache;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}


	public UserDao getUserDao() {
		return userDao;
	}


	public UserMappingDao getUserMappingDao() {
		return userMappingDao;
	}

}
