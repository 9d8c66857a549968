/*
 * Builds a MutesDao during Spring bean initialization. The database name, table name and
 * JdbcTemplates go to a MutesDaoImpl builder, and the inherited setters hold the split strategy.
 * afterPropertiesSet builds the DAO that getInstance returns.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.MutesDao;
import cn.galvevio.api.data.dao.impl.MutesDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * see {@link MutesDao}<br/>
 *
 * @see cn.galvevio.api.data.dao.impl.MutesDaoImpl.MutesDaoBuilder
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public final class MutesDaoConfigurator extends AbstractDaoConfigurator
        implements
        SingletonConfigurable<MutesDao> {

    private final MutesDaoImpl.MutesDaoBuilder builder = MutesDaoImpl.create();
    private MutesDao mutesDao;

    private MutesDaoConfigurator() {
    }

    @Override
    public MutesDao getInstance() {
        // Null until afterPropertiesSet has run.
        return mutesDao;
    }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Inherited settings are read here, so they must be set before initialization.
        mutesDao = builder.setDaoStrategyConfig(configure()).build();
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
