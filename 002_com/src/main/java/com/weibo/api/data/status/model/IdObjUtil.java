/*
 * Static helpers over IdObj lists: mapping a status flag to a type code, finding a position in an
 * ascending id list, marking day boundaries between neighbouring ids, and removing ids already
 * covered by another collection or its merged ids.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.StatusFlagUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class IdObjUtil {

	/**
	 * 根据flag计算type：
	 * 自己的为1，密友的为2，分组的为3，其他为0
	 */
	public static int caclType(long flag) {
		if(StatusFlagUtil.isSelf(flag)){
			return 1;
		}else if(StatusFlagUtil.isCloseFriend(flag)){
			return 2;
		}else if(StatusFlagUtil.isGroupStatus(flag)){
			return 3;
		}else {
			return 0;
		}
	}
	
    /**
     * Returns the index of the first element whose id exceeds searchId, scanning from index 1.
     * Returns -1 when searchId is below the first id or not below any id. For example, with ids
     * [10,20,30], 15 gives 1, 5 gives -1 and 30 gives -1.
     */
    public static int getPosInAscOrder(List<IdObj> idObjs, long searchId) {
        if (idObjs == null || idObjs.size() == 0)
            return -1;

        if (searchId < idObjs.get(0).id)
            return -1;

        for (int i = 1; i < idObjs.size(); i++) {
            if (searchId < idObjs.get(i).id)
                return i;
        }
        return -1;
    }
    
	/**
	 * Returns the last id before each change of day-of-month between neighbouring ids, using
	 * UuidHelper's id-to-date mapping. The final id is never added, so ids dated day 3, 3, 4 give
	 * just the second id.
	 */
	public static List<Long> splitByDay(List<IdObj> idObjs) {
		if (CollectionUtils.isEmpty(idObjs)) return Collections.emptyList();
		
		List<Long> rs = new ArrayList<Long>();
		Iterator<IdObj> it = idObjs.iterator();
		// Calling next() here is safe because the empty check above has already returned on an
		// empty list.
		long lastId = it.next().id;
		Date lastDate = UuidHelper.getDateFromId(lastId);
		while(it.hasNext()) {
			long id = it.next().id;
			Date date = UuidHelper.getDateFromId(id);
			if(date.getDate() != lastDate.getDate()){
				rs.add(lastId);
			}
			lastId = id;
			lastDate = date;
		}
		
		return rs;
	}
	
	/**
	 * Removes in place every raw id that matches an excluded id or one of that id's merged ids.
	 * rawIds must support Iterator.remove.
	 */
	public static void removeCachedAndMergedId(Collection<IdObj> rawIds, Collection<IdObj> excludeIds) {
		if (CollectionUtils.isEmpty(rawIds) || CollectionUtils.isEmpty(excludeIds)) return;
		
		Set<Long> cachedAndMerged = new HashSet<Long>();
		for (IdObj exclude : excludeIds) {
			cachedAndMerged.add(exclude.id);
			if (!CollectionUtils.isEmpty(exclude.mergeIds)) {
				for (IdObj merged : exclude.mergeIds)
					cachedAndMerged.add(merged.id);
			}
		}
		
		for (Iterator<IdObj> it = rawIds.iterator(); it.hasNext();) {
			IdObj id = it.next();
			if (cachedAndMerged.contains(id.id)) {
				it.remove();
			}
		}		
	}
	
}
