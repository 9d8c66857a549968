/*
 * Gathers sharding settings from setters into one DaoStrategyConfig builder, and subclasses call
 * configure() to turn them into a strategy config when they build their DAO.
 */
package com.weibo.graph.container.spring;

import cn.galvevio.api.data.dao.helper.DaoStrategyConfig;

public class AbstractDaoConfigurator {

    private final DaoStrategyConfig.Builder configBuilder = new DaoStrategyConfig.Builder();

    protected AbstractDaoConfigurator() {
    }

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

    /**
     * Builds from the same builder on every call, so the setters must run before the first
     * configure() for their values to be included.
     */
    protected DaoStrategyConfig configure() {
        return configBuilder.build();
    }
}
