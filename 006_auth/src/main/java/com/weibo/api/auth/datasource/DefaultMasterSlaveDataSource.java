/*
 * Sends writes to one master DataSource and spreads reads over a list of slaves, picking one at
 * random for each connection. The plain DataSource calls, such as getConnection with no argument
 * or with credentials and the log writer and login timeout settings, go to the master only. With
 * no slaves, or a null list, reads also fall back to the master.
 */
package com.weibo.api.auth.datasource;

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

public class DefaultMasterSlaveDataSource implements MasterSlaveDataSource {

    private final DataSource master;

    private final List<DataSource> slaves;

    /**
     * Fixed at construction from the list size, while getConnection checks the list itself for
     * emptiness; the list is kept by reference, not copied.
     */
    private final int slaveSize;

    private Random random = new Random();

    public DefaultMasterSlaveDataSource(DataSource master) {
        // An empty slave list gives slaveSize 0, so every connection comes from the master.
        this(master, Collections.<DataSource>emptyList());
    }

    /**
     * @param master
     * @param slave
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

    public DefaultMasterSlaveDataSource(DataSource master, List<DataSource> slaves) {
        if (master == null) {
            throw new NullPointerException("master");
        }
        this.master = master;
        this.slaves = slaves;
        this.slaveSize = slaves == null ? 0 : slaves.size();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.master.getLogWriter();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // isAssignableFrom holds for MasterSlaveDataSource and each of its supertypes, so
        // unwrap(DataSource.class) returns this object rather than asking the master.
        if (MasterSlaveDataSource.class.isAssignableFrom(iface)) {
            return (T) this;
        }
        return master.unwrap(iface);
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
        return master.isWrapperFor(iface);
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
        Connection conn = null;
        if (isWrite || slaves == null || slaves.size() == 0) {
            // 写操作
            conn = master.getConnection();
        } else {
            // 读操作
            if (slaveSize == 1) {
                // A single slave skips the random draw.
                conn = slaves.get(0).getConnection();
            } else {
                // With three slaves, nextInt(3) returns 0, 1 or 2 with equal chance, picking that
                // slave for this read.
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
