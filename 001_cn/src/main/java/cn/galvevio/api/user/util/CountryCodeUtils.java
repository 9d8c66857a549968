/*
 * Turns old province/city codes into a combined region code, country*1,000,000 + province*1,000 +
 * city. Cities under old province 400 take their country from a city-id-to-country-code map that
 * init() loads once through getCountryCodeMappingFromDb. The map is static and shared by every
 * instance, so init must run on some instance before the static lookups are used.
 */
package cn.galvevio.api.user.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.jdbc.core.RowMapper;

public class CountryCodeUtils {

	/**
	 * Matches city rows under province 400 to countries by equal name, giving one country code per
	 * city id.
	 */
	protected static String LOAD_COUNTRY_CODE_MAPPING = "select co.code,co.name,ct.city_id from region_db.country co,mblog.city ct where ct.province_id=400 and ct.name=co.name";

	protected JdbcTemplate jdbcTemplateRegion;
	private static Map<Integer, String> countryCodeMapping;

	public void init() {
		// Only the first init call loads; later calls and instances reuse the same map.
		if (countryCodeMapping == null) {
			countryCodeMapping = getCountryCodeMappingFromDb();
		}
	}

	public static Map<Integer, String> getCountryCodeMapping() {
		return countryCodeMapping;
	}

	/**
	 * Requires jdbcTemplateRegion to be set first.
	 */
	protected Map<Integer, String> getCountryCodeMappingFromDb() {
		final Map<Integer, String> countryCodeMapping = new HashMap<Integer, String>();
		jdbcTemplateRegion.query(LOAD_COUNTRY_CODE_MAPPING, new RowMapper() {
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				String newcode = rs.getString("code");
				String name = rs.getString("name");
				// getInt yields 0 for SQL NULL, and a repeated city_id overwrites the earlier
				// entry.
				Integer oldcode = rs.getInt("city_id");
				countryCodeMapping.put(oldcode, newcode);
				ApiLogger.debug("Loading country code mapping : name: " + name
						+ ", newcode: " + newcode + ",oldcode: " + oldcode);
				// The map is filled as a side effect, and the mapped rows themselves are
				// discarded.
				return null;
			}
		});
		return countryCodeMapping;
	}

	public static long getNewRegionCodeFromOldProvinceCity(int province,
			int city) {
		// Only the last three digits are kept, so 1400 becomes 400.
		province = province % 1000;
		city = city % 1000;
		int country = 999;
		if (province == 400) {
			// The stored code is a string, and a missing or non-numeric entry falls back to 999.
			// With city 5 mapped to "093" the result is 93*1,000,000 + 400*1,000 + 5 = 93400005.
			Integer c = NumberUtils.toInt(countryCodeMapping.get(city),
					999);
			country = (c == null ? 999 : c);
		} else {
			// Every other province is country 1, so province 11 and city 1 give 1011001.
			country = 1;
		}
		return getNewRegionCode(country, province, city);
	}

	public static long getNewRegionCode(int country, int province, int city) {
		// Non-positive parts become 999, so (0, 0, 0) gives 999999999.
		country = (country <= 0 ? 999 : country);
		province = (province <= 0 ? 999 : province);
		city = (city <= 0 ? 999 : city);
		// The sum is computed in int before widening to long, so a country above 2147 overflows.
		return country * 1000000 + province * 1000 + city;
	}

	public JdbcTemplate getJdbcTemplateRegion() {
		return jdbcTemplateRegion;
	}

	public void setJdbcTemplateRegion(JdbcTemplate jdbcTemplateRegion) {
		this.jdbcTemplateRegion = jdbcTemplateRegion;
	}

}
