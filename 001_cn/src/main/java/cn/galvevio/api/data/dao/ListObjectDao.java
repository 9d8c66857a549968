package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.model.ListObject;

import java.sql.SQLException;
import java.util.List;

/**
 * list数据access接口
 */
public interface ListObjectDao extends BaseDao<ListObject> {

    /**
     * 更改列表头像
     * 
     * @param listObject
     *            列表对象
     * @param imageUrl
     *            图像地址
     * @return 操作影响大小
     * @throws SQLException
     */
    public int updateProfileImage(ListObject listObject, String imageUrl) throws SQLException;

    /**
     * 取得创建列表数
     * 
     * @param userid
     *            用户id
     * @param type
     *            列表类型
     * @param status
     *            列表状态
     * @throws SQLException
     */
    public int getCreateListCount(long userid, int type, int status) throws SQLException;

    /**
     * 查看列表数目
     * 
     * @param type
     *            列表类型
     * @throws SQLException
     */
    public int getTotalListCount(int type) throws SQLException;

    /**
     * 取得创建过列表的用户数
     * 
     * @param type
     *            列表类型
     * @throws SQLException
     */
    public int getTotalListCreaterCount(int type) throws SQLException;

    /**
     * 判断某个列表名在以创建中是否存在
     * 
     * @param userId
     *            uid
     * @param listName
     *            列表名
     * @return 列表存在状态布尔值
     * @throws SQLException
     */
    public boolean isNameExist(long userId, String listName) throws SQLException;

    /**
     * 根据listname获取list
     * 
     * @param userId
     *            用户id
     * @param listName
     *            列表名
     * @return 列表对象
     * @throws SQLException
     */
    public ListObject getByListName(long userId, String listName) throws SQLException;

    /**
     * 根据userId分页获取用户的列表对象集合
     * 
     * @param userId
     *            用户UID
     * @param type
     *            列表对象类型
     * @param status
     *            获取列表状态
     * @param offset
     *            数据偏移量
     * @param limit
     *            数据限制条数
     * 
     * @param asc
     *            是否按创建时间升序排序
     * @param hasToken
     *            是否生成Token字段
     * @return 分页获取列表对象集合
     * @throws SQLException
     */
    public List<ListObject> listListObjects(long userId, int type, int status, long offset, int limit, boolean asc,
            boolean hasToken) throws SQLException;
}
