/*
 * Reads and writes feed strategy settings through the default table channel for the feedconfig
 * alias, with no sharding key. A read returns the value column of the first row matching type and
 * name, and a save binds the arguments FeedConfig builds. Both give null or false when the channel
 * has no template or no SQL.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.data.dao.FeedConfigDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.FeedConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class FeedConfigDaoImpl extends BaseDaoImpl implements FeedConfigDao {
    private static final String GET_STRATEGY_CONFIG = "GET_STRATEGY_CONFIG";
    private static final String SET_STRATEGY_CONFIG = "SET_STRATEGY_CONFIG";
    private static final String TABLE_ALIAS = "feedconfig"; 

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.dao.FeedConfigDao#getValueByTypeAndName(java.lang.String, java.lang.String)
     */
    @Override
    public String getValueByTypeAndName(String type, String name) {
        // A null type or name returns null without touching the database.
        if (type == null || name == null) {
            return null;
        }
        TableChannel channel = tableContainer.getDefaultTableChannel(TABLE_ALIAS, GET_STRATEGY_CONFIG);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        if (template != null && !StringUtils.isEmpty(sql)) {
            return (String) template.query(sql, new Object[] { type, name },
                    new ResultSetExtractor() {
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException,
                                DataAccessException {
                            // Only the first row is read. Further matches are ignored, and no row
                            // gives null.
                            if (rs.next()) {
                                return rs.getString("value");
                            } else {
                                return null;
                            }
                        }
                    });
        }    
        return null;
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.dao.FeedConfigDao#saveConfiguration(cn.galvevio.api.data.model.FeedConfig)
     */
    @Override
    public boolean saveConfiguration(FeedConfig feedConfig) {
        // A null config gives false without a database call.
        if (feedConfig == null) {
            return false;
        }       
        TableChannel channel = tableContainer.getDefaultTableChannel(TABLE_ALIAS, SET_STRATEGY_CONFIG);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        if (template != null && !StringUtils.isEmpty(sql)) {
            // True means the statement ran, not that a row changed, since the update count is not
            // checked.
            template.update(sql, feedConfig.toSqlArgsArray());
            return true;
        }
        return false;
    }
}
