/*
 * Loads province, city and country-code lookup maps and renames one city.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

public interface LocationDao {

	public Map<String, String> loadProvinces();
	
	public Map<String, Map<String, String>> loadCities();
	
	public Map<String, Integer> loadCountryCodeMapping();
	
	public boolean updateCityName(String cn, int id, int cityid);
	
}
