package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.model.Location;

/**
 * A user's location from the province and city codes of the profile. The country is unknown here
 * (null); province and city are always set, empty when the profile has none.
 */
public class LocationService {

	/**
	 * @param province the profile's province code
	 * @param city the profile's city code
	 * @param withCountry whether the caller renders the country when known
	 */
	public static Location getLocationInfo(String province, String city, boolean withCountry) {
		// Null codes become empty strings, so callers can use province and city without a null
		// check.
		return new Location(null, province == null ? "" : province, city == null ? "" : city);
	}
}
