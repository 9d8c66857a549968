package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.ListMember;

import java.sql.SQLException;
import java.util.List;

/**
 * 列表成员dao
 */
public interface ListMemberDao extends BaseDao<ListMember> {

    /**
     * 修改列表成员备注信息
     * 
     * @param listMember
     *            列表成员对象
     * @return 操作影响条数
     * @throws SQLException
     */
    public int updateRemark(ListMember listMember) throws SQLException;

    /**
     * 根据列表ID和成员UID以及列表成员类型获取对用列表成员信息
     * 
     * @param listId
     *            列表ID
     * @param memberUid
     *            成员UID
     * @param type
     *            列表成员类型
     * @return 列表成员信息
     * @throws SQLException
     */
    public ListMember get(long listId, long memberUid, int type) throws SQLException;

    /**
     * 根据列表ID和成员UID删除对应列表成员
     * 
     * @param listId
     *            列表ID
     * @param memberUid
     *            成员UID
     * @return 操作影响条数
     * @throws SQLException
     */
    public int remove(long listId, long memberUid) throws SQLException;

    /**
     * 根据用户UID和列表ID判断该用户是否为列表中的成员
     * 
     * @param listId
     *            列表ID
     * @param memberUid
     *            用户UID
     * @param type
     *            列表成员类型
     * @return 返回成员存在状态
     * @throws SQLException
     */
    public boolean isListMember(long listId, long memberUid, int type) throws SQLException;

    /**
     * 根据用户UID获取用户被列入的列表数目
     * 
     * @param memberUid
     *            用户UID
     * @param type
     *            列表成员类型
     * @param status
     *            列表状态
     * @return 用户被列入的列表数目
     * @throws SQLException
     */
    public int getUserListedCount(long memberUid, int type, int status) throws SQLException;

    /**
     * 根据列表ID获取列表内列表成员的数目
     * 
     * @param listId
     *            列表ID
     * @param type
     *            列表成员类型
     * @return 列表成员数目
     * @throws SQLException
     */
    public int getListMemberCount(long listId, int type) throws SQLException;

    /**
     * 根据列表ID分页获取列表成员
     * 
     * @param listId
     *            列表ID
     * @param type
     *            列表成员类型
     * @param offset
     *            数据偏移量
     * @param limit
     *            数据限制条数
     * @param asc
     *            是否为升序
     * @param hasToken
     *            是否生成Token字段
     * @return 列表成员信息
     * @throws SQLException
     */
    public List<ListMember> listMemberIds(long listId, int type, long offset, int limit, boolean asc, boolean hasToken)
            throws SQLException;

    /**
     * 根据列表ID获取列表成员UID
     * 
     * @param listId
     *            列表ID
     * @param hasToken
     *            是否生成Token字段
     * @return 列表成员UID
     * @throws SQLException
     */
    public long[] getListMemberUids(long listId, boolean hasToken) throws SQLException;

    /**
     * 根据用户ID分页获取用户被那些列表列入列表成员
     * 
     * @param memberUid
     *            成员UID
     * @param type
     *            列表成员类型
     * @param showHidden
     *            是否显示私有的列表
     * @param offset
     *            数据偏移量
     * @param limit
     *            数据限制条数
     * @param asc
     *            是否为升序
     * @param hasToken
     *            是否生成Token字段
     * @return 列表成员信息
     * @throws SQLException
     */
    public List<ListMember> listUserListedListIds(long memberUid, int type, int showHidden, long offset, int limit,
            boolean asc, boolean hasToken) throws SQLException;
}
