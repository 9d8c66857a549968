package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * V is the shard key type and T the routing result type, Long and Channel in DaoFactory.
 */
public interface DaoStrategy<V, T> {
    
    /**
     * 分库分表运算
     * 
     * @param key
     * @return 运算结果模型
     */
    T cope(V key);
    
    /**
     * 把接收到的参数按其每个成员的分库信息分组（切片），以此组为单位创建任务并发执行，
     * 并合并所有任务的结果，再返回给调用者。
     * @param keys 指定的参数成员
     * @return 返回二维集合，每个切片作为一个一维集合
     */
    List<List<V>> splitInPieces(V[] keys);
    
    /**
     * Rewrites the table placeholder in sql for the database and table chosen by t, the result of
     * cope.
     */
    String replaceSQLBasedOnSplit(String sql, T t);
    
    /**
     * 构造方法中指定是否需要分库分表，若 <code>split</code> 参数为<b><i>非</i> <code>true</code></b><br>
     * 则此方法直接返回<b><code>false</code></b>，是为了尽可能少的去掉一些条件判断
     * 
     * @return 是否需要分库
     */
    boolean split();
    
    /**
     * 切片任务的等待时长
     * @return 切片任务的等待时长
     */
    long spawnedPieceAwaitTime();
    
    /**
     * 返回分库操作的实现类指定的所有供分库操作的信息对象
     * @return 分库操作的实现类指定的所有供分库操作的信息对象 
     */
    List<JdbcTemplate> channels();
    
}
