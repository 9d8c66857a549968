/*
 * Maps rows of the idc_message_bus table to IdcMessageBus key/value objects and inserts new ones,
 * relying on DAOBaseByJDBC for connections, logging and closing. loadFromResultSet fills only key
 * and value.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.IdcMessageBusDao;
import cn.galvevio.api.data.model.IdcMessageBus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IdcMessageBusDaoImpl extends DAOBaseByJDBC<IdcMessageBus> implements IdcMessageBusDao {
    @Override
    public String getTableName() {
        return "idc_message_bus";
    }

    @Override
    protected IdcMessageBus loadFromResultSet(ResultSet rs) throws SQLException {
        IdcMessageBus obj = new IdcMessageBus();
        obj.setKey(rs.getString("key"));
        obj.setValue(rs.getString("value"));
        return obj;
    }

    @Override
    public int insert(IdcMessageBus obj) throws SQLException {
        int result = -2;
        PreparedStatement stmt = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = getConnection(true);
            // key and value are backtick-quoted because KEY is a reserved word in MySQL.
            String sql = "INSERT INTO `" + getTableName() + "` (`key`,`value`)  values (?,?)";
            stmt = conn.prepareStatement(sql);
            int index = 1;
            stmt.setString(index++, obj.getKey());
            stmt.setString(index++, obj.getValue());
            // Returns the row count from executeUpdate; a SQLException is logged, then rethrown,
            // and the finally block still closes the connection and statement.
            result = stmt.executeUpdate();
        } catch (SQLException e) {
            s_logger.error("create failed", e);
            throw e;
        } finally {
            connClose(conn, stmt, rs);
        }
        return result;
    }

    @Override
    public int update(IdcMessageBus obj) throws SQLException {
        // Returns 0 without issuing any statement.
        return 0;
    }
}
