/*
 * Fills the cached reverse member list for one uid and flag from the database when its cache key
 * is absent. It reads ONCE_LIMIT rows at a time and brackets the writes with startSetCaching and
 * endSetCaching. A static switch, on by default, can turn the whole task off. Each row is stored
 * as key,value or as the key alone, chosen per row by another service's switcher.
 */
package cn.galvevio.api.data.task;

import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.service.impl.GroupTrinityServiceImpl;
import cn.galvevio.api.data.storage.redis.GroupRedisCache;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMemberReverseTask implements Runnable {
	private long toUid;
	private int flag;

	private GroupDao groupDao;
	private GroupRedisCache groupRedisCache;
	private static final int ONCE_LIMIT = 2000;
	private static final long EMPTY_LIST_UID = -1l;
	private static final long EMPTY_LIST_GID = -1l;
	private final static String SPLIT = ",";
	
	private static final InternalSwitch taskSwitch = InternalSwitchFactory.getInstance("GroupMemberReverseTask", true);

	public GroupMemberReverseTask(long toUid, 
								  int flag, 
								  GroupDao groupDao, 
								  GroupRedisCache groupRedisCache) {
		this.toUid = toUid;
		this.flag = flag;
		this.groupDao = groupDao;
		this.groupRedisCache = groupRedisCache;
	}

	@Override
	public void run() {
		if (!taskSwitch.isEnabled()) {
			return;
		}
		if (!groupRedisCache.existKeyForGrouMemberReverse(toUid, flag)) {
			groupRedisCache.startSetCaching(toUid, flag);
			int i = 0;
			Map<Long, Long> userMap = null;
			List<String> userList =null;
			while (true) {
				userMap = groupDao.listMemberReverse(toUid, i, ONCE_LIMIT, flag);
				if (userMap != null) {
					if (userMap.isEmpty()) {
						// An empty first page stores the pair -1,-1 so the key still holds a
						// value; an empty later page adds nothing.
						if (i == 0) {
							groupRedisCache.addGroupMemberReverse(toUid, flag, EMPTY_LIST_UID + SPLIT + EMPTY_LIST_GID);
						}
					} else {
							userList = new ArrayList<>(userMap.size());
							for(Map.Entry<Long, Long> entry : userMap.entrySet()){
								if(GroupTrinityServiceImpl.GROUP_MEMBER_REVERSE_NEW_SWITCHER.isOpen()){
									userList.add(entry.getKey() + SPLIT + entry.getValue());
								}
								else{
									userList.add(entry.getKey().toString());
								}
							}
							groupRedisCache.addGroupMemberReverse(toUid, flag, userList.toArray(new String[0]));
					}
				}
				// A null or short page ends the loop. For example, 4500 rows give pages at offsets
				// 0, 2000 and 4000, and the last page has 500 rows. A final page of exactly 2000
				// rows causes one more, empty read.
				if (userMap == null || userMap.size() < ONCE_LIMIT) {
					groupRedisCache.endSetCaching(toUid, flag);
					break;
				} else {
					i += ONCE_LIMIT;
				}
			}
		}
	}
}
