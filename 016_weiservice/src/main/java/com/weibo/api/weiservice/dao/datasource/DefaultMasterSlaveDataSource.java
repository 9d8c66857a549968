/*
 * Wraps one master DataSource and zero or more slaves so reads can be spread over the slaves while
 * writes stay on the master. Every plain DataSource method is passed straight to the master,
 * including both getConnection overloads without a flag, the log writer and the login timeout.
 * Only getConnection(boolean) looks at the slaves. Writes, or a missing or empty slave set, go to
 * the master, and reads pick one slave, at random when there are several.
 */
package com.weibo.api.weiservice.dao.datasource;

import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DefaultMasterSlaveDataSource.
 * 
 * 
 */
public class DefaultMasterSlaveDataSource implements MasterSlaveDataSource {

  private final DataSource master;

  private final List<DataSource> slaves;

  /**
   * Count of slaves fixed when the object is built; the read path draws its random index from this
   * count rather than from the list.
   */
  private final int slaveSize;

  private Random random = new Random();

  /**
   * Constructor.
   * 
   * @param master master data source
   */
  public DefaultMasterSlaveDataSource(DataSource master) {
    this(master, Collections.<DataSource> emptyList());
  }

  /**
   * Constructor.
   * 
   * @param master master data source
   * @param slave slave data source
   */
  public DefaultMasterSlaveDataSource(DataSource master, DataSource slave) {
    if (master == null) {
      throw new NullPointerException("master");
    }
    if (slave == null) {
      throw new NullPointerException("slave");
    }
    this.master = master;
    this.slaves = Lists.newArrayList(slave);
    this.slaveSize = 1;
  }

  /**
   * Constructor.
   * 
   * @param master master data source
   * @param slaves slave data source list
   */
  public DefaultMasterSlaveDataSource(DataSource master, List<DataSource> slaves) {
    if (master == null) {
      throw new NullPointerException("master");
    }
    this.master = master;
    // The given list is kept as is, and null is allowed and counts as zero slaves.
    this.slaves = slaves;
    this.slaveSize = (slaves == null) ? 0 : slaves.size();
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException {
    return master.getLogWriter();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // isAssignableFrom is true when iface is MasterSlaveDataSource or one of its supertypes, such
    // as DataSource, so those types unwrap to this wrapper rather than to the master.
    if (MasterSlaveDataSource.class.isAssignableFrom(iface)) {
      return (T) this;
    }
    return this.master.unwrap(iface);
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException {
    this.master.setLogWriter(out);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    if (MasterSlaveDataSource.class.isAssignableFrom(iface)) {
      return true;
    }
    return this.master.isWrapperFor(iface);
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException {
    this.master.setLoginTimeout(seconds);
  }

  @Override
  public Connection getConnection() throws SQLException {
    return this.master.getConnection();
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    return this.master.getConnection(username, password);
  }

  @Override
  public int getLoginTimeout() throws SQLException {
    return this.master.getLoginTimeout();
  }

  @Override
  public Connection getConnection(boolean isWrite) throws SQLException {
    Connection conn;
    // Writes, a null slave list and an empty one all use the master, so a master-only instance
    // behaves like a plain DataSource.
    if (isWrite || slaves == null || slaves.size() == 0) {
      conn = master.getConnection();
    } else {
      if (slaveSize == 1) {
        conn = slaves.get(0).getConnection();
      } else {
        // With three slaves, nextInt(3) gives 0, 1 or 2 with equal odds.
        int rd = random.nextInt(slaveSize);
        conn = slaves.get(rd).getConnection();
      }
    }
    return conn;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return null;
  }

}
