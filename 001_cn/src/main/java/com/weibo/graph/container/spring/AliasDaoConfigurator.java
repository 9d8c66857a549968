/*
 * Builds an AliasDao for the Spring container. Setters fill an AliasDaoImpl builder and a separate
 * strategy-config builder. afterPropertiesSet combines them and builds the DAO once, and
 * getInstance hands it out. Unlike the sibling configurators, it keeps its own strategy-config
 * builder instead of inheriting one.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.AliasDao;
import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;
import cn.galvevio.api.data.dao.impl.AliasDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * @see cn.galvevio.api.data.dao.impl.AliasDaoImpl.Builder
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public class AliasDaoConfigurator implements Configurable<AliasDao> {

    private final DaoStrategyConfig.Builder configBuilder = new DaoStrategyConfig.Builder();
    private final AliasDaoImpl.Builder builder = AliasDaoImpl.newBuilder();

    private AliasDao aliasDao;

    private AliasDaoConfigurator() {
    }

    @Override
    public AliasDao getInstance() {
        // Returns null until afterPropertiesSet has run.
        return aliasDao;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after the container has set every property, so the strategy config reflects all
        // split settings given.
        aliasDao = builder.setDaoStrategyConfig(configBuilder.build()).build();

    }

    // Does nothing; the built DAO is not closed here.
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

    // Sets the builder's split option; setNeedSplitDatabase below sets differentiateSplit instead.
    public void setNeedSplitTable(boolean needSplitDatabase) {
        configBuilder.split(needSplitDatabase);
    }

    public void setNeedPrefixDatabaseName(boolean needPrefixDatabaseName) {
        configBuilder.prefixedDBName(needPrefixDatabaseName);
    }

    public void setNeedSplitDatabase(boolean needSplitDatabase) {
        configBuilder.differentiateSplit(needSplitDatabase);
    }

    public void setDatabaseSplitCount(int databaseSplitCount) {
        configBuilder.dbCount(databaseSplitCount);
    }

    public void setTableSplitCount(int tableSplitCount) {
        configBuilder.tableCount(tableSplitCount);
    }
}
