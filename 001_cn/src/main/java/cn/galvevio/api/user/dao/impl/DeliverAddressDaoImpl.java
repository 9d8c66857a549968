/*
 * Stores and reads a user's delivery addresses in the deliver_addr table through an injected
 * JdbcTemplate. That template must be set with the setter before any other method runs. Reads turn
 * each row into a DeliverAddress via resultset2pojo, and getUidByMobile maps a mobile number to
 * the users whose addresses carry it. Inserts return the generated id, or -1 when nothing was
 * added. Updates and deletes match on both id and uid, so a caller can only change rows of the uid
 * it passes.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.DeliverAddressDao;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.DeliverAddress;
import cn.galvevio.api.user.util.UserDaoUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DeliverAddressDaoImpl implements DeliverAddressDao {

    private static final String TABLE_NAME = "deliver_addr";
    /**
     * Twelve parameters are bound: one before the convertLatin2UtfBatch(2) fragment and nine after
     * it, so that fragment must carry the two placeholders that take name and address as
     * parameters 2 and 3.
     */
    private static final String ADD_DELIVER_ADDRESS =
            "INSERT INTO " + TABLE_NAME +
                    "(uid,name,address,city,province,zipcode,mobile,area_code,phone_num,ext_phone_num,is_default,district) " +
                    "VALUES (?," + UserDaoUtil.convertLatin2UtfBatch(2) +
                    ",?,?,?,?,?,?,?,?,?)";
    /**
     * resultset2pojo reads name and address by the labels in DB_FIELD_NAME and DB_FIELD_ADDRESS,
     * so whatever UserDaoUtil wraps around these columns must keep those labels. With no ORDER BY,
     * rows come back in whatever order the database picks.
     */
    private static final String QUERY_DELIVER_ADDRESS =
            "SELECT id,uid,"
                    + UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList(
                    "name",
                    "address"))
                    + ",city,province,zipcode,mobile,area_code,phone_num,ext_phone_num,is_default,district "
                    + "FROM "
                    + TABLE_NAME + " WHERE uid=?";
    /**
     * $param$ is replaced on each call with the SET list built from the update map, and the two
     * trailing placeholders are bound as id, then uid.
     */
    private static final String UPDATE_DELIVER_ADDRESS = "UPDATE " + TABLE_NAME + " SET $param$ WHERE id=? AND uid=?";
    private static final String DELETE_DELIVER_ADDRESS = "DELETE FROM " + TABLE_NAME + " WHERE id=? AND uid=?";
    // 根据手机号码获取uid
    private static final String QUERY_UID_BY_MOBILE = "SELECT uid FROM " + TABLE_NAME + " WHERE mobile=?";

    /**
     * Every data method reads this through the getter, so it must be set before the first call.
     */
    private JdbcTemplate jdbcTemplate4DeliverAddress;

    public JdbcTemplate getJdbcTemplate4DeliverAddress() {
        return jdbcTemplate4DeliverAddress;
    }

    public void setJdbcTemplate4DeliverAddress(JdbcTemplate jdbcTemplate4DeliverAddress) {
        this.jdbcTemplate4DeliverAddress = jdbcTemplate4DeliverAddress;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DeliverAddress> getDeliverAddressByUserId(long uid) {

        // Returns an empty list, not null, when the user has no address, since the extractor
        // always builds a list.
        return (List<DeliverAddress>) getJdbcTemplate4DeliverAddress().query(QUERY_DELIVER_ADDRESS, new Object[]{uid},
                new ResultSetExtractor() {

                    @SuppressWarnings("unchecked")
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        List<DeliverAddress> deliverAddress = new ArrayList<DeliverAddress>();
                        while (rs.next()) {
                            deliverAddress.add(resultset2pojo(rs));
                        }
                        return deliverAddress;
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<Long> getUidByMobile(String mobile) {

        return (Set<Long>) getJdbcTemplate4DeliverAddress().query(QUERY_UID_BY_MOBILE,
                new Object[]{mobile}, new ResultSetExtractor() {

                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        // Being a set, it lists a user with several addresses sharing one mobile
                        // only once; no match gives an empty set.
                        Set<Long> uidSet = new HashSet<Long>();
                        while (rs.next()) {
                            uidSet.add(rs.getLong(DeliverAddress.DB_FIELD_UID.fieldName));
                        }
                        return uidSet;
                    }
                });
    }

    @Override
    public long addDeliverAddress(final DeliverAddress address) {

        KeyHolder keyholder = new GeneratedKeyHolder();
        try {
            boolean added = getJdbcTemplate4DeliverAddress().update(new PreparedStatementCreator() {

                @Override
                public PreparedStatement createPreparedStatement(Connection con) throws SQLException {

                    PreparedStatement ps = con.prepareStatement(ADD_DELIVER_ADDRESS,
                            Statement.RETURN_GENERATED_KEYS);

                    ps.setLong(1, address.getUid());
                    ps.setString(2, address.getName());
                    ps.setString(3, address.getAddress());
                    ps.setInt(4, address.getCity());
                    ps.setInt(5, address.getProvince());
                    ps.setInt(6, address.getZip());
                    // Null strings are stored as "", a null isDefault as 0, and a district of -1
                    // as 0. For example, an address with isDefault null and district -1 binds 0
                    // for both parameters 11 and 12.
                    ps.setString(7, address.getMobile() == null ? "" : address.getMobile());
                    ps.setString(8, address.getAreaCode() == null ? "" : address.getAreaCode());
                    ps.setString(9, address.getPhoneNum() == null ? "" : address.getPhoneNum());
                    ps.setString(10, address.getExtPhoneNum() == null ? "" : address.getExtPhoneNum());
                    ps.setInt(11, address.isDefault() == null ? 0 : (address.isDefault().booleanValue() ? 1 : 0));
                    ps.setInt(12, address.getDistrict() == -1 ? 0 : address.getDistrict());

                    return ps;
                }

            }, keyholder) == 1;

            // A count other than 1 returns -1, the same value a duplicate insert returns, so
            // callers cannot tell the two apart.
            if (!added) {
                return -1;
            }

            return keyholder.getKey().longValue();
        } catch (DataAccessException e) {
            if (UserDaoUtil.isDuplicateInsert(e)) {
                // 对于duplicate insert的错误，不向上抛出异常
                ApiLogger.info(new StringBuilder(128)
                        .append("Duplicate insert company, uid=").append(address.getUid()));
                return -1;
            } else {
                // Only duplicate-key failures are turned into -1; any other DataAccessException is
                // rethrown unchanged.
                throw e;
            }
        }
    }

    @Override
    public boolean updateDeliverAddress(long uid, long id, Map<DbField, Object> params) {

        // Sized for the SET values plus id and uid, which are appended last because the WHERE
        // clause follows SET in the SQL.
        List<Object> values = new ArrayList<Object>(params.size() + 2);
        String paramSql = UserDaoUtil.createParamSql4UpdateCompatibleLatin1(params, values);

        // A map that yields no bound values returns false without touching the database.
        if (values.size() == 0) {
            return false;
        }

        values.add(id);
        values.add(uid);
        Object[] param = values.toArray();
        boolean updated = getJdbcTemplate4DeliverAddress().update(
                UPDATE_DELIVER_ADDRESS.replace("$param$", paramSql), param) == 1;
        return updated;
    }

    @Override
    public boolean deleteDeliverAddress(long uid, long id) {
        // The parameters go id, then uid, to match the WHERE order, and the result is true only
        // when exactly one row was deleted.
        return getJdbcTemplate4DeliverAddress().update(DELETE_DELIVER_ADDRESS, new Object[]{id, uid}) == 1;
    }

    private DeliverAddress resultset2pojo(ResultSet rs) throws SQLException {
        DeliverAddress addr = new DeliverAddress();
        addr.setUid(rs.getLong(DeliverAddress.DB_FIELD_UID.fieldName));
        addr.setId(rs.getLong(DeliverAddress.DB_FIELD_ID.fieldName));
        addr.setName(rs.getString(DeliverAddress.DB_FIELD_NAME.fieldName));
        addr.setAddress(rs.getString(DeliverAddress.DB_FIELD_ADDRESS.fieldName));
        addr.setProvince(rs.getInt(DeliverAddress.DB_FIELD_PROVINCE.fieldName));
        addr.setCity(rs.getInt(DeliverAddress.DB_FIELD_CITY.fieldName));
        addr.setDistrict(rs.getInt(DeliverAddress.DB_FIELD_DISTRICT.fieldName));
        addr.setMobile(rs.getString(DeliverAddress.DB_FIELD_MOBILE.fieldName));
        addr.setZip(rs.getInt(DeliverAddress.DB_FIELD_ZIP.fieldName));
        addr.setAreaCode(rs.getString(DeliverAddress.DB_FIELD_AREA_CODE.fieldName));
        addr.setPhoneNum(rs.getString(DeliverAddress.DB_FIELD_PHONE_NUM.fieldName));
        addr.setExtPhoneNum(rs.getString(DeliverAddress.DB_FIELD_EXT_PHONE_NUM.fieldName));
        // Only 1 maps to true; 0, other numbers and SQL NULL, which getInt reads as 0, map to
        // false.
        addr.setDefault(rs.getInt(DeliverAddress.DB_FIELD_IS_DEFAULT.fieldName) == 1);
        return addr;
    }

}
