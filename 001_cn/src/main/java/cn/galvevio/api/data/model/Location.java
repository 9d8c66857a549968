package cn.galvevio.api.data.model;

/**
 * Where a user lives: country, province and city as the location lookup names them; country is
 * null when unknown.
 */
public class Location {

	private String country;

	private String province;

	private String city;

	/**
	 * There are no setters, so a Location does not change after it is built.
	 */
	public Location(String country, String province, String city) {
		this.country = country;
		this.province = province;
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
