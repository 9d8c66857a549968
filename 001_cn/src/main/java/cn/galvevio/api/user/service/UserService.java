package cn.galvevio.api.user.service;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedObjectUser;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.WeiboUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes user records; the cache flag on the getters chooses whether the cached copy may
 * be used. Write methods throw UserException and take an operator id that is only recorded for
 * logging.
 */
public interface UserService {
	
	/**
	 * return user information include ulevel
	 * @param uid
	 * @param cache
	 * @return
	 */
	public SinaUser getSinaUser(long uid, boolean cache);
	
	/**
	 * Overload without the cache flag, so the caching choice is left to the implementation.
	 */
	public SinaUser getSinaUser(long uid);
	
	/**
	 * Batch form keyed by uid; the map may hold fewer entries than uids requested.
	 */
	public Map<Long, SinaUser> getSinaUsers(long[] uids, boolean cache);
	
	/**
	 * Batch overload without the cache flag.
	 */
	public Map<Long, SinaUser> getSinaUsers(long[] uids);
	/**
	 * get user id by screen name
	 * @param screenName
	 * @return
	 */
	public long getUidByScreenName(String screenName);
    
	/**
	 * get user id list by screen name list
	 * @param screenNames
	 * @return
	 */
	public List<Long> getUidsByScreenNames(String[] screenNames);
	
    /**
     * return user information does not include ulevel. 
     * @param uid
     * @return
     */
	public SinaUser getBareSinaUser(long uid);
    
    /**
     * return user information does not include ulevel. 
     * @param uid
     * @return
     */
    public SinaUser getBareSinaUser(long uid, boolean cache);
    
    /**
     * return users information does not include ulevel. 
     * @param uids
     * @return
     */
    public Map<Long, SinaUser> getBareSinaUsers(long[] uids, boolean cache);
    
    /**
     * get WeiboUser from database directly, neither from cache 
     * @param uid
     * @return
     */
    public WeiboUser getWeiboUserFromMasterDb(long uid);
    
    /**
     * get user ext data
     * @param uid
     * @return
     */
    public UserExt getUserExt(long uid);
    /**
     * get weibo user data from salve db, if not found then find on master db
     * @param uid
     * @return
     */
    public WeiboUser getWeiboUserFromSlaveDb(long uid);

	/**
	 * return: Map.entrySet: key - uid, entry: onlineStatus<br>
	 * 根据uid获取用户的状态值<br>
	 * param:uids<br>
	 * return:
	 */
	public Map<Long, Integer> getOnlineStatus(List<Long> uids);

	/**
	 * 遍历获取目标用户的水印信息<br>
	 * param:uids 目标用户uid列表<br>
	 * return: Map<Long, String>
	 * 
	 */
	public Map<Long, String> getSinaUserWatermark(long[] uids);
	
	/**
	 * 新增用户
	 * param:user 要更新的modifiedweibo对象<br>
	 * domain 域名，type域名类型 1 => 个人用户；2=>非个人用户;operatorId 操作者id（用于log）
	 * operatorNick 操作者昵称（用于log）
	 * return:boolean
	 */
	public boolean addUserInfo(ModifiedWeiboUser user,String domain,int type,long operatorId,String operatorNick) throws UserException;
	
	/**
	 * 修改用户头像
	 * param:user 要更新的modifiedweibo对象<br>
	 * uid:用户的uid  pic 头像的url地址
	 * return:boolean
	 */
	public boolean updateUserPortrait(ModifiedWeiboUser user,long uid,String pic,long operatorUid) throws UserException;
	
	/**
	 * 更新一行用户记录
	 * param:modifiedWeiboUser 要更新的modifiedweibo对象，operatorUid 操作者uid（用于记log）
	 * return:boolean
	 */
	public boolean modifyUserInfo(ModifiedWeiboUser modifiedWeiboUser,long operatorUid) throws UserException;
	
	/**
	 * 增加tags
	 * param:user 要更新的modifiedweibo对象,interests 兴趣类，operatorUid 操作者uid（可为0），clean 是否 清除以前的标签
	 * return:boolean
	 */
	public boolean addUserTags(ModifiedWeiboUser modifiedWeiboUser,String interests,long operatorUid,int clean) throws UserException;
	
	/**
	 * 删除tags
	 * param:user 要更新的modifiedweibo对象,interests 兴趣类，operatorUid 操作者uid（可为0）
	 * return:boolean
	 */
	public boolean delUserTags(ModifiedWeiboUser modifiedWeiboUser,String interests,long operatorUid) throws UserException;
	
	/**
	 * 根据map set cache 
	 * user mail myTriggerQ
	 * return:boolean
	 */
	public boolean processUserCacheByNewMyTriggerQ(long uid,String oldEvent,String newEvent,WeiboUser oldUser,WeiboUser newUser);
	/**
	 * 新增对象用户信息
	 */
	public boolean addObjectUserInfo(ModifiedObjectUser objectUser,long operatorUid) throws UserException;
	
	/**
	 * 更新对象用户信息
	 */
	public boolean modifyObjectUserInfo(ModifiedObjectUser objectUser,long operatorUid) throws UserException;
	
	/**
	 * 获取对象用户信息
	 */
	public ObjectUser getObjectUser(long objectUid);
	/**
     * 获取对象用户详细信息（用户+用户扩展信息+用户水印信息）
     */
    public ObjectSinaUser getObjectSinaUser(long objectid);
    /**
     * 获取对象用户扩展详细信息
     */
    public OUserExt getOUserExt(long objectid);
    
    /**
     * 更新对象用户头像 
     */
    public boolean updateObjectUserPortrait(ModifiedObjectUser objectUser, long uid, String pic,long operatorUid)throws UserException;
    
    /**
     * 获取对象用户信息
     */
    public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] ouids);
    /**
     * 获取对象用户信息
     */
    public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] ouids,boolean cache);
    
    /**
     * 更新多个专属页管理员
     */
    public boolean updateObjectManager(long ouid,Set<Long> manager);
    /**
     * 获取专属页的管理员列表通过专属页ID.
     */
    public List<Long> getObjectManager(long uid);
    
    /**
     * 获取用户管理的专属页通过用户id.
     */
    public List<Long> getObjectByUid(long uid);
    /**
     * 增加专属页管理员到list中.
     */
    public boolean add(long uid,List<Long> manager);
    
    /**
     * 删除专属页管理员通过专属页id和用户id.
     */
    public boolean deleteObjectManager(long ouid,long uid,ModifiedObjectUser modifiedObjectUser);
    
    /**
     * 清除用户缓存（un+screen_name, allow_all_comment, sinauser, bareSinauser,
     * lan:cache)
     */
    public boolean clearCache(long uid);
    
    /**
     * 看用户是否有这个属性
     */
    public int getUserAttr(long uid, String attr);
    
    /**
     * 看用户是否有这些属性
     */
    public Map<Long, Integer> getUserAttrList(long[] uids);
    /**
     * 昵称锁定
     * @param uids
     * @return
     */
    public String lockedNick(String[] uids);
    /**
     * 取消昵称锁定
     * @param uids
     * @return
     */
    public String unlockedNick(String[] uids);
	
}
