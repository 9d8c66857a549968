package cn.galvevio.dm.service;

import java.util.Date;
import java.util.Map;

/**
 * 屏蔽私信
 *
 */
public interface DMBlockService {

	public abstract boolean setBlockUser(long uid, long blockUid);

	public abstract boolean setBlockUsers(long uid, long[] blockUids);
	
	public abstract boolean deleteBlockUser(long uid, long blockUid);

	public abstract boolean deleteBlockUsers(long uid, long[] blockUids);
	
	public abstract boolean deleteAllBlock(long uid);

	public abstract Map<Long, Date> getBlockList(long uid);

	public abstract boolean isInBlockList(long uid, long blockUid);

	public abstract Map<Long, Date> checkBlockList(long uid, long[] blockUids);

}
