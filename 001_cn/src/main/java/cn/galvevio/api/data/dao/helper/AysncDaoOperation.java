package cn.galvevio.api.data.dao.helper;

import java.util.concurrent.Callable;

/**
 * 为{@link AsyncDAOOperationable#spawnInPieces()}方法定义任务计算对象的数据DAO操作接口，
 * 继承自Java {@link Callable}接口并指定其{@link Callable#call()}方法返回值类型为<code>T</code>.
 * 
 * 
 * 
 * @param <T> 此接口的{@link #call()}方法返回值类型
 */
public interface AysncDaoOperation<T> extends Callable<T> {
    
}
