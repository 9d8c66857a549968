/*
 * Supplies the country code map from a fixed in-code table instead of the database, so init works
 * without jdbcTemplateRegion being set. Everything else, including the static sharing of the
 * loaded map, comes from CountryCodeUtils.
 */
package cn.galvevio.api.user.util;

import java.util.HashMap;
import java.util.Map;

public class LocalCountryCodeUtils extends CountryCodeUtils {

	@Override
	protected Map<Integer, String> getCountryCodeMappingFromDb() {
		// Values keep their leading zeros as strings and are parsed by the parent, so "058"
		// becomes 58. Ids missing from the table, such as 8 and 16, fall back to 999 there.
		return new HashMap<Integer, String>() {
			{
				put(1, "134");
				put(2, "231");
				put(3, "058");
				put(4, "055");
				put(5, "093");
				put(6, "030");
				put(7, "019");
				put(9, "193");
				put(10, "125");
				put(11, "217");
				put(12, "064");
				put(13, "234");
				put(14, "229");
				put(15, "164");
				put(17, "219");
				put(18, "083");
				put(19, "050");
				put(20, "228");
				put(21, "013");
				put(22, "084");
				put(23, "166");
				put(24, "212");
				put(25, "149");
				put(26, "066");
				put(27, "165");
				put(28, "020");
				put(29, "215");
				put(30, "036");
				put(31, "158");
				put(32, "049");
				put(33, "039");
				put(34, "005");
				put(35, "031");
				put(36, "072");
				put(37, "077");
				put(38, "011");
				put(39, "216");
				put(40, "220");
				put(41, "226");
				put(42, "137");
				put(43, "147");
				put(44, "162");
				put(45, "174");
				put(46, "201");
			}
		};
	}

}
