/*
 * Reads a user's groups, group members, the groups that hold given followed users, and remarks
 * from the database, and hands them back as JSON or XML strings chosen by the cache key's suffix.
 * Single reads go through get and batch reads through getMulti, and both route to private helpers
 * that parse the numeric ids out of the key, call GroupDao, and serialize the result. Writes,
 * deletes and CAS calls are no-ops. The static default group info is shared by every instance and
 * used whenever a listed-groups lookup finds nothing for a user.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupMember;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描---述: 分组信息、备注信息数据存储
 */
public class GroupDBStorage extends StorageAble<String>{
	private GroupDao groupDao;
	
	public static final GroupInfo.Group DEFAULT_GROUP;
	public static final GroupInfo DEFAULT_GROUP_INFO;
	public static final String DEFAULT_GROUP_INFO_JSON;
	public static final String DEFAULT_GROUP_INFO_XML;
	
	static{
		// Built once at class load: a single group with id 0 named "未分组", serialized to JSON with
		// no order list and to XML, so the fallback in getListedGroups reuses these strings
		// instead of serializing again.
		DEFAULT_GROUP = new GroupInfo.Group();
		DEFAULT_GROUP.id = 0L;
		DEFAULT_GROUP.name = "未分组";
		List<GroupInfo.Group> DEFAULT_GROUPS = new ArrayList<GroupInfo.Group>(1);
		DEFAULT_GROUPS.add(DEFAULT_GROUP);
		DEFAULT_GROUP_INFO = new GroupInfo();
		DEFAULT_GROUP_INFO.setGroups(DEFAULT_GROUPS);
		DEFAULT_GROUP_INFO_JSON = DEFAULT_GROUP_INFO.toJson(null);
		DEFAULT_GROUP_INFO_XML = DEFAULT_GROUP_INFO.toXml();
	}

	/**
	 * ------------------- get -------------------
	 */
	@Override
	public String get(String key) {
		
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append(
			"Load attention info(group or remark) from db, key=").append(key));
		}
		
		String sqlKey = getFullSqlKey(key);
		// A zero key is logged and yields null without touching the DAO.
		if(sqlKey.equals("0")){
			ApiLogger.warn(new StringBuilder(32).append(
					"Warn: group sql key is zero:").append(key));
			return null;
		}
		if(key.endsWith(".gij")){	// 完整分组
			return getGroupInfo(sqlKey, true);
		}else if(key.endsWith(".gix")){
			return getGroupInfo(sqlKey, false);
			
		}else if(key.endsWith(".gmj")){	// 单个分组内的用户
			return getGroupMember(sqlKey, true);
		}else if(key.endsWith(".gmx")){
			return getGroupMember(sqlKey, false);
		
		}else if(key.endsWith(".glj")){ // 批量的分组内包含指定用户
			// The listed-groups suffixes are served only by getMulti; a single get for them always
			// returns null.
			return null;
		}else if(key.endsWith(".glx")){
			return null;
			
		}else if(key.endsWith(".uer")){ // 备注
			return getRemark(sqlKey);
			
		}else{
			ApiLogger.warn(new StringBuilder(64).append(
					"Unknow group type in GroupDBStorage, key=").append(key));
			return null;
		}
	}

	/**
	 * ------------------- get Multi -------------------
	 */
	@Override
	public Map<String, String> getMulti(String[] keys) {
		if(keys == null || keys.length == 0){
			ApiLogger.error("Load attention info(group or remark), keys.length = 0");
			return null;
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append(
			"Load attention info(group or remark) from db, keys=").append(Arrays.asList(keys)));
		}
		
		String[] sqlKeys = getFullSqlKeys(keys);
		
		// Only the first key's suffix picks the branch, so every key in one batch is expected to
		// carry the same suffix.
		String suffix = getBareKeySuffix(keys[0]);
		if(suffix.endsWith(".gij")){	// 批量完整分组
			return getGroups(sqlKeys, suffix, true);
		}else if(suffix.endsWith(".gix")){
			return getGroups(sqlKeys, suffix, false);
			
		}else if(suffix.endsWith(".gmj")){	// 单个分组内的用户
			return getGroupMembers(sqlKeys, suffix, true);
		}else if(suffix.endsWith(".gmx")){
			return getGroupMembers(sqlKeys, suffix, false);
		
		}else if(suffix.endsWith(".glj")){ // 批量的分组内包含指定用户
			return getListedGroups(sqlKeys, suffix, true);
		}else if(suffix.endsWith(".glx")){
			return getListedGroups(sqlKeys, suffix, false);
			
		}else if(suffix.endsWith(".uer")){ // 备注
			return getRemarks(sqlKeys, suffix);
			
		}else{
			ApiLogger.warn(new StringBuilder(64).append(
					"Unknow group type in GroupDBStorage, keys=").append(Arrays.asList(keys)));
			return null;
		}
	}
	
	/**
	 * Result keys are rebuilt as uid plus suffix, so a uid with no row in the groups map gets no
	 * entry. JSON output receives that uid's order list; XML output ignores it.
	 */
	private Map<String, String> getGroups(String[] uidsStr, String keySuffix, boolean returnJson) {

		Map<String, String> rs = new HashMap<String, String>();
		Long[] uids = ApiUtil.toLongArr(uidsStr);

		Map<Long, GroupInfo> groups = groupDao.getGroups(uids);
		Map<Long, LinkedList<Long>> orders = groupDao.getGroupsOrders(uids);

		// 组装结果
		if (groups != null && groups.size() > 0) {

			for (java.util.Map.Entry<Long, GroupInfo> entry : groups.entrySet()) {
				String key = new StringBuffer(16).append(entry.getKey()).append(keySuffix).toString();
				GroupInfo ginfo = entry.getValue();
				rs.put(key, returnJson ? ginfo.toJson(orders.get(entry.getKey())) : ginfo.toXml());
			}
		}

		return rs;
	}
	
	/**
	 * Each key is "gid.uid", split at the first dot.
	 */
	private Map<String, String> getGroupMembers(String[] gidUidsStr, String keySuffix, boolean returnJson) {
		
		Map<String, String> rs = new HashMap<String, String>();
		
		Map<Long, Long> gidUids = new HashMap<Long, Long>();
		for(String gu:gidUidsStr){
			int gidPos = gu.indexOf(".");
			long gid = Util.convertLong(gu.substring(0, gidPos));
			long uid = Util.convertLong(gu.substring(gidPos+1));
			// Keyed by group id, so two keys with the same gid keep only the later uid.
			gidUids.put(gid, uid);
		}

		Map<Long, GroupMember> gmembers = groupDao.getGroupMmebers(gidUids);
		
		// 组装结果
		for(GroupMember gm:gmembers.values()){
			String key = new StringBuilder(32).append(gm.groupId).append(".").
										append(gm.uid).append(keySuffix).toString();
			rs.put(key, returnJson ? gm.toJson() : gm.toXml());
		}
		
		return rs;
	}
	
	/**
	 * Each key is "followedUid.followerUid". The follower is read only from the first key and
	 * placed at uids[0], and the followed uids fill the rest. For example, keys "11.5" and "12.5"
	 * give uids = [5, 11, 12].
	 */
	private Map<String, String> getListedGroups(String[] uidStrs, String keySuffix, boolean returnJson) {
		
		Map<String, String> rs = new HashMap<String, String>();
		if(uidStrs.length == 0){
			return rs;
		}
		
		// 第一个元素为关注者,其后为各个被关注的用户
		Long[] uids = new Long[uidStrs.length+1];
		
		// 先解析出所有统一的关注者
		int i = 0, index=0;
		long uid = 0L;
		long curUid = 0L;
		for(String gu:uidStrs){
			int gidPos = gu.indexOf(".");
			uid = Util.convertLong(gu.substring(0, gidPos));
			if(index==0){
				curUid = Util.convertLong(gu.substring(gidPos+1));
				uids[index++] = curUid;
			}
			uids[index++] = uid;
		}
		
		Map<Long, List<Long>> groups = groupDao.getListedGroups(uids);
		
		// 组装结果
		String key = null;
		if (groups != null && groups.size() > 0) {

			for (java.util.Map.Entry<Long, List<Long>> entry : groups.entrySet()) {
				List<Long> gids = entry.getValue();
				Long[] gidArr = new Long[gids.size()];
				gids.toArray(gidArr);
				
				// The group ids from the DAO are resolved to group objects for the single follower
				// curUid.
				List<GroupInfo.Group> gs = groupDao.getGroupsById(curUid, gidArr);
				GroupInfo ginfo = new GroupInfo();
				ginfo.setGroups(gs);
				key = new StringBuffer(16).append(entry.getKey()).append(".").
						append(curUid).append(keySuffix).toString();
				rs.put(key, returnJson ? ginfo.toJson(null) : ginfo.toXml());
			}
		}
		
		// 如果从数据库没找到(说明用户尚未关注任何组),则返回默认组
		// 遍历len-1次
		for(i=1;i<uids.length;i++){
			uid = uids[i];
			key = new StringBuffer(16).append(uid).append(".").append(curUid).append(keySuffix).toString();
			if(!rs.containsKey(key))
				rs.put(key, returnJson ? DEFAULT_GROUP_INFO_JSON : DEFAULT_GROUP_INFO_XML);
		}
		
		return rs;
	}
	
	/**
	 * The key is "fromUid.toUid", split at the first dot.
	 */
	private String getRemark(String fromToUid) {
		int pos = fromToUid.indexOf(".");
		long fromuid = Util.convertLong(fromToUid.substring(0, pos));
		long touid = Util.convertLong(fromToUid.substring(pos+1));
		
		return groupDao.getRemark(fromuid, touid);
	}
	
	/**
	 * Makes one DAO call per key. A missing remark is stored as the DAO's return value under its
	 * key rather than being dropped.
	 */
	private Map<String, String> getRemarks(String[] fromToUids, String suffix){
		
		Map<String, String> rs = new HashMap<String, String>();
		
		for(String ftu:fromToUids){
			
			String key = new StringBuilder(32).append(ftu).append(suffix).toString();
			rs.put(key, getRemark(ftu));
		}
		
		return rs;
	}
	
	/**
	 * This storage is read-only. Each write and delete reports success without storing anything,
	 * and getCas returns null.
	 */
	@Override
	public boolean set(String key, String value) {
		// do nothing
		return true;
	}

	@Override
	public boolean set(String key, String value, Date expdate) {
		// do nothing
		return true;
	}

	@Override
	public boolean delete(String key) {
		// do nothing
		return true;
	}

	@Override
	public CasValue<String> getCas(String key) {
		// do nothing
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value) {
		// do nothing
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value, Date expdate) {
		// do nothing
		return true;
	}

	public void setGroupDao(GroupDao groupDao) {
		this.groupDao = groupDao;
	}
	
	
	/**
	 * 
	 * 方---法: getGroupInfo 
	 * 描---述: 获取分组信息
	 */
	private String getGroupInfo(String uidStr, boolean returnJson) { 
		// A non-numeric uid becomes 0 through the default argument.
		long uid = Util.convertLong(uidStr, 0L);

		GroupInfo groupInfo = groupDao.getGroups(uid);
		LinkedList<Long> orderGids = groupDao.getGroupsOrder(uid);
		// Both the groups and their order must exist, even for XML output, which does not use the
		// order.
		if(groupInfo == null || orderGids == null)
			return null;
		
		return returnJson ? groupInfo.toJson(orderGids) : groupInfo.toXml();
	}
	
	/**
	 * 
	 * 方---法: getGroupMember 
	 * 描---述: 获取分组成员信息
	 */
	private String getGroupMember(String gidUid, boolean returnJson) {

		int gidPos = gidUid.indexOf(".");
		long groupId = Util.convertLong(gidUid.substring(0, gidPos));
		// Only the uid has a 0 default. Both ids must be positive, or the key is logged and null
		// is returned before the DAO is called.
		long uid = Util.convertLong(gidUid.substring(gidPos+1), 0L);
		
		if(uid<=0 || groupId <=0){
			ApiLogger.warn(new StringBuilder(128)
				.append("Illegal uidGid:").append(gidUid).append(", returnJson:").append(returnJson));
			return null;
		}
		
		GroupMember gmember = groupDao.getGroupMembers(uid, groupId);
		
		if(gmember==null){
			ApiLogger.warn(new StringBuilder(128)
				.append("Illegal uidGid:").append(gidUid).append(", returnJson:").append(returnJson));
			return null;
		}
		
		return returnJson? gmember.toJson() : gmember.toXml();
	}
}
