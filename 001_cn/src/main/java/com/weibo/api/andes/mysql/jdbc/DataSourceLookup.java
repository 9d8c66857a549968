package com.weibo.api.andes.mysql.jdbc;

import javax.sql.DataSource;

/**
 * Simple interface for looking up javax.sql.DataSource instances
 */
public interface DataSourceLookup {

    /**
     * Retrieve the DataSource identified by the given name.
     * 
     * @param dataSourceName
     *            the name of the DataSource
     * @return the DataSource
     */
    DataSource lookup(String dataSourceName);

}
