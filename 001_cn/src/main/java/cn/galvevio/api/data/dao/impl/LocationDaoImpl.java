/*
 * Reads region data into plain maps (province id to name, province id to its cities, country code
 * to city id) and renames one city row. Every method gets its template from
 * getLocationJdbcTemplate, which prefers an injected template and otherwise uses the cluster
 * supporter's default. Each query passes a RowMapper that fills a map captured from the enclosing
 * method and returns null, so results are built by side effect, not from what query returns.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.LocationDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * 地址管理dao实现类
 */
public class LocationDaoImpl implements LocationDao {
	private static String LOAD_PROVINCE = "select id, name from mblog.province";
	/** 加载城市和国家 */
	private static String LOAD_CITY_COUNTRY = "select province_id, city_id, name from mblog.city";
	/**
	 * Joins each country to the city row under province 400 with the same name, so only countries
	 * that also exist as such a city row appear in the mapping.
	 */
	private static String LOAD_COUNTRY_CODE_MAPPING = "select co.code,co.name,ct.city_id from region_db.country co,mblog.city ct where ct.province_id=400 and ct.name=co.name";
	private static String UPDATE_CITY_NAME = "update mblog.city set name=? where province_id=? and city_id=?";
	private MblogClusterDaoSupporter clusterDaoSupporter;
	private JdbcTemplate locationJdbcTemplate;

	/**
	 * 加载国家和城市对照表
	 */
	@Override
	public Map<String, Integer> loadCountryCodeMapping() {
		// Keyed by country code; if two rows share a code, the later row overwrites the earlier
		// one.
		final Map<String, Integer> countryCodeMapping = new HashMap<String, Integer>();
		getLocationJdbcTemplate().query(LOAD_COUNTRY_CODE_MAPPING,
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i)
							throws SQLException {
						String newcode = rs.getString("code");
						String name = rs.getString("name");
						// getInt yields 0 when city_id is SQL NULL, so such a country would map to
						// 0.
						Integer oldcode = rs.getInt("city_id");

						countryCodeMapping.put(newcode, oldcode);

						ApiLogger.info("Loading country code mapping : name: "
								+ name + ", newcode: " + newcode
								+ ",oldcode: " + oldcode);
						return null;
					}
				});

		return countryCodeMapping;
	}

	/**
	 * True only when update reports a positive count for the province and city pair.
	 */
	@Override
	public boolean updateCityName(String cityName, int provinceId, int cityId) {

		// Uses getLocationJdbcTemplate(), so it falls back to the cluster default when the field is
		// unset.
		return getLocationJdbcTemplate()
				.update(UPDATE_CITY_NAME, new Object[] { cityName, provinceId,
						cityId }) > 0;
	}

	/**
	 * 加载地址信息
	 */
	@Override
	public Map<String, Map<String, String>> loadCities() {
		final Map<String, Map<String, String>> cities = new HashMap<String, Map<String, String>>();
		getLocationJdbcTemplate().query(LOAD_CITY_COUNTRY, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {

				String provinceId = rs.getString("province_id");
				String cityId = rs.getString("city_id");
				// The inner map is created on a province's first row; e.g. rows (1, 10, A) and (1,
				// 11, B) give {"1": {"10": "A", "11": "B"}}.
				Map<String, String> citiesInProvince = cities.get(provinceId);
				if (citiesInProvince == null) {
					citiesInProvince = new HashMap<String, String>();
					cities.put(provinceId, citiesInProvince);
				}

				citiesInProvince.put(cityId, rs.getString("name"));

				return null;
			}
		});

		return cities;
	}

	@Override
	public Map<String, String> loadProvinces() {
		final Map<String, String> provinces = new HashMap<String, String>();
		getLocationJdbcTemplate().query(LOAD_PROVINCE, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {

				provinces.put(rs.getString("id"), rs.getString("name"));

				return null;
			}
		});

		return provinces;
	}

	/**
	 * Either setLocationJdbcTemplate or setClusterDaoSupporter must have been given a non-null
	 * value; with neither, the fallback line throws NullPointerException.
	 */
	public JdbcTemplate getLocationJdbcTemplate() {
		if (locationJdbcTemplate != null)
			return locationJdbcTemplate;
		return clusterDaoSupporter.getDefaultJt();
	}

	public void setLocationJdbcTemplate(JdbcTemplate locationJdbcTemplate) {
		this.locationJdbcTemplate = locationJdbcTemplate;
	}

	public void setClusterDaoSupporter(
			MblogClusterDaoSupporter clusterDaoSupporter) {
		this.clusterDaoSupporter = clusterDaoSupporter;
	}

}
