package cn.galvevio.api.user.service;

import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserTopStatus;

import java.util.List;
import java.util.Map;

/**
 * Lookups that map names, domains, weinums and login names to uids and back, plus batch reads of
 * per-user settings.
 */
public interface UserMappingService {


	/**
	 * get uid by screen_name
	 * @param screenName
	 * @return
	 */
	public long getUidByName(String screenName);
	/**
	 * 通过昵称集合批量获取用户id，key为nick,value为uid
	 * @param screenNames
	 * @return
	 */
	public Map<String,Long> getUidsByNames(String[] screenNames);

	/**
	 * get uid by domain
	 * @param domain
	 * @return
	 */
	public long getUidByDomain(String domain);
	
	/**
	 * 通过域名集合批量获取用户id，key为domain，value为uid
	 * @param domains
	 * @return
	 */
	public Map<String,Long> getUidsByDomains(String[] domains);

	/**
	 * get uid by weinum
	 * @param weinum
	 * @return
	 */
	public long getUidByWeinum(String weinum);
	
	/**
	 * 通过weinum集合批量获取用户id，key为weiNum，value为uid
	 * @param weinums
	 * @return
	 */
	public Map<String,Long> getUidsByWeinums(String[] weinums);

	/**
	 * get uid by weinum and domain 
	 * @param weinumAndDomain
	 * @return
	 */
	public long getUidByWeinumAndDomain(String weinumAndDomain);

	/**
	 * get uid by weinum and screen_name 
	 * @param weinumAndNick
	 * @return
	 */
	public long getUidByWeinumAndName(String weinumAndNick);
	
	/**
	 * get weiNum by uid
	 * @param uid
	 * @return
	 */
	public String getUserWeiNum(long uid);
	
	/**
	 * Get users(profiles visitor) types in batch: vip, bvip, etc.
	 * @param uids array, null or empty return null
	 * @return
	 */
	public Map<Long, Integer> getUserTypes(List<Long> uids);

	/**
	 * Get users(profiles visitor) levels in batch. The result will miss
	 * the user which is not valid.
	 * @param uids array, not null
	 * @return
	 */
	public Map<Long, Integer> getUserLevels(List<Long> uids);

	/**
	 * get user verifiedTypes in batch, key:uid, value:verifiedType
	 * @param uids
	 * @return
	 */
	public Map<Long, Integer> getUserVerifiedTypes(long[] uids);
	/**
	 * Get users(profiles visitor) verified status.
	 * @param uids array, null is invalid, key:uid,value:true,false
	 * @return
	 */
	public Map<Long, Boolean> getUsersIsVerified(long[] uids);
	/**
	 * Get user online status.
	 * @param uids
	 * @return
	 */
	public Map<Long, Integer> getOnlineStatus(long[] uids);
	/**
	 * Get user ext settings in batch.
	 * @param uids array, null or empty return null.
	 * @return
	 */
	public Map<Long, UserExtSettings> getUserExtSettings(long[] uids);
	/**
	 * Get user filters in batch.
	 * @param uids array, null or empty return null.
	 * @return
	 */
	public Map<Long, Long> getUserFilters(long[] uids);
	/**
	 * Get user privacy in batch.
	 * @param uids array, null or empty return null.
	 * @return
	 */
	public Map<Long, Long> getUserPrivacy(long[] uids);
	/**
	 * Get users tags in batch.
	 * @param uids
	 * @return
	 */
	public  Map<Long, List<Tag>>  getUsersTags(long[] uids);
	
	/**
	 * Get the user u_levels in batch
	 * @param uids
	 * @return
	 */
	public Map<Long, Long> getUsersULevels(List<Long> uids);
	
	/**
	 * Get the uid using by login_names
	 * @param login_names
	 * @return
	 */
	Map<String, Long>getUidsByLoginNames(String[] login_names);
	
	

    /**
     * Single-user counterpart of getUsersTags.
     */
    public List<Tag> getUserTags(long uid);

    /**
     * Seeds the login name to uid mapping into cache; the result reports whether the cache write
     * succeeded.
     */
    boolean setLoginName2Uid2Cache(String loginName, long uid);
    
    /**
     * 根据uid获取用户会员相关访问权限信息
     * 
     * @param uids
     * @return
     */
    public Map<Long, String[][]> getMembersFilterWords(long[] uids);
    
	/**
	 * 根据uid获取用户会员信息
	 * 
	 * @param uids
	 * @return cn.galvevio.api.members.model.UserTypeRank
	 */
	public Map<Long, UserTypeRank> getUsersMemberInfo(long[] uids);
	/**
     * 根据uid获取目标用户置顶状态
     * @param uid
     * @return
     */
    UserTopStatus getUserTopStatus(long uid);
    
    /**
     * 判断认证类型是否合法
     * @param verifiedType
     * @return
     */
    boolean isValidVerifyType(long verifiedType);
    
    /**
     * Two overloads: one clears a single uid, the other takes the ids as one string; category
     * selects which cached data is dropped.
     */
    boolean clearCache(long uid, String category);
    boolean clearCache(String idsStr, String category);
    /**
     * Returns an object id rather than a user id, unlike getUidByDomain.
     */
    long getOidByDomain(String domain);
    
    /**
     * 根据object_uid批量获取隐私权限信息
     * Param:
     * objectUids(required)
     * return 
     * Map<uid, privacy>
     */
    public Map<Long, Long> getObjectUserPrivacy(long [] objectUids);
    /**
     * 根据object_uid批量获取对象用户设置信息
     * Param:
     * objectUids(required)
     * return 
     * Map<objectUid, OUserExtSettings>
     */
    public Map<Long, OUserExtSettings> getObjectUserExtSettings(long [] objectUids);
    
	/**
	 * 根据登录名loginName获取uid，并将获取的登录名对应的uid放入缓存。
	 * param: loginName
	 * return: uid
	 */
	long getUidByLoginNameByILogin(String loginName);
    
    /**
     * Object id counterpart of getUidByName, looked up by nickname.
     */
    long getOidByNick(String nick);

	/**
	 * 根据登录名集合批量获取用户id，key为loginName,value为uid
	 * param: loginNames
	 * return:
	 */   
	Map<String, Long> getUidsByLoginNamesByILogin(String[] loginNames);
}
