package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.dao.RegionDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * 地域数据表region：type为级别（1国家，2省，3城市），code的长度为级别的3倍，parent_code为上一级。
 * 列表的第一个参数为查询方式，与RegionServiceImpl的调用一致：0按首字母（英文名的首字母，ALL为全部）列出
 * 上一级code之下的地区，1按code取单个地区；返回逗号连接的{"code":..,"name":..}，name按语言取
 * 简体（zh-cn）、繁体（zh-tw）或英文名。
 */
public class RegionDaoImpl implements RegionDao {

	private static final int BY_CAPITAL = 0;
	private static final String ALL = "ALL";
	private static final String SELECT_REGION = "select code, name, tr_name, en_name from region where type=?";
	private static final String SELECT_CODES = "select code from region where type=? order by code";
	private static final String INSERT_REGION = "insert into region (type, code, name, tr_name, en_name, parent_code) values (?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_REGION = "update region set type=? where code=?";
	private static final String DELETE_REGION = "delete from region where type=? and code=?";

	private JdbcTemplate jdbcTemplateRegion;

	public void setJdbcTemplateRegion(JdbcTemplate jdbcTemplateRegion) {
		this.jdbcTemplateRegion = jdbcTemplateRegion;
	}

	@Override
	public String getCountryList(int queryType, String capitalOrCode, String language) {
		return getList(1, queryType, null, capitalOrCode, language);
	}

	@Override
	public String getProvinceList(int queryType, String countryCode, String capitalOrCode, String language) {
		return getList(2, queryType, countryCode, capitalOrCode, language);
	}

	@Override
	public String getCityList(int queryType, String provinceCode, String capitalOrCode, String language) {
		return getList(3, queryType, provinceCode, capitalOrCode, language);
	}

	private String getList(int type, int queryType, String parentCode, String capitalOrCode, final String language) {
		StringBuilder sql = new StringBuilder(SELECT_REGION);
		List<Object> params = new ArrayList<Object>();
		params.add(type);
		if (queryType == BY_CAPITAL) {
			if (parentCode != null) {
				sql.append(" and parent_code=?");
				params.add(parentCode);
			}
			if (capitalOrCode != null && !ALL.equalsIgnoreCase(capitalOrCode)) {
				sql.append(" and upper(left(en_name, 1))=?");
				params.add(capitalOrCode.toUpperCase());
			}
		} else {
			sql.append(" and code=?");
			params.add(capitalOrCode);
		}
		sql.append(" order by code");
		final StringBuilder result = new StringBuilder();
		jdbcTemplateRegion.query(sql.toString(), params.toArray(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				String name;
				if ("zh-cn".equalsIgnoreCase(language)) {
					name = rs.getString("name");
				} else if ("zh-tw".equalsIgnoreCase(language)) {
					name = rs.getString("tr_name");
				} else {
					name = rs.getString("en_name");
				}
				if (result.length() > 0) {
					result.append(',');
				}
				result.append(new JsonBuilder().append("code", rs.getString("code")).append("name", name).flip());
			}
		});
		return result.toString();
	}

	@Override
	public List<String> getCodeList(int type) {
		return jdbcTemplateRegion.queryForList(SELECT_CODES, String.class, type);
	}

	/**
	 * 参数顺序与RegionServiceImpl.addRegion一致：type, code, 简体名, 繁体名, 英文名, 上一级code
	 */
	@Override
	public int addRegion(int type, String code, String name, String trName, String enName, String parentCode) {
		try {
			return jdbcTemplateRegion.update(INSERT_REGION, type, code, name, trName, enName, parentCode);
		} catch (RuntimeException e) {
			ApiLogger.error("add region failed, code=" + code, e);
			return 0;
		}
	}

	@Override
	public int updateRegion(int type, String code) {
		return jdbcTemplateRegion.update(UPDATE_REGION, type, code);
	}

	@Override
	public int delRegion(int type, String code) {
		return jdbcTemplateRegion.update(DELETE_REGION, type, code);
	}
}
