/*
 * Builds a TouristFollowingDao during Spring bean initialization. The database name, table name
 * and JdbcTemplates go to a TouristFollowingDaoImpl builder, and the inherited setters hold the
 * split strategy. afterPropertiesSet builds the DAO that getInstance returns.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.TouristFollowingDao;
import cn.galvevio.api.data.dao.impl.TouristFollowingDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * see {@link TouristFollowingDao}<br/>
 *
 * @see cn.galvevio.api.data.dao.impl.TouristFollowingDaoImpl.Builder
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public class TouristFollowingDaoConfigurator extends AbstractDaoConfigurator implements
        SingletonConfigurable<TouristFollowingDao> {

    private final TouristFollowingDaoImpl.Builder builder = TouristFollowingDaoImpl.newBuilder();
    private TouristFollowingDao touristFollowingDao;

    // Private, so only this class or reflection can create instances.
    private TouristFollowingDaoConfigurator() {
    }

    @Override
    public TouristFollowingDao getInstance() {
        // Null until afterPropertiesSet has run.
        return touristFollowingDao;
    }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Inherited split and count settings are read here, so they must be set before
        // initialization.
        touristFollowingDao = builder.setDaoStrategyConfig(configure()).build();
    }

    public void setDatabaseName(String databaseName) {
        builder.setDBName(databaseName);
    }

    public void setTableName(String tableName) {
        builder.setTableName(tableName);
    }

    public void setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
        builder.setJdbcTemplates(jdbcTemplates);
    }
}
