/*
 * Reads and writes a user's receiving-address row in the receive_info table through an injected
 * JdbcTemplate, which a setter must supply before either query runs. getUserAddrById maps the
 * first matching row through createAddrByRs into a ReceAddrModel. updateUserAddr binds the model's
 * fields into a REPLACE statement. The name and address columns pass through latin1/utf8
 * conversions on both read and write.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.AccountShipDao;
import cn.galvevio.api.user.model.ReceAddrModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class AccountShipDaoImpl implements AccountShipDao {

	/**
	 * Name and address are cast to latin1, hex-encoded, unhexed and then cast to utf8, so the
	 * stored bytes are kept unchanged and read as UTF-8 text; the other columns are returned as
	 * stored.
	 */
	private static final String GET_USERADDR_BY_UID = "select "
			+ " uid,cast(unhex(hex(cast(name as char character set latin1))) as char character set utf8) as name,"
			+ "country,cast(unhex(hex(cast(address as char character set latin1))) as char character set utf8) as address,"
			+ "city,province,zipcode,mobile,receive_type,cardtype,cardnum "
			+ " from " + "receive_info" + " " + " where uid = ?";
	/**
	 * REPLACE inserts a new row or swaps out a row whose primary or unique key matches. The name
	 * and address placeholders (4th and 8th) are bound as latin1 literals and converted to utf8.
	 */
	private static final String UPDATE_USERADDR = "replace into receive_info ("
			+ "uid,cardtype,cardnum,name,country,province,city,address,"
			+ "zipcode,mobile,receive_type"
			+ ") values "
			+ "(?,?,?,convert(_latin1 ? using utf8),?,?,?,convert(_latin1 ? using utf8),?,?,?)";

	private JdbcTemplate jdbcTemplateUserAddr;

	public void setJdbcTemplateUserAddr(JdbcTemplate jdbcTemplateUserAddr) {
		this.jdbcTemplateUserAddr = jdbcTemplateUserAddr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.galvevio.api.user.dao.AccountShipDao#getUserAddrById(long)
	 */
	public ReceAddrModel getUserAddrById(long uid) {

		Object ret = jdbcTemplateUserAddr.query(GET_USERADDR_BY_UID,
				new Object[] { uid }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						// Only the first row is mapped: further rows for the same uid are ignored,
						// and no row yields null.
						if (rs.next()) {
							ReceAddrModel receAddr = createAddrByRs(rs);
							return receAddr;
						}
						return null;
					}
				});
		if (ret == null) {
			return null;
		} else {
			return (ReceAddrModel) ret;
		}
	}

	/**
	 * Builds a receive address model from the current row.
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private ReceAddrModel createAddrByRs(ResultSet rs) throws SQLException {
		ReceAddrModel model = new ReceAddrModel();
		model.setUid(rs.getLong("uid"));
		model.setRealName(rs.getString("name"));
		model.setCountry(rs.getInt("country"));
		model.setAddress(rs.getString("address"));
		model.setCity(rs.getInt("city"));
		model.setProvince(rs.getInt("province"));
		model.setZipcode(rs.getInt("zipcode"));
		model.setMobile(rs.getString("mobile"));
		model.setReceiveType(rs.getInt("receive_type"));
		model.setCredentialsType(rs.getInt("cardtype"));
		model.setCredentialsNum(rs.getString("cardnum"));
		return model;
	}

	public boolean updateUserAddr(final ReceAddrModel model) {
		// Null strings are bound as empty strings, so a missing field overwrites the stored value
		// with '' rather than SQL NULL. The count is compared with > 0 because MySQL reports 2
		// affected rows when REPLACE deletes an old row and inserts the new one.
		boolean result = jdbcTemplateUserAddr.update(UPDATE_USERADDR,
				new PreparedStatementSetter() {
					public void setValues(PreparedStatement ps)
							throws SQLException {
						// uid,cardType,cardNum,realName,country,province,city,
						// address,zipCode,mobile,receiveType
						ps.setLong(1, model.getUid());
						ps.setInt(2, model.getCredentialsType());
						ps.setString(3,
								model.getCredentialsNum() == null ? ""
										: model.getCredentialsNum());
						ps.setString(4,
								model.getRealName() == null ? "" : model
										.getRealName());
						ps.setInt(5, model.getCountry());
						ps.setInt(6, model.getProvince());
						ps.setInt(7, model.getCity());
						ps.setString(8,
								model.getAddress() == null ? "" : model
										.getAddress());
						ps.setInt(9, model.getZipcode());
						ps.setString(10,
								model.getMobile() == null ? "" : model
										.getMobile());
						ps.setInt(11, model.getReceiveType());
					}
				}) > 0;
		return result;
	}

	public void setjdbcTemplateUserAddr(JdbcTemplate jdbcTemplateUserAddr) {
		this.jdbcTemplateUserAddr = jdbcTemplateUserAddr;
	}
}
