/*
 * Builds a BlockDao when the Spring container initializes the bean. The table, database and
 * JdbcTemplate setters fill a BlockDaoImpl builder, and the inherited setters fill the strategy
 * config. afterPropertiesSet joins them into one DAO that getInstance returns.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.BlockDao;
import cn.galvevio.api.data.dao.impl.BlockDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * @see cn.galvevio.api.data.dao.impl.BlockDaoImpl.Builder
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public class BlockDaoConfigurator extends AbstractDaoConfigurator implements SingletonConfigurable<BlockDao> {

    private final BlockDaoImpl.Builder builder = BlockDaoImpl.newBuilder();
    private BlockDao blockDao;

    private BlockDaoConfigurator() {
        super();
    }

    @Override
    public BlockDao getInstance() {
        // Null before afterPropertiesSet has run.
        return blockDao;
    }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // configure() builds from the inherited settings, so split and count setters must run
        // before this.
        blockDao = builder.setDaoStrategyConfig(configure()).build();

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
