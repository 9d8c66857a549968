/*
 * Maintains and reads the per-pair group-source record, the set of group ids under which fromUid
 * has placed toUid, keeping the groupSourceRedisCacheCS copy in step with GroupCoreDao.
 * addGroupSource and delGroupSource read the current sets from the DAO, change them and overwrite
 * the cache entry. getGroupSource and mutilGetGroupSource read the cache first and fall back to
 * the DAO only for toUids that fromUid follows, then refill the cache. Both readers turn ids into
 * named groups through doGetBatchGroupsInCache, which tries memcache before GroupDao. Every
 * dependency must be injected through the setters before use.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.GroupCoreDao;
import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupInfo.Group;
import cn.galvevio.api.data.model.GroupModel;
import cn.galvevio.api.data.service.FriendAttentionService;
import cn.galvevio.api.data.service.GroupCoreService;
import cn.galvevio.api.data.service.GroupService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.GroupSourceRedisCacheCS;
import cn.galvevio.api.util.GroupUtil;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.service.unit.GroupSourceGroupsConverter;
import com.weibo.graph.util.CharsetUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ArrayUtils;

public class GroupCoreServiceImpl implements GroupCoreService{
	/**
	 * Group id that, like UNGROUPED_CS, marks a decoded set as holding no real groups.
	 * mutilGetGroupSource maps such sets to UNGROUPED_LIST, and doGetBatchGroupsInCache returns
	 * null for any id array containing it.
	 */
	private static final long UNGROUPED = -1L;
	/**
	 * Marker id written to the group-source cache when a pair has no groups, so that an empty
	 * result is cached rather than looked up in the DAO again.
	 */
	private static final long UNGROUPED_CS = 1L;
	/**
	 * UTF-8 text form of UNGROUPED_CS, the cache value stored in place of an empty group set.
	 */
	private static final byte[] UNGROUPED_CS_BYTES = String.valueOf(UNGROUPED_CS).getBytes(CharsetUtil.UTF_8);
	/**
	 * Shared immutable empty list returned for pairs with no groups or no follow relation; callers
	 * cannot add to it.
	 */
	private static final List<GroupModel> UNGROUPED_LIST = Collections.emptyList(); 
    private GroupSourceGroupsConverter converter;
    private GroupSourceRedisCacheCS groupSourceRedisCacheCS;
    private GroupCoreDao groupCoreDao;
    private GroupService groupService;
    private FriendAttentionService friendAttentionService;
    private GroupDao groupDao;
    /**
     * Serialized Group values, each keyed by StorageAble.getCacheKey for a fromUid and group id;
     * filled on demand by doGetBatchGroupsInCache.
     */
    private CacheAble<byte[]> groupMemCache;

    /**
     * 第一层降级的（落ssde）接口开关
     */
    public static final Switcher GROUP_SOURCE_CACHESERVICE_DEGRADATION_SWITCHER;
    
    static{
    	// Registered once at class load and closed by default. While it is open, getGroupSource
    	// and mutilGetGroupSource return empty results without touching any cache or DAO.
    	SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
    	//注册一个开关
    	GROUP_SOURCE_CACHESERVICE_DEGRADATION_SWITCHER = swManager.registerSwitcher("group.source.cacheservice.degradation.sw", false);
    }
    
    /**
     * Adds gid to each toUid's set. The current sets come from GroupCoreDao in one batch, gid is
     * added (a gid already present is left as is), and the whole set overwrites the cache entry.
     * Returns false only for a zero fromUid or gid or for no toUids; otherwise it returns true
     * even if writes failed.
     */
    public boolean addGroupSource(long fromUid, long gid, long... toUids) {
        if (fromUid == 0 || gid==0|| toUids.length==0) { // error
            return false;
        }

        Map<Long, Set<Long>> gidMap = this.groupCoreDao.getGroupSource(fromUid,
                toUids);
        for (long touid : toUids) {
			Set<Long> gidSet = gidMap.get(touid);
			if(gidSet==null){
				gidSet = new HashSet<Long>();
			}
			if(!gidSet.contains(gid)){
				gidSet.add(gid);
			}
			// The loop stops on the first successful write; after three failures it moves on to
			// the next toUid without reporting the failure.
			int reTry = 3;
			boolean result = false;
			while(!result && reTry>0){
				result = this.groupSourceRedisCacheCS.modifyGroupSource(String.valueOf(fromUid), 
            			String.valueOf(touid), 
            			this.converter.from(gidSet));
				reTry--;
			}
		}
        return true;
    }

    /**
     * Mirror of addGroupSource that removes gid instead. When the last gid goes, the UNGROUPED_CS
     * marker bytes are stored instead of an empty encoding; for example, a set {12} minus 12
     * writes the marker.
     */
    public boolean delGroupSource(long fromUid, long gid, long... toUids) {
        if (fromUid == 0 || gid==0|| toUids.length==0) { // error
            return false;
        }

        Map<Long, Set<Long>> gidMap = this.groupCoreDao.getGroupSource(fromUid, toUids);
        for (long touid : toUids) {
			Set<Long> gidSet = gidMap.get(touid);
			if(gidSet==null){
				gidSet = new HashSet<Long>();
			}
			if(gidSet.contains(gid)){
				gidSet.remove(gid);
			}
			int retry = 3;
            boolean result = false;
            while(!result && retry>0){
            	result = this.groupSourceRedisCacheCS.modifyGroupSource(String.valueOf(fromUid),
    					String.valueOf(touid),
    					gidSet.isEmpty()?UNGROUPED_CS_BYTES:this.converter.from(gidSet));
            	retry--;
            }
		}
        
        return true;
    }

    /**
     * Drops the cached group-source entry for each toUid, trying up to three times each, and
     * leaves the DAO unchanged. Returns true whenever fromUid is nonzero and toUids is not empty.
     */
    public boolean delAttForGroupSource(long fromUid, long... toUids) {
        if (fromUid == 0|| toUids.length==0) { // error
            return false;
        }
        
        for(long toUid : toUids){
        	int retry = 3;
            boolean result = false;
            while(!result && retry>0){
            	result = this.groupSourceRedisCacheCS.delGroupSource(String.valueOf(fromUid), 
    					String.valueOf(toUid));
            	retry--;
            }
        }
    	return true;
    }

    
	/**
	 * Looks up one pair, cache first. On a miss, only a pair where fromUid follows toUid goes to
	 * the DAO, and its set is cached (the UNGROUPED_CS marker if empty); unfollowed pairs return
	 * an empty list and are not cached. Ids are then resolved to names, skipping group id 0. If
	 * the set holds UNGROUPED or UNGROUPED_CS, doGetBatchGroupsInCache returns null and the result
	 * is empty.
	 */
	@Override
	public List<GroupModel> getGroupSource(long fromUid, long toUid) {
		if (fromUid == 0 || toUid==0) { // error
			return Collections.emptyList();
        }
		//第一层降级的接口
		if(GROUP_SOURCE_CACHESERVICE_DEGRADATION_SWITCHER.isOpen()){
			return Collections.emptyList();
		}
		//查询缓存，如果缓存中获取不到，再获取对应groupsource先
		byte[] bGids = this.groupSourceRedisCacheCS.getGroupSource(String.valueOf(fromUid), String.valueOf(toUid));
		Set<Long> gidSet;
		if(bGids!=null){
			gidSet = this.converter.to(bGids);
		}else{//缓存中没有，从分类源中查询
			Set<Long> friendsSet = this.friendAttentionService.checkFriends(fromUid, toUid);
			if(friendsSet==null||!friendsSet.contains(toUid)){//没有关注，不让看,否则再次穿透查询
				return Collections.emptyList();
			}
			gidSet=this.groupCoreDao.getGroupSource(fromUid, toUid);
			this.groupSourceRedisCacheCS.setGroupSource(String.valueOf(fromUid), 
					String.valueOf(toUid),
					gidSet.isEmpty()?UNGROUPED_CS_BYTES:this.converter.from(gidSet));
		}
		
        GroupInfo groupInfo = doGetBatchGroupsInCache(fromUid, Longs.toArray(gidSet));
        if (groupInfo != null && groupInfo.getGroups() != null) {
            List<GroupModel> list = new ArrayList<GroupModel>(groupInfo.getGroups().size());
            for (Group g : groupInfo.getGroups()) {
            	if(g.id==0){//不返回默认分组
            		continue;
            	}
            	GroupModel temp = new GroupModel(g.id);
            	temp.setName(g.name);
                list.add(temp);
            }
            return list;
        } else {
            return Collections.emptyList();
        }
	}
	
	/**
	 * Batch form of getGroupSource, keyed by toUid. Cache hits with a marker id get
	 * UNGROUPED_LIST. checkFriends splits the misses into unfollowed uids, which get
	 * UNGROUPED_LIST and are not cached, and followed uids, whose DAO sets are cached, using the
	 * marker for empty ones. Group ids from all remaining uids are resolved in one
	 * doGetBatchGroupsInCache call, and each uid's list is built from that lookup.
	 */
	@Override
	public Map<Long, List<GroupModel>> mutilGetGroupSource(Long fromUid,
			long... toUids) {
		if (fromUid == 0L || (toUids == null || toUids.length==0) ) { 
			return Collections.emptyMap();
        }
		
		if(GROUP_SOURCE_CACHESERVICE_DEGRADATION_SWITCHER.isOpen()){
			return Collections.emptyMap();
		}
		
		
		Map<Long, List<GroupModel>> result = new HashMap<Long, List<GroupModel>>(toUids.length);
		
		byte[][] toUidBytes = new byte[toUids.length][];
		for(int i=0;i<toUids.length;i++){
			toUidBytes[i] = Util.toBytes(String.valueOf(toUids[i]));
		}
		//查询缓存，返回结果就是一byte[]
		List<byte[]> bGidList = this.groupSourceRedisCacheCS.getGroupSource(String.valueOf(fromUid), 
				toUidBytes);
		
		List<Long> missUids = new ArrayList<Long>(toUids.length);
		//目标关注用户和其对应分组
		Map<Long, Set<Long>> gidMap = new HashMap<Long, Set<Long>>(toUids.length);
		// A null list means the batch read returned nothing, so every toUid is treated as a miss.
		// Otherwise entry i is read as the value for toUids[i], which relies on the cache
		// returning values in key order.
		if(bGidList==null){
			for(long toUid :toUids){
				missUids.add(toUid);
			}
		}else{
			for(int i=0;i<toUids.length;i++){
				byte[] bGids = bGidList.get(i);
				if(bGids==null){//缓存未命中
					missUids.add(toUids[i]);
				}else{
					Set<Long> userGidSet = this.converter.to(bGids);
					if(userGidSet.contains(UNGROUPED)||userGidSet.contains(UNGROUPED_CS)){//默认分组直接返回
						result.put(toUids[i], UNGROUPED_LIST);
					}else{
						gidMap.put(toUids[i], userGidSet);
					}
				}
			}
		}
		if(missUids.size()>0){
			Set<Long> friendsSet = this.friendAttentionService.checkFriends(fromUid, Longs.toArray(missUids));
			for(long missUid : missUids){
				if(!friendsSet.contains(missUid)){
					result.put(missUid, UNGROUPED_LIST);
				}
			}
			// Cache writes here are single attempts, unlike the three-attempt writes in
			// addGroupSource and delGroupSource.
			if(friendsSet.size()>0){
				Map<Long, Set<Long>> temp = this.groupCoreDao.getGroupSource(fromUid, Longs.toArray(friendsSet));
				for(Long friendUid : friendsSet){
					Set<Long> gidSet = temp.get(friendUid);
					if(gidSet==null||gidSet.isEmpty()){
						result.put(friendUid, UNGROUPED_LIST);
						this.groupSourceRedisCacheCS.setGroupSource(String.valueOf(fromUid), String.valueOf(friendUid), UNGROUPED_CS_BYTES);
					}else{
						gidMap.put(friendUid, gidSet);
						this.groupSourceRedisCacheCS.setGroupSource(String.valueOf(fromUid), String.valueOf(friendUid), this.converter.from(gidSet));
					}
				}
			}
		}
		//返回粉丝的所有分组
		Set<Long> gidSet = new HashSet<Long>();
		// One merged id set lets a single lookup serve every uid; for example, uid A with {4,6}
		// and uid B with {6,9} look up {4,6,9} once.
		for(Set<Long> gids: gidMap.values()){
			gidSet.addAll(gids);
		}
		GroupInfo groupInfo = doGetBatchGroupsInCache(fromUid, Longs.toArray(gidSet));
		// A null GroupInfo, which happens when the merged ids contain a marker id, makes the whole
		// call return an empty map and drops the entries already placed in result.
		if(groupInfo!=null){
			Map<Long, GroupModel> groupModels = new HashMap<Long, GroupModel>();
			for(Group group :groupInfo.getGroups()){
				if(group.id==0){//默认分组不返回
					continue;
				}
				groupModels.put(group.id,new GroupModel(group.id,group.name));
			}
			// Ids whose group was not found, and group 0, are left out, so a uid's list can be
			// shorter than its id set, or empty.
			for(Entry<Long, Set<Long>> entry : gidMap.entrySet()){
				List<GroupModel> list = new ArrayList<GroupModel>();
				Set<Long> temp = entry.getValue();
				for(long gid:temp){
					GroupModel gm = groupModels.get(gid);
					if(gm!=null){
						list.add(gm);
					}
				}
				result.put(entry.getKey(), list);
			}
		}else{
			return Collections.emptyMap();
		}
		
		return result;
	}
	
	/**
	 * Resolves group ids to Group objects in the same order as groupIds. Returns null if any id is
	 * UNGROUPED or UNGROUPED_CS, and an info with an empty list for a null or empty array.
	 * Memcache is tried first; if the batch get itself returns null, all ids are read from
	 * GroupDao. Groups fetched from the DAO are written back to memcache.
	 */
	protected GroupInfo doGetBatchGroupsInCache(long fromUid, long[] groupIds){
		if(ArrayUtils.contains(groupIds, UNGROUPED)||ArrayUtils.contains(groupIds, UNGROUPED_CS)){
			return null;
		}
		GroupInfo info = new GroupInfo();
        if(null== groupIds || groupIds.length==0){//如果链表为空，返回没有分组
        	info.setGroups(new ArrayList<GroupInfo.Group>());
        	return info;
        }
        String[] keys = new String[groupIds.length];
        for(int i=0; i!=groupIds.length; i++)
            keys[i] = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info, "." + groupIds[i]);
        
        Map<String, byte[]> results = groupMemCache.getMulti(keys);
        // 所有从cache都拿不到的信息，是需要从数据库再次获取的list
        List<Integer> index = new ArrayList<Integer>();
        
        if(null!= results){// 说明cache运行正常
            List<Group> groups = new ArrayList<Group>(keys.length);
            // Pre-filling with null keeps slot i matched to groupIds[i], so DAO results can later
            // be dropped into the right positions.
            for(int i=0; i!=keys.length; i++) groups.add(null); // 初始化
            // 开始遍历key
            for(int i=0; i!=keys.length; i++){
                // 尝试获取cache中的结果
                byte[] b = results.get(keys[i]);
                if( null!= b){// 如果cache拿到了
                    Group g = GroupUtil.parseGroupFromBytes(b);
                    if(null!= g)// 解析没有异常
                        groups.set(i, g);
                    else
                        index.add(i); // 记录下解析异常的id槽位
                }else{// 如果cache没拿到结果
                    index.add(i); // 记录下没有命中的id槽位
                }
            }

            if(!index.isEmpty()){// 如果存在结果没有查到
                Long[] gids = new Long[index.size()];
                Iterator<Integer> iter = index.iterator();
                int i=0;
                while(iter.hasNext()){
                    int slot= iter.next();
                    long gid= groupIds[slot];
                    gids[i]= gid;
                    i++;
                }
                // 查询没有查到的结果
                List<Group> residual = groupDao.getGroupsByIds(fromUid, gids);
                // 插入结果
                for(int idx=0; idx!=gids.length; idx++){
                    int missIndex =index.get(idx);
                    Group g = residual.get(idx);
                    groups.set(missIndex, g);
                    // 插入group到cache
                    String key = keys[missIndex];
                    byte[] temp = GroupUtil.groupToBytes(g);
                    if(null!= temp)
                        groupMemCache.set(key, temp);
                }
            }
            info.setGroups(groups);
            return info;
        }else{ // 如果cache出异常了
            // keys[i] is paired with totalGroups.get(i), which again relies on the DAO returning
            // one group per id in request order.
            Long[] groupIdsArr = new Long[groupIds.length];
            for(int i=0; i!=groupIds.length;i++){
                groupIdsArr[i] = groupIds[i];
            }
            List<Group> totalGroups = groupDao.getGroupsByIds(fromUid, groupIdsArr);
            
            if(null!= totalGroups){ // 成功返回

                for(int i=0; i!=totalGroups.size(); i++){
                    String key = keys[i];
                    byte[] temp = GroupUtil.groupToBytes(totalGroups.get(i));
                    if(null!= temp){
                        groupMemCache.set(key, temp);
                    }
                }
                info.setGroups(totalGroups);
                return info;
            }
        }
        // Reached only when the memcache get returned null and GroupDao also returned null.
        info.setGroups(new ArrayList<GroupInfo.Group>());
        return info;
	}
	
	/**
	 * Finds the first of fromUid's groups whose name equals the literal below and returns that
	 * group id mapped to those of its members that appear in toUid. Only the first matching group
	 * is checked. No such group, null members or no overlap each give an empty map.
	 */
	@Override
	public Map<Long, Set<Long>> isExistSpecialGroup(long fromUid, long[] toUid) {
		if (toUid==null||toUid.length == 0) { // error
			return Collections.emptyMap();
        }
		GroupInfo groupInfo = this.groupService.getGroups(fromUid);	
		if(groupInfo!=null){
			List<Group> groups = groupInfo.getGroups();
			if(groups!=null){
				for(GroupInfo.Group group : groups){
					if("特别关注".equals(group.name)){
						AttentionResult<long[]> members = this.groupService.getGroupMembersUids(fromUid, group.id);
						if(null != members){
							Set<Long> result=intersect(members.getAttentions(),toUid);
							if(result!=null && result.size()>0){
								Map<Long,Set<Long>> map=new HashMap<Long,Set<Long>>();
								map.put(group.id, result);
								return map;
							}
						}
						break;
					}
				}
			}
		}
		return Collections.emptyMap();
	}
	
	
	/**
	 * Returns the distinct values present in both arrays; for example, [3,5,5,8] and [5,8,2] give
	 * {5,8}. The order follows HashMap iteration over arr1's values, not arr1's own order.
	 */
	private Set<Long> intersect(long[] arr1,long[] arr2){
	    Map<Long,Boolean> map = new HashMap<Long,Boolean>();
	    Set<Long> set = new LinkedHashSet<Long>();
	    for(Long p1 : arr1){
	        if(!map.containsKey(p1)){
	            map.put(p1 , Boolean.FALSE);
	        }
	    }
	    for(Long p2 : arr2){
	        if(map.containsKey(p2)){
	            map.put(p2 , Boolean.TRUE);
	        }
	    }
	    for(Entry<Long,Boolean> e : map.entrySet()){
	        if(e.getValue().equals(Boolean.TRUE)){
	            set.add(e.getKey());
	        }
	    }
	    return set;
	}
	
	/**
	 * Each setter rejects null through Preconditions.checkNotNull, which throws
	 * NullPointerException with the dependency's label as its message.
	 */
	public void setConverter(@Nonnull GroupSourceGroupsConverter converter) {
        this.converter = Preconditions.checkNotNull(converter, "converter");
    }
    
    public void setGroupDao(@Nonnull GroupDao groupDao){
    	this.groupDao = Preconditions
                .checkNotNull(groupDao, "group dao");
    }
    
    public void setGroupMemCache(@Nonnull CacheAble<byte[]> groupMemCache) {
        this.groupMemCache = Preconditions
                .checkNotNull(groupMemCache, "group memcached");
    }
    
    public void setGroupCoreDao(@Nonnull GroupCoreDao groupCoreDao) {
        this.groupCoreDao = Preconditions
                .checkNotNull(groupCoreDao, "group core dao");
    }

    public void setGroupSourceRedisCacheCS(@Nonnull GroupSourceRedisCacheCS groupSourceRedisCacheCS) {
        this.groupSourceRedisCacheCS = Preconditions
                .checkNotNull(groupSourceRedisCacheCS, "group source ssd cache");
    }
    
    public void setGroupService(@Nonnull GroupService groupService) {
        this.groupService = Preconditions
                .checkNotNull(groupService, "group service");
    }
    
    public void setFriendAttentionService(@Nonnull FriendAttentionService friendAttentionService) {
        this.friendAttentionService = Preconditions
                .checkNotNull(friendAttentionService, "friend attention service");
    }
}
