/*
 * Picks a master or slave connection by isWrite when given a MasterSlaveDataSource; for any other
 * DataSource it ignores isWrite and returns a plain connection.
 */
package com.weibo.api.auth.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 获取数据库连接
 */
public class DataSourceUtils {

    public static Connection getConnection(DataSource dataSource, boolean isWrite) throws SQLException {
    	Connection conn = null;
    	if (dataSource instanceof MasterSlaveDataSource) {
    		MasterSlaveDataSource masterSlaveDataSource = (MasterSlaveDataSource)dataSource;
    		conn = masterSlaveDataSource.getConnection(isWrite);
    	} else {
    		conn = dataSource.getConnection();
    	}
        return conn;
    }

}
