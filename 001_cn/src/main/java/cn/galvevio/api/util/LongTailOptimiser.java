package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Description：长尾优化工具：
 * 
 * <pre>
 *          该工具用来对一些排序字段上存在索引的翻页语句做长尾优化，
 *      通过偏移量缓存和排序字段上限定区间两种优化策略，使用时把待优化的SQL改为适当的上限区间，然后再把优化后的SQL发
 *      给数据库进行查询。上层应用应负责该工具的初始化, 并在每次调用前通过optimise()获得新的SQL及已查询条数，在每次调用后
 *      通过flush()更新缓存
 * </pre>
 * 
 * </p>
 * 
 * 
 */
public class LongTailOptimiser {

    /**
     * 应避免的起始位移的最小跨度
     */
    private static final int BASE = 2000;
    /**
     * 缓存查找范围的搜索窗口大小
     */
    private static final int BATCH = 3;

    /**
     * 长尾缓存引用
     */
    private MemCacheStorage<long[]> cache;

    /**
     * 
     * <p>
     * Description: 根据长尾优化缓存优化查询条件
     * </p>
     * 
     * @param query
     */
    public void optimise(Query query) {
        // Offsets below BASE are left as they are. Nothing is cached for them either, matching
        // flush.
        if (query.originOffset < BASE) {
            return;
        }

        long[] array = getNearByOffset(query.prefix, query.originOffset);
        if (null == array) {
            return;
        }

        // array[1] is the sort value saved for offset array[0]. getOffset then subtracts array[0]
        // from the original offset.
        String sql = optimiseSql(query.originSql, query.name, array[1], query.isDesc);
        if (sql.equals(query.originSql)) {
            return;
        }
        query.cache = array;
        query.sql = sql;
    }

    /**
     * 对于给定的位移查看当前桶及之前的桶内是否存在优化缓存,如果存在,取其中不大于该偏移量而且是离该偏移量最近的一个
     * 
     * @param prefix 桶关键字
     * @param offset 位移
     * @return 优化位移及其值
     */
    private long[] getNearByOffset(String prefix, int offset) {
        List<String> keys = new ArrayList<String>(BATCH);
        for (int i = 0; i < BATCH; i++) {
            // Checks the current bucket and up to two earlier ones. For example, offset 6500
            // checks buckets 6000, 4000 and 2000, nearest first. Bases of zero or below are not
            // searched.
            int base = offset - i * BASE;
            if (base <= 0) {
                break;
            }
            keys.add(getKey(prefix, base));
        }

        Map<String, long[]> map = cache.getMulti(keys.toArray(new String[] {}));
        for (String key : keys) {
            long[] array = map.get(key);
            // A hit from the current bucket may have been saved at a higher offset, such as 6800
            // for a query at 6500. It is skipped, and an earlier bucket is used instead.
            if (null != array && array[0] <= offset) {
                return array;
            }
        }
        return null;
    }

    /**
     * 对SQL进行优化，减少数据库单次查询的list-range
     * 
     * @param sql 原始sql
     * @param name 被查索引字段名称
     * @param id 取范围的上限值
     * @param isDesc 升序或降序
     * @return 修改后的sql
     */
    private String optimiseSql(String sql, String name, long id, boolean isDesc) {
        StringBuilder limit = new StringBuilder();
        // For example, name "mid", descending and id 99 give " mid<=99 and". The value is included
        // so the row at the cached offset is kept.
        limit.append(" " + name).append(isDesc ? "<=" : ">=").append(id + " and");

        StringBuilder sqlBuilder = new StringBuilder(sql);
        // Finds only lowercase "where", and uses the first match even if it is inside a name.
        // Inserting at index+5 puts the condition right after that word.
        int index = sqlBuilder.indexOf("where");
        if (index > 0) {
            sqlBuilder.insert(index + 5, limit.toString());
        } else {
            ApiLogger.warn("cat not find where clause in sql:" + sql);
        }

        return sqlBuilder.toString();
    }

    /**
     * 缓存查询偏移量
     * 
     * @param prefix 前缀
     * @param offset 偏移量
     * @param id 相应偏移量对应的排序字段值
     */
    private void saveOffset(String prefix, int offset, long id) {
        String key = getKey(prefix, offset);
        cache.set(key, new long[] {offset, id});
    }

    /**
     * 对于给定的偏移量计算其所属桶关键字
     * 
     * @param prefix 偏移量所属取值的键前缀
     * @param offset 查询的偏移量
     * @return
     */
    private String getKey(String prefix, int offset) {
        // Rounds down to a multiple of BASE. For example, offset 4500 gives key prefix + ".4000".
        int base = offset - offset % BASE;
        return prefix + "." + base;
    }

    /**
     * 
     * <p>
     * Description:更新长尾缓存
     * </p>
     * 
     * @param query 查询条件对象
     * @param id 当前查询位移对应的排序字段值
     */
    public void flush(Query query, long id) {
        // 小于BASE不做缓存
        if (query.originOffset < BASE) {
            return;
        }

        // 如果无缓存,或者所在桶和上次查询的桶不一样时,新增缓存
        if (null == query.cache || query.originOffset / BASE != query.cache[0] / BASE) {
            saveOffset(query.prefix, query.originOffset, id);
        }
    }

    public MemCacheStorage<long[]> getCache() {
        return cache;
    }

    public void setCache(MemCacheStorage<long[]> cache) {
        this.cache = cache;
    }

    /**
     * 查询条件类，保存原始sql、排序字段、排序字段前缀、偏移量以及缓存信息
     * 
     */
    public static class Query {
        /**
         * 原始查询sql
         */
        public String originSql;
        /**
         * 查询位移
         */
        public int originOffset;
        /**
         * 排序字段名称
         */
        public String name;
        /**
         * 排序方式，true为降序，false为升序
         */
        private boolean isDesc = true;
        /**
         * 排序字段值在缓存中的键前缀
         */
        public String prefix;
        /**
         * 优化后查询sql
         */
        private String sql = null;
        /**
         * 优化缓存
         */
        public long[] cache;

        /**
         * 
         * @param sql
         * @param offset
         * @param name
         * @param prefix
         */
        public Query(String sql, int offset, String name, String prefix) {
            this(sql, offset, name, prefix, true);
        }

        /**
         * 
         * @param sql 原始sql
         * @param offset 原始sql查询的offset偏移量
         * @param name 排序字段名称,如mid
         * @param prefix 缓存键前缀
         * @param isDesc 排序字段是否降序,true降序,false升序
         */
        public Query(String sql, int offset, String name, String prefix, boolean isDesc) {
            this.originOffset = offset;
            this.originSql = sql;
            this.name = name;
            this.isDesc = isDesc;
            // Ascending and descending queries get separate keys. For example, prefix "u1"
            // descending becomes "u1_d".
            this.prefix = prefix + (isDesc ? "_d" : "_a");
        }

        /**
         * 
         * <p>
         * Description:获取优化后查询sql
         * </p>
         * 
         * @return
         */
        public String getSql() {
            return sql != null ? sql : originSql;
        }

        /**
         * 
         * <p>
         * Description:获取优化后查询offset
         * </p>
         * 
         * @return
         */
        public int getOffset() {
            // This is the offset still left to skip after the range condition. For example, 6500
            // with cache offset 4000 gives 2500.
            return null != cache ? (int) (originOffset - cache[0]) : originOffset;
        }
    }

}
