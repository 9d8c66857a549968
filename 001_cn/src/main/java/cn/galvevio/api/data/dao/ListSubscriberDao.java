package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.ListSubscriber;

import java.sql.SQLException;
import java.util.List;

/**
 * 列表订阅dao
 */
public interface ListSubscriberDao extends BaseDao<ListSubscriber> {

    /**
     * 根据列表ID和订阅用户ID以及订阅类型获取列表订阅对象
     * 
     * @param listId
     *            列表id
     * @param subscribeUid
     *            订阅用户id
     * @param type
     *            列表订阅者类型
     * @return 列表订阅对象
     * @throws SQLException
     */
    public ListSubscriber get(long listId, long subscribeUid, int type) throws SQLException;

    /**
     * 根据列表ID和用户UID删除对应
     * 
     * @param listId
     * @param subscribeUid
     * @throws SQLException
     */
    public int remove(long listId, long subscribeUid) throws SQLException;

    /**
     * 根据列表ID分页获取列表
     * 
     * @param listId
     *            列表ID
     * @param type
     *            列表订阅者类型
     * @param offset
     *            数据偏移量
     * @param limit
     *            数据限制条数
     * @param asc
     *            是否为升序
     * @param hasToken
     *            是否生成Token字段
     * @return 分页列表订阅者
     * @throws SQLException
     */
    public List<ListSubscriber> listSubscriberIds(long listId, int type, long offset, int limit, boolean asc,
            boolean hasToken) throws SQLException;

    /**
     * 根据用户ID分页获取用户的列表订阅对象
     * 
     * @param subscribeUid
     *            订阅用户UID
     * @param type
     *            列表订阅者类型
     * @param offset
     *            数据偏移量
     * @param limit
     *            数据限制条数
     * @param asc
     *            是否为升序
     * @param hasToken
     *            是否生成Token字段
     * @return 列表订阅对象集合
     * @throws SQLException
     */
    public List<ListSubscriber> listUserSubscribers(long subscribeUid, int type, long offset, int limit, boolean asc,
            boolean hasToken) throws SQLException;

    /**
     * 判断某个用户是否订阅了该列表
     * 
     * @param listId
     *            列表id
     * @param subscribeUid
     *            订阅用户id
     * @param type
     *            列表订阅者类型
     * @return 是否订阅信息
     * @throws SQLException
     */
    public boolean isListSubscriber(long listId, long subscribeUid, int type) throws SQLException;

    /**
     * 根据列表ID获取列表订阅总数
     * 
     * @param listId
     *            列表id
     * @param type
     *            列表订阅者类型
     * @return 列表订阅统计数据
     * @throws SQLException
     */
    public int getListSubscriberCount(long listId, int type) throws SQLException;

    /**
     * 根据用户ID获取用户订阅列表总数
     * 
     * @param subscribeUid
     *            订阅用户uid
     * @param type
     *            列表订阅者类型
     * @return 订阅总数
     * @throws SQLException
     */
    public int getUserSubscribeCount(long subscribeUid, int type) throws SQLException;

    /**
     * 查看订阅总数
     * 
     * @param type
     *            列表订阅者类型
     * @throws SQLException
     */
    public int getTotalSubscriberCount(int type) throws SQLException;

}
