/*
 * Stores material configurations in one sharded table through the JdbcTemplates router. Every
 * method resolves its target with getDBInfo(1L), so all reads and writes go to the single
 * database, table and template that id 1 maps to. The SQL templates carry $db$ and $table$
 * placeholders that generateSql fills before execution, and all reads share one private query
 * helper and one row mapper. Failures are caught and logged rather than thrown: writes report
 * false, the count reports 0, and list reads report an empty list.
 */
package com.weibo.api.materialconfig.dao.impl;

import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.dao.DBInfo;
import com.weibo.api.materialconfig.dao.JdbcTemplates;
import com.weibo.api.materialconfig.dao.MaterialConfigDao;
import com.weibo.api.materialconfig.utils.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class MaterialConfigDaoImpl implements MaterialConfigDao {
    private static final Logger log = LoggerFactory.getLogger(MaterialConfigDaoImpl.class);

    /**
     * The 23 columns and 23 placeholders are bound by position, so addMaterialConfig must pass its
     * values in exactly this column order.
     */
    private static final String INSERT =
            "insert into $db$.$table$ "
                    + "(name, message_type, message_sub_type, discard, use_vip_white_list, "
                    + "tail_num_min, tail_num_max, filter_days7_count3, "
                    + "block_type, block_strategy, filter_follow_relation, follow_unread, weight_sort, "
                    + "save_filter_card, push, wild_type, wild_data_url, build_wild_data, message_content_type, "
                    + "content, extension, create_time, update_time) "
                    + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The key columns come last, after update_time; create_time is left unchanged by updates.
     */
    private static final String UPDATE_BY_KEY =
            "update $db$.$table$ set "
                    + "name=?, discard=?, use_vip_white_list=?, tail_num_min=?, tail_num_max=?, filter_days7_count3=?, "
                    + "block_type=?, block_strategy=?, filter_follow_relation=?, follow_unread=?, weight_sort=?, save_filter_card=?, "
                    +"push=?, wild_type=?, wild_data_url=?, build_wild_data=?, message_content_type=?, "
                    + "content=?, extension=?, update_time=? where message_type=? and message_sub_type=?";

    private static final String DELETE_ALL =
            "delete from $db$.$table$";

    private static final String DELETE_BY_TYPE =
            "delete from $db$.$table$ where message_type=? and message_sub_type=?";

    /**
     * No order by clause, so row order is left to the database.
     */
    private static final String QUERY_ALL =
            "select * from $db$.$table$";

    private static final String QUERY_COUNT =
            "select count(1) from $db$.$table$";

    /**
     * Paged read ordered by create_time; the two placeholders are the offset and then the row
     * count of the limit clause.
     */
    private static final String QUERY_PAGE =
            "select * from $db$.$table$ order by create_time asc limit ?,?";

    /**
     * Returns at most one row per key, read back through the shared list helper.
     */
    private static final String QUERY_BY_KEY =
            "select * from $db$.$table$ where message_type=? and message_sub_type=? limit 1";

    /**
     * The bean named materialConfigDataBases must be a JdbcTemplates with its templates and shard
     * settings already set.
     */
    @Autowired
    @Qualifier("materialConfigDataBases")
    private JdbcTemplates jdbcTemplates;

    @Override
    public boolean deleteAllMaterialConfig() {
        // result turns true only after the update call returns without throwing; every write
        // method here follows this pattern.
        boolean result = false;
        DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
        try {
            String updateSql = generateSql(DELETE_ALL, dbInfo);
            // Deletes every row of the resolved table, with no condition.
            dbInfo.getJt().update(updateSql);
            result = true;
        } catch (Exception e) {
            log.warn("updateMaterialConfig error", e);
        }
        log.warn("updateMaterialConfig, result:{}", result);
        return result;
    }

    @Override
    public boolean deleteMaterialConfig(MaterialConfig materialConfig) {
        boolean result = false;
        DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
        int messageType = materialConfig.getMessageType();
        int messageSubType = materialConfig.getMessageSubType();
        try {
            String updateSql = generateSql(DELETE_BY_TYPE, dbInfo);
            // Removes only the row matching both message type and sub type. A key with no match
            // still reports true, since only an exception yields false.
            dbInfo.getJt().update(updateSql, messageType, messageSubType);
            result = true;
        } catch (Exception e) {
            log.warn("deleteMaterialConfig error, messageType:{}, messageSubType:{}", messageType, messageSubType, e);
        }
        log.warn("deleteMaterialConfig, messageType:{}, messageSubType:{}, result:{}", messageType, messageSubType, result);
        return result;
    }

    @Override
    public boolean addMaterialConfig(MaterialConfig materialConfig) {
        boolean result = false;
        // Whether a duplicate key is rejected depends on the table's constraints; if it is, the
        // exception yields false.
        DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
        try {
            String insertSql = generateSql(INSERT, dbInfo);
            // Arguments follow the INSERT column order, including the caller-supplied create_time
            // and update_time.
            dbInfo.getJt().update(insertSql,
                    materialConfig.getName(), materialConfig.getMessageType(), materialConfig.getMessageSubType(),
                    Util.getIntValue(materialConfig.isDiscard()), Util.getIntValue(materialConfig.isUseVipWhiteList()),
                    materialConfig.getTailNumMin(), materialConfig.getTailNumMax(),
                    Util.getIntValue(materialConfig.isFilterDays7Count3()), materialConfig.getBlockType(), materialConfig.getBlockStrategy(),
                    Util.getIntValue(materialConfig.isFilterFollowRelation()), materialConfig.isFollowUnread(), materialConfig.getWeightSort(),
                    Util.getIntValue(materialConfig.isSaveFilterCard()),Util.getIntValue(materialConfig.isPush()), Util.getIntValue(materialConfig.isWildType()),
                    materialConfig.getWildDataUrl(), Util.getIntValue(materialConfig.isBuildWildData()), materialConfig.getMessageContentType(),
                    materialConfig.getContent(), materialConfig.getExtension(), materialConfig.getCreateTime(), materialConfig.getUpdateTime());
            result = true;
        } catch (Exception e) {
            log.warn("addMaterialConfig error, materialConfig:{}", materialConfig, e);
        }
        log.info("addMaterialConfig, materialConfig:{}, result:{}", materialConfig, result);
        return result;
    }

    @Override
    public boolean updateMaterialConfig(MaterialConfig materialConfig) {
        boolean result = false;
        // Touches only rows matching both key columns; a missing row is not inserted.
        DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
        try {
            String updateSql = generateSql(UPDATE_BY_KEY, dbInfo);
            // The last two arguments fill the where clause; the rest follow the order of the set
            // list in UPDATE_BY_KEY.
            dbInfo.getJt().update(updateSql,
                    materialConfig.getName(), Util.getIntValue(materialConfig.isDiscard()), Util.getIntValue(materialConfig.isUseVipWhiteList()),
                    materialConfig.getTailNumMin(), materialConfig.getTailNumMax(), Util.getIntValue(materialConfig.isFilterDays7Count3()),
                    materialConfig.getBlockType(), materialConfig.getBlockStrategy(), Util.getIntValue(materialConfig.isFilterFollowRelation()),
                    materialConfig.isFollowUnread(), materialConfig.getWeightSort(), Util.getIntValue(materialConfig.isSaveFilterCard()),
                    Util.getIntValue(materialConfig.isPush()), Util.getIntValue(materialConfig.isWildType()), materialConfig.getWildDataUrl(),
                    Util.getIntValue(materialConfig.isBuildWildData()), materialConfig.getMessageContentType(),
                    materialConfig.getContent(), materialConfig.getExtension(), materialConfig.getUpdateTime(),
                    materialConfig.getMessageType(), materialConfig.getMessageSubType());
            result = true;
        } catch (Exception e) {
            log.warn("updateMaterialConfig error, materialConfig:{}", materialConfig, e);
        }
        log.warn("updateMaterialConfig, materialConfig:{}, result:{}", materialConfig, result);
        return result;
    }

    @Override
    public int queryAllMaterialConfigsCount() {
        int result = 0;
        try {
            DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
            String querySql = generateSql(QUERY_COUNT, dbInfo);
            // A failure leaves result at 0, so callers cannot tell an error from an empty table.
            result = dbInfo.getJt().queryForInt(querySql);
        } catch (Exception e) {
            log.warn("queryAllMaterialConfigsCount error", e);
        }
        log.info("queryAllMaterialConfigsCount, result:{}", result);
        return result;
    }

    @Override
    public List<MaterialConfig> queryAllMaterialConfigs() {
        // Full-table read with no parameters, so the varargs array is empty.
        return queryMaterialConfigs(QUERY_ALL);
    }

    @Override
    public List<MaterialConfig> queryMaterialConfigs(long offset, int count) {
        // offset and count go straight into the limit clause, in that order.
        return queryMaterialConfigs(QUERY_PAGE, offset, count);
    }

    @Override
    public MaterialConfig queryMaterialConfigByKey(int messageType, int messageSubType) {
        // An empty list, whether from no match or from a failed query, makes this return null.
        List<MaterialConfig> materialConfigs = queryMaterialConfigs(QUERY_BY_KEY, messageType, messageSubType);
        if (CollectionUtils.isNotEmpty(materialConfigs)) {
            // The limit 1 in QUERY_BY_KEY makes this the only row.
            return materialConfigs.get(0);
        }

        return null;
    }

    /**
     * Shared read path: resolves the shard, fills the placeholders, then binds params by position
     * and maps each row with materialConfigRowMapper.
     */
    private List<MaterialConfig> queryMaterialConfigs(String sql, Object... params) {
        List<MaterialConfig> materialConfigs;
        try {
            DBInfo dbInfo = jdbcTemplates.getDBInfo(1L);
            String querySql = generateSql(sql, dbInfo);
            materialConfigs = dbInfo.getJt().query(querySql, params, materialConfigRowMapper);
        } catch (Exception e) {
            // On any exception, callers get an empty list rather than null.
            materialConfigs = new ArrayList<>();
            log.warn("queryMaterialConfigs error, sql:{}, params:{}", sql, params, e);
        }
        log.info("queryMaterialConfigs, sql:{}, params:{}, materialConfigs:{}", sql, params, materialConfigs);
        return materialConfigs;
    }

    /**
     * Maps one row by column name. Under JDBC, SQL NULL reads as 0 for numbers, false for booleans
     * and null for strings.
     */
    private RowMapper<MaterialConfig> materialConfigRowMapper = new RowMapper<MaterialConfig>() {

        @Override
        public MaterialConfig mapRow(ResultSet rs, int i) throws SQLException {
            MaterialConfig materialConfig = new MaterialConfig();
            materialConfig.setName(rs.getString("name"));
            // message_type and message_sub_type together form the key used by the update, the
            // delete and the key lookup.
            materialConfig.setMessageType(rs.getInt("message_type"));
            materialConfig.setMessageSubType(rs.getInt("message_sub_type"));
            materialConfig.setDiscard(rs.getBoolean("discard"));
            materialConfig.setUseVipWhiteList(rs.getBoolean("use_vip_white_list"));
            materialConfig.setTailNumMin(rs.getInt("tail_num_min"));
            materialConfig.setTailNumMax(rs.getInt("tail_num_max"));
            materialConfig.setFilterDays7Count3(rs.getBoolean("filter_days7_count3"));
            materialConfig.setBlockType(rs.getString("block_type"));
            materialConfig.setBlockStrategy(rs.getString("block_strategy"));
            materialConfig.setFilterFollowRelation(rs.getBoolean("filter_follow_relation"));
            materialConfig.setFollowUnread(rs.getBoolean("follow_unread"));
            materialConfig.setWeightSort(rs.getInt("weight_sort"));
            materialConfig.setSaveFilterCard(rs.getBoolean("save_filter_card"));
            materialConfig.setPush(rs.getBoolean("push"));
            materialConfig.setWildType(rs.getBoolean("wild_type"));
            materialConfig.setWildDataUrl(rs.getString("wild_data_url"));
            materialConfig.setBuildWildData(rs.getBoolean("build_wild_data"));
            materialConfig.setMessageContentType(rs.getString("message_content_type"));
            materialConfig.setContent(rs.getString("content"));
            materialConfig.setExtension(rs.getString("extension"));
            // Times are read as longs, in whatever unit callers stored.
            materialConfig.setCreateTime(rs.getLong("create_time"));
            materialConfig.setUpdateTime(rs.getLong("update_time"));
            return materialConfig;
        }
    };

    /**
     * String.replace substitutes every occurrence literally, so a template may use each
     * placeholder more than once.
     */
    private String generateSql(String sqlTemplate, DBInfo dbInfo) {
        return sqlTemplate.replace("$db$", dbInfo.getDbName())
                .replace("$table$", dbInfo.getTableName());
    }
}
