/*
 * Builds three static name tables, for province, city and district, from a UTF-8 properties
 * resource of numeric address codes. Lookups rebuild the table key from the code parts. init must
 * succeed before the getters are used, and until then they return null. Once a load has completed,
 * the inited flag makes repeat calls return at once.
 */
package cn.galvevio.api.user.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DeliverAddressCodeUtil {

	public static final int[] specialCode = { 11, 12, 31, 50, 71, 81, 82 };

	private static final Map<Integer, String> province = new HashMap<Integer, String>();
	private static final Map<Integer, String> city = new HashMap<Integer, String>();
	private static final Map<Integer, String> district = new HashMap<Integer, String>();

	/**
	 * Set only after a full load, so a failed load lets a later init retry on top of whatever
	 * entries were already added.
	 */
	private static boolean inited = false;

	public static void init() {
		if (inited) {
			return;
		}
		try {
			Properties prop = new Properties();
			prop.load(new InputStreamReader(Thread.currentThread()
					.getContextClassLoader().getResourceAsStream(
							"spring/deliver_addr_code.properties"), "UTF-8"));

			for (Map.Entry<Object, Object> entry : prop.entrySet()) {
				// Keys must be integers; a non-numeric key throws NumberFormatException, which is
				// not caught and leaves init.
				int code = Integer.valueOf((String) entry.getKey());
				// Only the text before the first comma of the value is kept.
				String name = ((String) entry.getValue()).split(",")[0];
				// Six-digit codes are split by trailing zeros: 110000 is province 11, 110100 is
				// city 1101, and 110101 is district 110101.
				if (code < 1000000) {
					if (code % 10000 == 0) {
						province.put(code / 10000, name);
					} else if (code % 100 == 0) {
						city.put(code / 100, name);
					} else {
						district.put(code, name);
					}
				} else {
					// For longer codes, an exact multiple of a million is a province (400000000
					// gives 400). Anything else is a city keyed by code/1000, so 400005000 gives
					// 400005.
					if (code % 1000000 == 0) {
						province.put(code / 1000000, name);
					} else {
						city.put(code / 1000, name);
					}
				}
			}

			inited = true;

		} catch (IOException e) {
			ApiLogger.warn(e.getMessage(), e);
		}
	}

	/**
	 * 取得省或直辖市
	 */
	public static String getProvince(int provinceCode) {
		return province.get(provinceCode);
	}

	/**
	 * 取得市
	 */
	public static String getCity(int provinceCode, int cityCode) {
		// Province 400 cities use thousand-based keys, matching the long-code branch of init:
		// getCity(400, 5) reads key 400005, while getCity(11, 1) reads 1101.
		if (provinceCode == 400) {
			return city.get(provinceCode * 1000 + cityCode);
		} else {
			return city.get(provinceCode * 100 + cityCode);
		}
	}

	/**
	 * 取得区县
	 */
	public static String getDistrict(int provinceCode, int cityCode,
			int districtCode) {
		// getDistrict(11, 1, 1) reads key 110101.
		return district.get(provinceCode * 10000 + cityCode * 100 + districtCode);
	}
}
