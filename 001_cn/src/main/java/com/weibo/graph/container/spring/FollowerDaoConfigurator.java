/*
 * Builds a FollowerDao at bean initialization. Setters load the FollowerDaoImpl builder with the
 * database name, table name and JdbcTemplates, and inherited setters hold the split strategy.
 * afterPropertiesSet builds the DAO that getInstance then returns.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.FollowerDao;
import cn.galvevio.api.data.dao.impl.FollowerDaoImpl;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;

/**
 * <p>可用于配置 {@link FollowerDao}
 * <p>请注意spring xml文件的编写 {@link cn.galvevio.api.data.dao.impl.FollowerDaoImpl.FollowerDaoBuilder}
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public class FollowerDaoConfigurator extends AbstractDaoConfigurator implements SingletonConfigurable<FollowerDao> {

    private final FollowerDaoImpl.FollowerDaoBuilder builder = FollowerDaoImpl.create();
    private FollowerDao followerDao;

    private FollowerDaoConfigurator() {
    }

    @Override
    public FollowerDao getInstance() {
        // Null until afterPropertiesSet has built the DAO.
        return followerDao;
    }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Reads the inherited strategy settings at this point, so setter calls made afterwards are
        // not applied to this DAO.
        followerDao = builder.setDaoStrategyConfig(configure()).build();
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
