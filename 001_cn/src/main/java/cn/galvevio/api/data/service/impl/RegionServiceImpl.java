/*
 * Serves country, province and city lists as bracketed strings built from DAO text. Keys are built
 * from a prefix, an optional parent code, the lowercased language and the lowercased capital. Each
 * lookup tries the cache first, falls back to RegionDao on a miss, and caches only non-empty
 * results. refreshCache and delRegion delete keys so later reads reload from the DAO. addRegion
 * and updateRegion write through the DAO only and report a {"result":...} string.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.RegionDao;
import cn.galvevio.api.data.service.RegionService;

import java.util.Date;
import java.util.List;

public class RegionServiceImpl implements RegionService {

	private static final Date Max_Expire_Time = new Date(60 * 60 * 24 * 1000L);
	// regions.country.zh-cn.a
	private static final String REGION_COUNTRY = "regions.country.";
	// regions.province.CHN.zh-cn.a
	private static final String REGION_PROVINCE = "regions.province.";
	// regions.city.CHN001.zh-cn.a
	private static final String REGION_CITY = "regions.city.";
	// regions.zh-cn.CHN001
	private static final String REGION_KEY = "regions.";
	private static final String ZHCN = "zh-cn.";
	private static final String ZHTW = "zh-tw.";
	private static final String ENGLISH = "english.";
	private VikaCacheClient regionCache;
	private RegionDao regionDao;


	public void setRegionCache(VikaCacheClient regionCache) {
		this.regionCache = regionCache;
	}

	public void setRegionDao(RegionDao regionDao) {
		this.regionDao = regionDao;
	}

	@Override
	public String getCountryList(String capital, String language) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Example: language "zh-CN" with capital "A" gives the key regions.country.zh-cn.a, while
		// the DAO receives the capital uppercased as "A".
		String key = REGION_COUNTRY + language.toLowerCase() + "." + capital.toLowerCase();
		String result = (String) regionCache.get(key);
		// An empty cached string counts as a miss; if the DAO also returns null, StringBuilder
		// appends the text null, giving "[null]".
		if (result == null || result.length() < 1) {
			result = regionDao.getCountryList(0, capital.toUpperCase(), language);
			if (result != null && result.length() > 0) {
				regionCache.set(key, result);
			}
		}
		sb.append(result);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String getProvinceList(String country_code, String capital,
			String language) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// The country code is used exactly as given in the key, while language and capital are
		// lowercased, so callers must pass the code in a consistent case.
		String key = REGION_PROVINCE + country_code + "." + language.toLowerCase() + "." + capital.toLowerCase();
		String result = (String) regionCache.get(key);
		if (result == null || result.length() < 1) {
			result = regionDao.getProvinceList(0,
					country_code, capital.toUpperCase(), language);
			if (result != null && result.length() > 0) {
				regionCache.set(key, result);
			}
		}
		sb.append(result);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String getCityList(String province_code, String capital,
			String language) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		String key = REGION_CITY + province_code + "." + language.toLowerCase() + "." + capital.toLowerCase();
		String result = (String) regionCache.get(key);
		if (result == null || result.length() < 1) {
			result = regionDao.getCityList(0, province_code, capital.toUpperCase(), language);
			if (result != null && result.length() > 0) {
				regionCache.set(key, result);
			}
		}

		sb.append(result);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String getLocationByCodes(String codes, String language) {
		// Codes are split on commas, with no trimming; each code's length picks the source: 3
		// characters means country, 6 province and 9 city. Any other length is skipped unless it
		// is already cached.
		String[] arr = codes.split(",");
		StringBuilder sb = new StringBuilder();

		sb.append("[");
		String result = "";
		for (int i = 0; i < arr.length; i++) {
			result = (String) regionCache.get(REGION_KEY + language.toLowerCase() + "." + arr[i]);
			if (result == null || "".equals(result)) {
				if (arr[i].length() == 3) {
					// Single-code lookups pass 1 as the DAO's first argument, while the list
					// methods pass 0.
					result = regionDao.getCountryList(1, arr[i], language);
				} else if (arr[i].length() == 6) {
					result = regionDao.getProvinceList(1, "", arr[i], language);
				} else if (arr[i].length() == 9) {
					result = regionDao.getCityList(1, "", arr[i], language);
				}
				// Only results longer than one character are cached or appended; shorter ones are
				// dropped silently.
				if (result != null && result.length() > 1) {
					regionCache.set(REGION_KEY + language.toLowerCase() + "." + arr[i], result);
				}
			}
			if (result != null && result.length() > 1) {
				// sb holds just "[" until the first item is added, so a comma goes only between
				// items; for example, two found codes produce "[x,y]".
				if (sb.length() > 1) sb.append(",");
				sb.append(result);
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public String refreshCache(){
		// get country, province and city codes
		List<String> countryList = regionDao.getCodeList(1);
		List<String> provinceList = regionDao.getCodeList(2);
		List<String> cityList = regionDao.getCodeList(3);
		// 27 suffixes: the letters a to z at indexes 0 to 25, then "all" at index 26, where j
		// stops.
		String[] arr = new String[27];
		int j = 0;
		for (char i = 'a'; i <= 'z'; i++) {
			arr[j++] = i + "";
		}
		arr[j] = "all";
		ApiLogger.debug("arr size j=" + j);
		
		// delete
		for (int i = 0; i < arr.length; i++) {
			
			// For each suffix, removes the country list key in all three languages, then the
			// province lists under every country code and the city lists under every province
			// code.
			regionCache.delete( REGION_COUNTRY + ZHCN + arr[i]);
			regionCache.delete(REGION_COUNTRY + ZHTW + arr[i]);
			regionCache.delete(REGION_COUNTRY + ENGLISH + arr[i]);
			for (String code : countryList) {
				regionCache.delete(REGION_PROVINCE + code + "." + ZHCN + arr[i]);
				regionCache.delete(REGION_PROVINCE + code + "." + ZHTW + arr[i]);
				regionCache.delete(REGION_PROVINCE + code + "." + ENGLISH + arr[i]);
			}
			for (String code : provinceList) {
				regionCache.delete(REGION_CITY + code + "." + ZHCN + arr[i]);
				regionCache.delete(REGION_CITY + code + "." + ZHTW + arr[i]);
				regionCache.delete(REGION_CITY + code + "." + ENGLISH + arr[i]);
			}
		}
		// Clears the per-code keys read by getLocationByCodes for every country, province and city
		// code.
		for (String code : countryList) {
			regionCache.delete(REGION_KEY + ZHCN + code);
			regionCache.delete(REGION_KEY + ZHTW + code);
			regionCache.delete(REGION_KEY + ENGLISH + code);
		}
		
		for (String code : provinceList) {
			regionCache.delete(REGION_KEY + ZHCN + code);
			regionCache.delete(REGION_KEY + ZHTW + code);
			regionCache.delete(REGION_KEY + ENGLISH + code);
		}
		
		for (String code : cityList) {
			regionCache.delete(REGION_KEY + ZHCN + code);
			regionCache.delete(REGION_KEY + ZHTW + code);
			regionCache.delete(REGION_KEY + ENGLISH + code);
		}
		
		// Returns a fixed success string whatever the deletes found.
		String result = "{\"result\":true}";
			
		return result;
	}
	
	
	@Override
	public String addRegion(String code, String name, String trName, String enName, String parentCode) {
		
		// Integer division maps code length to region type: 3 characters gives 1, 6 gives 2, 9
		// gives 3, the same type numbers passed to getCodeList in refreshCache.
		int type = code.length() / 3;
		int result = regionDao.addRegion(type, code, name, trName, enName, parentCode);
		
		return this.getResult(result);
		
	}
	@Override
	public String delRegion(String code) {
		int type = code.length() / 3;
		int result = regionDao.delRegion(type, code);
		
		// Only the per-code keys are cleared; list keys that include this region stay cached until
		// refreshCache runs or they expire.
		regionCache.delete(REGION_KEY + ZHCN + code);
		regionCache.delete(REGION_KEY + ZHTW + code);
		regionCache.delete(REGION_KEY + ENGLISH + code);
		
		return this.getResult(result);
	}
	@Override
	public String updateRegion(int type, String sql) {
		
		int result = regionDao.updateRegion(type, sql);
		return getResult(result);
	}
	
	private String getResult(int result) {
		// Any positive DAO count means success; zero or a negative value gives false.
		if (result > 0) return "{\"result\":true}";
		
		return "{\"result\":false}";
	}

}
