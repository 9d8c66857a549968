/*
 * Runs a parameterised SELECT against the configured DataSource. query takes a connection, lets
 * the caller's ParamSetter fill in the statement, turns each row into an object with the caller's
 * RowMapper, and collects the results in row order. Once a connection is obtained, it is closed
 * even when setting parameters or mapping a row throws, and close failures are only logged.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * tool to query DB
 * <p>
 * Tries to obtain a connection up to RETRY_COUNT times.
 */
class DbQueryTool {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbQueryTool.class);
    private static final int RETRY_COUNT = 2;

    private DataSource dataSource;

    public <T> List<T> query(String sql, ParamSetter paramSetter, RowMapper<T> mapper) throws SQLException {
        Connection connection = getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            paramSetter.setParams(statement);
            ResultSet resultSet = statement.executeQuery();

            List<T> result = new ArrayList<T>();
            while (resultSet.next()) {
                T data = mapper.map(resultSet);
                result.add(data);
            }
            safeClose(resultSet);
            return result;
        } finally {
            safeClose(connection);
        }
    }

    private Connection getConnection() throws SQLException {
        SQLException exception = null;
        // Makes RETRY_COUNT attempts one after another with no pause; if all of them fail, the
        // exception from the last attempt is thrown.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                exception = e;
            }
        }
        throw exception;
    }

    /**
     * Catches Throwable so that a failing close cannot replace the query's result or an exception
     * already propagating out of query.
     */
    private void safeClose(AutoCloseable connection) throws SQLException {
        try {
            connection.close();
        } catch (Throwable throwable) {
            LOGGER.warn("failed to close {}", connection, throwable);
        }
    }

    interface ParamSetter {

        void setParams(PreparedStatement statement) throws SQLException;

    }

    interface RowMapper<T> {

        T map(ResultSet resultSet) throws SQLException;

    }

    /**
     * datasource setter
     *
     * @param dataSource datasource to query
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        return String.valueOf(dataSource);
    }

}
