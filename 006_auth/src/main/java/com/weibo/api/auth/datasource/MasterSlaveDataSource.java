/*
 * Extends DataSource with a getConnection that chooses a write or read connection by a flag.
 */
package com.weibo.api.auth.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface MasterSlaveDataSource extends DataSource {

	/**
	 * @param isWrite 是否需要更新
	 * @return
	 */
    Connection getConnection(boolean isWrite) throws SQLException;

}
