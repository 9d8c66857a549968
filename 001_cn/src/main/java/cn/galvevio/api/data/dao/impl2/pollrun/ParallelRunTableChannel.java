/*
 * Runs a batched lookup for one table channel on a shared thread pool and gathers the rows into a
 * map of key column plus suffix to value column. The caller passes an entry that pairs a
 * TableChannel with the ids stored in its table, and paralleRun submits a Task and hands back its
 * Future at once. Task.call widens the channel's SQL to one placeholder per id, binds the ids as
 * Long or as strings, and fills a HashMap from each row. The static pool is shared by every caller
 * in the JVM.
 */
package cn.galvevio.api.data.dao.impl2.pollrun;

import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * 并行执行多个tableChannel，按keyColName=>valueColName 收集查询结果
 */

public class ParallelRunTableChannel {
    private static Logger logger = Logger.getLogger(ParallelRunTableChannel.class);
    /**
     * Sized to twice the processor count, so a host with 8 processors runs at most 16 lookups at
     * once; later submissions wait in the queue.
     */
    private static ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    /**
     * The Future yields an empty map, not null, when a column name is empty; query exceptions
     * surface from Future.get.
     */
    public static Future<Map<String, String>> paralleRun(Map.Entry<TableChannel, Set<Long>> entry, final String keySuffix, final String keyColName, final String valueColName, final boolean idIsLong) {
        return service.submit(new Task(entry, keySuffix, keyColName, valueColName, idIsLong));
    }

    public static class Task implements Callable<Map<String, String>> {
        private Map.Entry<TableChannel, Set<Long>> entry = null;
        private String keySuffix = null;
        private String keyColName = null;
        private String valueColName = null;
        private boolean idIsLong = false;

        public Task(Map.Entry<TableChannel, Set<Long>> entry, final String keySuffix, final String keyColName, final String valueColName, final boolean idIsLong) {
            this.entry = entry;
            this.keySuffix = keySuffix;
            this.valueColName = valueColName;
            this.keyColName = keyColName;
            this.idIsLong = idIsLong;
        }

        @Override
        public Map<String, String> call() throws Exception {
            // 将结果会返回
            final Map<String, String> results = new HashMap<String, String>();
            // Both column names are needed to read each row, so the task returns the empty map
            // before touching the database.
            if(StringUtils.isEmpty(this.keyColName) || StringUtils.isEmpty(this.valueColName))
            {
                ParallelRunTableChannel.logger.error("keyColname is empty or null, valueColName is empty or null");
                return results;
            }
            // 取出本次执行的TableChannel 以及参数等
            TableChannel tableChannel = this.entry.getKey();
            JdbcTemplate template = tableChannel.getJdbcTemplate();
            String sql = tableChannel.getSql();
            Set<Long> sameTableIds = this.entry.getValue();

            // 生成批量读取的sql语句
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());

            // idIsLong chooses the bind type, Long values or their string forms; the placeholder
            // count from createMutiGetSql matches the set size, so every id is bound.
            template.query(sql, this.idIsLong ? sameTableIds.toArray(new Long[sameTableIds.size()]) : DaoUtil.toStringArr(sameTableIds), new RowMapper() {
                @Override
                public Object mapRow(ResultSet rs, int i) throws SQLException {

                    // The key is the key column's value with keySuffix appended, so "123" and
                    // suffix "_x" give "123_x"; a later row with the same key overwrites an
                    // earlier one, and mapRow returns null because results live only in the map.
                    results.put(rs.getString(keyColName)+keySuffix, rs.getString(valueColName));
                    return null;
                }
            });
            return results;
        }
    }

}
