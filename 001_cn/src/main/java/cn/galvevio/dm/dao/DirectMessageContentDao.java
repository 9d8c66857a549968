package cn.galvevio.dm.dao;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.model.MsgStatus;

import java.util.List;

/**
 * 操作DM内容表数据库接口
 * 
 */
public interface DirectMessageContentDao {

	/**
	 * 保存私信数据
	 * 
	 * @param dm
	 * @return 返回保存成功的对象, 不成功就返回 null
	 */
	public DirectMessage saveContent(DirectMessage dm);

	/**
	 * 根据ID获取私信
	 * 
	 * @param id
	 * @return 返回私信, 不存在的返回 null
	 */
	public DirectMessage getDM(long id);

	/**
	 * 根据ID数组, 批量获取私信
	 * 
	 * @param ids
	 * @return 返回私信列表. 部分/全部 找不到的 ID 不在列表中
	 */
	public List<DirectMessage> getDMs(long[] ids);

	/**
	 * 删除指定的id列表列表
	 * 
	 * @param ids
	 * @return 返回成功更新的数量
	 */
	int deleteDirectMessages(long[] ids);

	/**
	 * 根据 ID 更新 DirectMessage 状态
	 * 
	 * @param id
	 *            id 数组
	 * @param status
	 *            修改之后的 status
	 * @return 成功更新的条数
	 */
	int updateDirectMeassgeStatusByIds(long[] id, MsgStatus status);

	/**
	 * Returns the JdbcTemplate for the shard that holds id under the sharding strategy registered
	 * as type.
	 */
	public JdbcTemplate getJt(long id, String type);

	/**
	 * Fills the database and table placeholders in sql with the shard chosen for id under strategy
	 * type.
	 */
	public String generateSql(String sql, long id, String type);

}
