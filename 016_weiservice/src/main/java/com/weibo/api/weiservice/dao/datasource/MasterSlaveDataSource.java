package com.weibo.api.weiservice.dao.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * MasterSlaveDataSource.
 * 
 * 
 */
public interface MasterSlaveDataSource extends DataSource {

  /**
   * get connection.
   * 
   * @param isWrite write mark
   * @return connection
   * @throws SQLException
   */
  Connection getConnection(boolean isWrite) throws SQLException;

}
