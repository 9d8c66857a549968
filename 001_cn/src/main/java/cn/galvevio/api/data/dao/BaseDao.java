/*
 * Generic contract for a table-backed DAO over entity type T keyed by long ids, with insert,
 * single and batch get and remove, updates and a parameterized list query; every method declares
 * SQLException.
 */
package cn.galvevio.api.data.dao;

import java.sql.SQLException;
import java.util.List;

public interface BaseDao<T> {
    String getTableName();

    int insert(T o) throws SQLException;

    T get(long id) throws SQLException;

    List<T> get(long[] ids) throws SQLException;

    int update(T o) throws SQLException;

    /**
     * Takes raw SET and WHERE fragments with the values to bind.
     */
    int update(String setSql, String whereSql, Object[] param) throws SQLException;

    int remove(long id) throws SQLException;

    int remove(long[] ids) throws SQLException;

    int getMax(String whereSql) throws SQLException;

    /**
     * since_id is an int while maxId is a String, so callers pass the two bounds in different
     * types.
     */
    List<T> listByParameters(long uid, int since_id, boolean order,
                    String orderField, String fields, String whereSql,
                    String maxId, Object[] param, boolean wrapFieldName)
                    throws SQLException;
}
