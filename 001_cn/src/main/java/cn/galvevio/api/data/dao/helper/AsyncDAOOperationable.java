package cn.galvevio.api.data.dao.helper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 定义需要进行分割的{@link JdbcTemplate}对DB操作的通用接口方法
 * 
 * <p>
 * 假设现在有一条SQL：'SELECT_LIKE(key, "value", limit)'，要从多个DB分别进行SQL查询，
 * 最后把结果合并并返回给调用方。数据层的调用逻辑交由具体的调用方实现，但是分割这个过程
 * 却是统一的。那么就可以把分割这个动作抽出来，把它定义在此接口中，由下层数据层的使用方
 * 进行实现
 * </p>
 * 
 * 
 */
public interface AsyncDAOOperationable<T> {
    
    /**
     * 由哪部分需要分割实现此方法，返回一个含有待计算对象的列表
     * @return 返回含有任务对象的列表集合
     */
    List<Callable<T>> spawnInPieces();
    
}
