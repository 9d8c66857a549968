/*
 * Declares group-source operations: adding or deleting a source uid for a user across several
 * group ids, reading sources for one or many users, and checking special groups.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.GroupModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 类描述：微群关系添加 细粒度添加
 */
public interface GroupCoreService {
    /**
     * Varargs groupId lets one call cover several groups.
     */
    public boolean addGroupSource(long uid, long sourceUid, long... groupId);
    public boolean delGroupSource(long uid, long sourceUid, long... groupId);
	public List<GroupModel> getGroupSource(long groupId,long  uid);
	public Map<Long, List<GroupModel>> mutilGetGroupSource(Long groupId, long... uid);
	/**
	 * 判断特殊组是否存在 如果不存在建立 若存在返回
	 * @param guid
	 * @param ckVlist
	 * @return
	 */
	public Map<Long, Set<Long>> isExistSpecialGroup(long guid, long[] ckVlist);

	boolean delAttForGroupSource(long fuid, long... bj);

}
