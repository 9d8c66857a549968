/*
 * Sorts ids into old and new ranges for comments, statuses and direct messages using per-type
 * thresholds set through the setters. calcIdType returns bit flags: old when the id is below the
 * type's max old id, new when above its min new id, and a threshold of 0 counts as no limit, so
 * the same id can be both. shiftIds applies this to a string array and returns the two groups in
 * an IdsWapper, in input order, with ids in the overlap placed in both.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.BaseStatus;

import java.util.LinkedList;
import java.util.List;

public class IdRangeChecker {
	//注意这两个标记在使用的时候是需要二进制与运算的，不能替换
	private static final byte ID_TYPE_OLD = 1<<0;

	/**
	 * With old as 1 and new as 2, the result is 0 for neither, 1 for old only, 2 for new only and
	 * 3 for both.
	 */
	private static final byte ID_TYPE_NEW = 1<<1;
	
	/**
	 * Every threshold starts at 0, which calcIdType treats as no boundary, so with no setters
	 * called each positive id is both old and new.
	 */
	private long minNewIdStatus = 0;
	private long maxOldIdStatus = 0;
	private long minNewIdCmt = 0;
	private long maxOldIdCmt = 0;
	private long minNewIdDm = 0;
	private long maxOldIdDm = 0;
	
	/**
	 * 计算出id类型，返回值是一个byte，由ID_TYPE_OLD和ID_TYPE_NEW组合而成
	 * @param id 计算类型id
	 * @param baseStatusType base_status类型
	 * @return
	 */
	public byte calcIdType(long id, BaseStatus.Type baseStatusType) {
		// Non-positive ids get 0 and so land in neither group.
		if(id <=0 ) {
			return 0;
		}
		
		byte idType = 0;
		
		long maxOldId = getMaxOldId(baseStatusType);
		
		//如果没有old-id分表
		if(maxOldId ==0 || id < maxOldId) {
			idType |= ID_TYPE_OLD; 
		}
		
		long minNewId = getMinNewId(baseStatusType);
		//如果没有分表
		if(minNewId == 0 ||id > minNewId) {
			idType |= ID_TYPE_NEW;
		}

		return idType;
	}
	
	private long getMaxOldId(BaseStatus.Type baseStatusType) {
		// Only comment, status and directMessage have thresholds; any other type throws
		// IllegalArgumentException.
		switch (baseStatusType) {
		case comment:
			return maxOldIdCmt;
		case status:
			return maxOldIdStatus;
		case directMessage:
			return maxOldIdDm;
		default:
			throw new IllegalArgumentException(new StringBuilder(32).append("Unknow base_status type:").append(baseStatusType).toString());
		}
	}
	
	private long getMinNewId(BaseStatus.Type baseStatusType) {
		switch (baseStatusType) {
		case comment:
			return minNewIdCmt;
		case status:
			return minNewIdStatus;
		case directMessage:
			return minNewIdDm;
		default:
			throw new IllegalArgumentException(new StringBuilder(32).append("Unknow base_status type:").append(baseStatusType).toString());
		}
		
	}
		
	public boolean isOld(byte idType) {
		return (idType & ID_TYPE_OLD) > 0;
	}
	
	public boolean isNew(byte idType) {
		return (idType & ID_TYPE_NEW) > 0;
	}
	
	/**
	 * 根据id得范围, 将id分成老字段和新字段两个部分
	 * @param ids
	 * @return
	 */
	public IdsWapper shiftIds(String[] ids, BaseStatus.Type baseStatusType) {
		// An id flagged both ways is added to both lists, so the two arrays can overlap.
		List<String> oldIds = new LinkedList<String>();
		List<String> newIds = new LinkedList<String>();
		
		long id = 0;
		byte idType = 0;
        for(String commentId: ids){
        	id = Util.convertLong(commentId);
        	idType = calcIdType(id, baseStatusType);
            if (isOld(idType)){
            	oldIds.add(commentId);
            }
            if(isNew(idType)) {
            	newIds.add(commentId);
            }
        }
		
        // Arrays are sized exactly, so an empty group gives a zero-length array, never null.
        String[] oldIdsArr = new String[oldIds.size()];
        String[] newIdsArr = new String[newIds.size()];
        //转换为数组
        if(oldIds.size() > 0) {
        	oldIds.toArray(oldIdsArr);
        }

        if(newIds.size() > 0) {
        	newIds.toArray(newIdsArr);
        }
        
        IdsWapper wapper = new IdsWapper(oldIdsArr, newIdsArr);
        return wapper;
	}
	
	
	
	public void setMinNewIdCmt(long minNewIdCmt) {
		this.minNewIdCmt = minNewIdCmt;
	}

	public void setMaxOldIdCmt(long maxOldIdCmt) {
		this.maxOldIdCmt = maxOldIdCmt;
	}

	public void setMinNewIdStatus(long minNewIdStatus) {
		this.minNewIdStatus = minNewIdStatus;
	} 

	public void setMaxOldIdStatus(long maxOldIdStatus) {
		this.maxOldIdStatus = maxOldIdStatus;
	}

	
	public void setMinNewIdDm(long minNewIdDm) {
		this.minNewIdDm = minNewIdDm;
	}

	public void setMaxOldIdDm(long maxOldIdDm) {
		this.maxOldIdDm = maxOldIdDm;
	}

	/**
	 * Holds the old and new id groups built by shiftIds.
	 */
	public static class IdsWapper{
		private String [] oldIds;
		private String [] newIds;
		
		public IdsWapper(String[] oldIds, String[] newIds) {
			super();
			this.oldIds = oldIds;
			this.newIds = newIds;
		}
		public String[] getOldIds() {
			return oldIds;
		}
		public void setOldIds(String[] oldIds) {
			this.oldIds = oldIds;
		}
		public String[] getNewIds() {
			return newIds;
		}
		public void setNewIds(String[] newIds) {
			this.newIds = newIds;
		}
		
	}
	
}
