/*
 * Picks a JDBC connection for a read or a write: a master/slave source is asked with the write
 * flag, and any other DataSource gives its plain connection.
 */
package com.weibo.api.weiservice.dao.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceUtils {

  public static Connection getConnection(DataSource dataSource, boolean isWrite) throws SQLException {
    Connection conn;
    if (dataSource instanceof MasterSlaveDataSource) {
      MasterSlaveDataSource masterSlaveDataSource = (MasterSlaveDataSource) dataSource;
      conn = masterSlaveDataSource.getConnection(isWrite);
    } else {
      conn = dataSource.getConnection();
    }
    return conn;
  }
}
