package cn.galvevio.dm.dao;

import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DMFriendsOpera;

import java.util.List;

/**
 * 粉丝列表操作数据库接口
 * 
 */
public interface DMFriendDao {
	/**
	 * 获取用户互相关注信息
	 * 
	 * @param owneruid
	 *            用户 ID
	 * @param offset
	 *            偏移量
	 * @param count
	 *            返回数量
	 * @return 返回用户与其他人是否互关信息列表
	 */
	List<DMFriendsOpera> getDMFriendsOpera(long owneruid, int offset, int count);

	/**
	 * 根据 defualt 或 blacklist 获取用户互相关注信息
	 * 
	 * @param owneruid
	 *            用户 ID
	 * @param offset
	 *            偏移量
	 * @param count
	 *            返回数量
	 * @return 返回用户与其他人是否互关信息列表
	 */
	List<DMFriendsOpera> getDMFriendsOperaByFriendType(long owneruid, int offset, int count, DMFriendType friendType);

	/**
	 * 获取用户与指定用户相互关注信息
	 * 
	 * @param owneruid
	 *            用户 ID
	 * @param otheruid
	 *            指定 用户 ID
	 * @param friendType
	 *            互相关注分类
	 * @return 返回用户与其他人是否互关信息列表
	 */
	DMFriendsOpera getDMFriendOpera(long owneruid, long otheruid, DMFriendType friendType);

	/**
	 * 保存用户互相关注信息
	 * 
	 * @param friendsOpera
	 * @return 是否成功
	 */
	boolean saveDMFriendsOpera(DMFriendsOpera friendsOpera);
}
