/*
 * Declares reads and writes of per-user marks keyed by mark uid and an int mark type, plus edits
 * to ability tags given as strings.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.UserMarkedListModel;
import cn.galvevio.api.user.model.UserMarkedModel;

import java.util.List;
import java.util.Map;

public interface MarkedUsersService {
	public Map<Long,String> getMarkedValuesByTpype(long[] mark_uids,int mark_type);// 标签接口
	public Map<Long, UserMarkedListModel> getUsersMarks(long[] mark_uids,int[] mark_types,boolean active_only);//Map<Long/*mark_uid*/,UserMarkedListModel>
	public List<UserMarkedModel> getAbilityTags(long[] uids, int limit, boolean active_only);
	/**
	 * Sets one mark value for one uid and type, while removeUsersMarks clears a single type across
	 * many uids at once.
	 */
	public boolean setUserMark(long mark_uid, String mark_value,int mark_type);
	public boolean removeUsersMarks(long[] mark_uids,int mark_type);
	public boolean updataAbilityTag(String old_tag, String new_tag );
	/**
	 * 添加才华tag
	 * @param oldTag
	 * @param newTag
	 * @return
	 */
	public boolean addAbilityTag(String oldTag, String newTag );
	/**
	 * 删除才华tag 
	 * @param tag
	 * @return
	 */
	public boolean delAbilityTag(String tag );
}
