/*
 * Static helpers for sharded database access: fanning a sliceable operation out to a thread pool,
 * and deriving the database index, the table suffix, the qualified table name and the multi-row
 * VALUES placeholders that a sharded SQL statement needs. The two allocateOrders overloads ask an
 * AsyncDAOOperationable for its Callable pieces, submit each one, and return the futures in piece
 * order for the caller to wait on. One overload uses the class's own fixed pool and the other uses
 * a pool the caller passes in. The remaining methods are pure string and arithmetic helpers that
 * share no state: locateChannel picks the JdbcTemplate, and replaceSQLWithHashedTableName then
 * uses the resulting Channel's hex split and hash to rewrite the SQL.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 提供了{@link JdbcTemplate}对DB操作的辅助方法的静态类
 * 
 * 
 */
public final class AsyncDAOOperationHelper {
    private static final int DEFAULT_MAX_WORKERS = 16;
    private static final int DEFAULT_CORE_WORKERS = 16;
    
    /**
     * A fixed pool of 16 threads with an unbounded queue, created when the class loads and used
     * only by the deprecated allocateOrders overload; pieces beyond 16 running tasks wait in the
     * queue.
     */
    private static final ThreadPoolExecutor pool
                = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_MAX_WORKERS);
    
    static {
        pool.setCorePoolSize(DEFAULT_CORE_WORKERS);
        
        // At JVM exit the hook stops the pool from accepting new work while still letting pieces
        // that are already queued run.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (null != pool) {
                    pool.shutdown();
                }
            }
        });
    }
    
    /**
     * 对指定的数据库查询操作进行（由操作自身提供的）切片并启动后台任务并发处理
     * @param operation 需要处理的数据库操作
     * @return 一个含有{@link Future}的集合对象.
     *   如果指定的操作不需要分割，则返回一个空的集合对象（所以返回值不会为<code>null</code>）
     * 
     * @deprecated 不建议使用！
     */
    @Deprecated
    public static <T> List<Future<T>> allocateOrders(AsyncDAOOperationable<T> operation) {
        if (null == operation) {
            throw new NullPointerException("operation must not be null");
        }
        // spawnInPieces must not return null, or isEmpty throws NullPointerException; an empty
        // list returns an immutable empty list, so callers must not add to the result.
        List<Callable<T>> pieces = operation.spawnInPieces();
        if (pieces.isEmpty()) {
            return Collections.emptyList();
        }
        // Futures are kept in the same order as the pieces, so the caller can match each result
        // back to its slice.
        List<Future<T>> tasks = new ArrayList<Future<T>>();
        for (Callable<T> piece : pieces) {
            Future<T> future = pool.submit(piece);
            tasks.add(future);
        }
        return tasks;
    }
    
    /**
     * 对指定的数据库查询操作进行（由操作自身提供）切片并使用指定的线程池启动后台任务并发处理
     * @param operation 需要处理的数据库操作
     * @param pool 具体的线程池
     * @return 一个含有{@link Future}的集合对象.
     *   如果指定的操作不需要分割，则返回一个空的集合对象（所以返回值不会为<code>null</code>）
     */
    public static <T> List<Future<T>> allocateOrders(AsyncDAOOperationable<T> operation, ThreadPoolExecutor pool) {
        if (null == operation) {
            throw new NullPointerException("operation must not be null");
        }
        List<Callable<T>> pieces = operation.spawnInPieces();
        if (pieces.isEmpty()) {
            return Collections.emptyList();
        }
        List<Future<T>> tasks = new ArrayList<Future<T>>();
        for (Callable<T> piece : pieces) {
            // The pool parameter shadows the static field, so these pieces run on the caller's
            // executor and not on the class's own pool.
            Future<T> future = pool.submit(piece);
            tasks.add(future);
        }
        return tasks;
    }
    
    /**
     * 根据分表逻辑返回分表后缀
     * @param value { 分表逻辑的输入参数 }
     * @return 分表后缀字符串（小于0x10 的情况前缀为0，如：3 =&gt; "03"）
     */
    public static String computeHashStrValue(int value) {
        // Long.toHexString gives lowercase digits and only one-digit results get a leading zero,
        // e.g. 3 gives "03" and 26 gives "1a", while 300 gives "12c" with three characters; a
        // negative int widens to a long and yields sixteen digits.
        StringBuilder result = new StringBuilder(2);
        String hex = Long.toHexString(value);
        if (hex.length() == 1) {
            result.append(0);
        }
        result.append(hex);
        return result.toString();
    }
    
    /**
     * 根据关注关系表的分库分表逻辑计算对应的库、表信息，并把它们封装返回给调用方
     * @param id 输入的uid关键字
     * @param hashCount { 表水平拆分总数 }
     * @param splitCount { 数据库拆分总数 }
     * @param channels 与每个数据库一一对应的{@link JdbcTemplate}实例集合
     * @return 构造{@link Channel}实例封装分库信息并返回
     * @throws ArrayIndexOutOfBoundsException { 数据库未拆分的情况下或分库数量未覆盖所有拆分库的情况下，会访问越界抛出此异常 }
     */
    public static Channel locateChannel(long id, int hashCount, int splitCount, List<JdbcTemplate> channels) 
            throws ArrayIndexOutOfBoundsException {
        
        // The table index comes from the uid, and splitIndicator groups consecutive tables per
        // database, e.g. hashCount 256 and splitCount 8 give 32 tables per database, so table 70
        // maps to database 70 / 32 = 2; if splitCount is 0 or larger than hashCount the inner
        // quotient is 0 and the division throws ArithmeticException.
        int hashIndicator
              = ApiUtil.getHash4split(id, hashCount);
        // 每个库对应 hashCount / splitCount 张表，由表序号得到库序号
        int splitIndicator = hashIndicator / (hashCount / splitCount);
        // channels needs at least splitIndicator + 1 entries, otherwise get throws an
        // index-out-of-bounds exception.
        Channel ch = new Channel(id, splitIndicator, hashIndicator, channels.get(splitIndicator));
        return ch;
    }
    
    /**
     * 把传进来的SQL语句中的表名根据指定输入参数变换实际查询将使用的表名
     * @param sql SQL语句
     * @param channel 分库分表信息
     * @param prefixedDBName 是否需要在表名前自动添加数据库名称作为前缀
     * @param differentiateSplit 配置<code>prefixedDBName</code>时是否需要区分不同的split
     * @param dbName { 数据库名称 }
     * @param tableName { 原始表名称 }
     * @param placeHolder 在传进来的SQL语句中使用某个字符串作为需要替换的标记，请在此指定此标记
     * @return 处理表名后的SQL语句
     */
    public static String replaceSQLWithHashedTableName(String sql, Channel channel,
                boolean prefixedDBName, boolean differentiateSplit,
                String dbName, String tableName, String placeHolder) {
        String dbPrefix = null;
        String tblName = null;
        if (prefixedDBName) {
            if (differentiateSplit) {
                // With both flags set, the database name carries the split suffix, e.g. dbName
                // "db", hex split "02", table "t" and hex hash "1a" give "db_02.t_1a"; with
                // prefixedDBName alone they give "db.t_1a".
                dbPrefix = dbName + "_" + channel.getHexSplit();
            } else {
                dbPrefix = dbName;
            }
        }
        tblName = tableName + "_" + channel.getHexHash();
        // String.replace substitutes every occurrence of placeHolder, not only the first, and a
        // placeholder missing from sql leaves sql unchanged.
        return null != dbPrefix
                    ? sql.replace(placeHolder, dbPrefix + "." + tblName)
                    : sql.replace(placeHolder, tblName);
    }
    
    /**
     * 创建一个value占位符字符串，它是关系型DB操作指定不定个数的记录时所需。<br>
     * 如在批量插入记录到关系型DB表时需要的value占位符列表'(?, ?, ?), (?, ?, ?)'.
     * 
     * <p>
     * <strong>Tip:</strong>
     * 排除<code>sql</code>中本身可能含有占位符的可能，所以占位符的数量最终反映的是一个字符'?'的数量.
     * </p>
     * 
     * @param sql 要向其中添加value占位符参数的SQL语句
     * @param valuesLength 占位符列表的个数（即记录数）
     * @param placeHolderCount 每个占位符列表中'?'的个数
     * @param appended 是否把占位符字符串追加到<code>sql</code>语句后
     * @return 创建后的完整SQL语句
     * @throws NullPointerException 如果<code>sql</code>值为<code>null</code>
     */
    public static String createValuesPlaceHolders(String sql, int valuesLength,
                                                int placeHolderCount, boolean appended)
                                                    throws NullPointerException {
        if (null == sql) {
            throw new NullPointerException("sql must not be null");
        }
        // Zero records or zero columns add nothing, and sql is returned exactly as passed.
        if (0 == valuesLength || 0 == placeHolderCount) {
            return sql;
        }
        
        int length = sql.length();
        // 计算占位符列表(如'(?, ?, ?)')长度及构建其字符串值（for循环内）
        // length({'(',')'}) + length('?, ') * (placeHolderCount - 1) + length('?')
        // => 2 + 3 * (placeHolderCount - 1) + 1
        int placeHoderUnitLength = 2 + 3 * (placeHolderCount - 1) + 1;
        StringBuilder placeHolder = new StringBuilder(placeHoderUnitLength);
        placeHolder.append("(");
        for (int i = 0; i != placeHolderCount - 1; i++) {
            placeHolder.append("?, ");
        }
        placeHolder.append("?");
        placeHolder.append(")");
        // 计算所有占位符列表的累加长度
        // length(placeHolder) * valuesLength + length(', ') * (valuesLength - 1)
        int valuesTotalLength = 2 * (valuesLength - 1) + placeHoderUnitLength * valuesLength;
        // E.g. 2 records of 3 columns: the unit "(?, ?, ?)" is 9 chars and the total is 2*1 + 9*2
        // = 20, so the builder is sized exactly and does not have to grow.
        length += valuesTotalLength;
        
        StringBuilder value = null;
        // appended时先在sql后追加', '，再追加占位符列表
        if (appended) {
            // The extra 2 reserves room for the separator written between sql and the first group.
            length += 2;
            value = new StringBuilder(length);
            value.append(sql);
            value.append(", ");
            for (int i = 0; i != valuesLength - 1; i++) {
                value.append(placeHolder).append(", ");
            }
            value.append(placeHolder);
        } else {
            // The groups follow sql directly, so any VALUES keyword and spacing must already end
            // sql, e.g. "INSERT ... VALUES " followed by "(?, ?), (?, ?)".
            value = new StringBuilder(length);
            value.append(sql);
            for (int i = 0; i != valuesLength - 1; i++) {
                value.append(placeHolder).append(", ");
            }
            value.append(placeHolder);
        }
        return value.toString();
    }
    
}
