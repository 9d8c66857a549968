/*
 * Command-line tool that logs every status id lying strictly between a start and an end id, read
 * from the status id databases. main initializes ServiceContainer, parses the two ids and stores
 * the cluster databases in the static field, then run visits each instance whose index is a
 * multiple of four, its four databases and the eight status_base tables in each. Every table is
 * read in pages of 500 ids ordered by id, each page starting after the largest id of the previous
 * page. A shared AtomicLong keeps the running total shown in progress logs, and all ids of one
 * table go out in a single log message once that table is done.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.impl.MblogClusterDatabases;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.utils.ConsoleLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.jdbc.core.RowMapper;

public class CollectStatusIdFromDB {
    protected static ConsoleLogger logger = new ConsoleLogger();
    /**
     * buildSql fills in $db$ and $tsf$; both bounds are exclusive, and "order by id limit ?" makes
     * each query return the next page after the lower bound.
     */
    private static final String GET_OLDEST_STATUS_IDS = "select id from $db$.status_base_$tsf$ where id > ? and id < ? order by id limit ?";
    private static final int TABLE_COUNT = 8;
    private static final int BATCH_COUNT = 500;
    /**
     * Never reset, so every count in the logs is cumulative over all tables read so far.
     */
    private AtomicLong total = new AtomicLong();

    @SuppressWarnings("unchecked")
    public void run(final long startId, final long endId) {
        // Reads the static clusterDatabases field, so it must be set before run is called, as main
        // does.
        Map<Integer, Map<MblogClusterDatabases.DataLevel, JdbcTemplate>> idxJts = clusterDatabases.getStatusIdxJts();
        Iterator<Map.Entry<Integer, Map<MblogClusterDatabases.DataLevel, JdbcTemplate>>> idxJtsIter = idxJts.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        JdbcTemplate jts = null;
        Map.Entry<Integer, Map<MblogClusterDatabases.DataLevel, JdbcTemplate>> idxJtsItem = null;
        Set<MblogClusterDatabases.DataLevel> levels = null;
        while (idxJtsIter.hasNext()) {
            idxJtsItem = idxJtsIter.next();
            if (idxJtsItem == null || idxJtsItem.getValue() == null) {
                continue;
            }
            // the last data level's template wins
            levels = idxJtsItem.getValue().keySet();
            for (MblogClusterDatabases.DataLevel level : levels) {
                jts = idxJtsItem.getValue().get(level);
            }
            if (jts == null) {
                continue;
            }

            // each instance holds four consecutive databases
            final int instanceIndex = idxJtsItem.getKey();
            // For example, instance 4 is read as databases status_4 to status_7, while instances
            // 1, 2 and 3 are skipped.
            if (instanceIndex % 4 != 0) {
                continue;
            }
            logger.info(new Date() + "start instance " + instanceIndex + " count " + total.get());
            int firstDbIndex = instanceIndex;
            int lastDbIndex = instanceIndex + 4;
            for (int k = firstDbIndex; k < lastDbIndex; k++) {
                logger.info(new Date() + "start db " + k + " instance " + instanceIndex + " count " + total.get());
                for (int i = 0; i < TABLE_COUNT; i++) {
                    sb = new StringBuilder();
                    // Each table starts again from startId; sId then rises to the last id seen,
                    // and eId stays fixed.
                    long sId = startId;
                    long eId = endId;
                    logger.info(new Date() + "start table " + i + " instance " + instanceIndex + " db " + k + " count " + total.get());
                    boolean isContinue = true;
                    while (isContinue) {
                        final String sql = buildSql(k, i);
                        final List<Long> ids = new ArrayList<Long>(BATCH_COUNT);
                        // The mapper adds each id to ids as a side effect and returns null, so the
                        // list returned by query is not used.
                        jts.query(sql, new Object[]{sId, eId, BATCH_COUNT}, new RowMapper() {
                            @Override
                            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                                ids.add(rs.getLong("id"));
                                return null;
                            }
                        });
                        // An empty page ends this table; the code below then adds zero and appends
                        // nothing.
                        if (ids.size() == 0) {
                            isContinue = false;
                        }
                        total.addAndGet(ids.size());
                        for (Long id : ids) {
                            // Ids arrive in ascending order, so sId ends as the page's last id;
                            // for example, startId 0 and a page ending in 612 make the next query
                            // ask for id > 612.
                            if (id > sId) {
                                sId = id;
                            }
                            sb.append(id);
                            sb.append("\r\n");
                        }
                    }
                    logger.info(sb.toString());
                    logger.info(new Date() + "end table " + i + " instance " + instanceIndex + " db " + k + " count " + total.get());
                }
                logger.info(new Date() + "end db " + k + " instance " + instanceIndex + " count " + total.get());
            }
            logger.info(new Date() + "end instance " + instanceIndex + " count " + total.get());
        }
    }

    /**
     * For example, buildSql(5, 3) gives "select id from status_5.status_base_3 where id > ? and id
     * < ? order by id limit ?".
     */
    private String buildSql(int dbIndex, int tableIndex) {
        String sql = GET_OLDEST_STATUS_IDS.replace("$db$", "status_" + dbIndex);
        sql = sql.replace("$tsf$", String.valueOf(tableIndex));
        return sql;
    }

    public static MblogClusterDatabases clusterDatabases;

    public static void main(String[] args) {
        // If the container fails to initialize, the tool exits without logging anything.
        if (!ServiceContainer.init()) {
            return;
        }
        // Exactly two arguments are required: the start id and the end id.
        if (args == null || args.length != 2) {
            logger.error("invalid args");
            return;
        }
        // Non-numeric arguments make Long.parseLong throw NumberFormatException.
        long startId = Long.parseLong(args[0]);
        long endId = Long.parseLong(args[1]);
        clusterDatabases = ServiceContainer.clusterDatabases;
        logger.info("init all success startId = " + startId + " endId = " + endId);
        CollectStatusIdFromDB h = new CollectStatusIdFromDB();
        h.run(startId, endId);
    }
}
