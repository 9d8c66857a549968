/*
 * Builds a PrivateDao during Spring bean initialization. The database name, table name and
 * JdbcTemplates go to a PrivateDaoImpl builder, and the inherited setters hold the split strategy.
 * afterPropertiesSet builds the DAO that getInstance returns.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.PrivateDao;
import cn.galvevio.api.data.dao.impl.PrivateDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * see {@link PrivateDao}<br/>
 *
 * @see cn.galvevio.api.data.dao.impl.PrivateDaoImpl.Builder
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public final class PrivateDaoConfigurator extends AbstractDaoConfigurator implements
        SingletonConfigurable<PrivateDao> {

    private final PrivateDaoImpl.Builder builder = PrivateDaoImpl.newBuilder();
    private PrivateDao privateDao;

    private PrivateDaoConfigurator() {
    }

    @Override
    public PrivateDao getInstance() {
        // Null until afterPropertiesSet has run.
        return privateDao;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Inherited split and count settings are read here, so they must be set before
        // initialization.
        privateDao = builder.setDaoStrategyConfig(configure()).build();
    }

    @Override
    public void destroy() throws Exception {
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
