/*
 * Holds one user's integer tag values under short codes and renders them as nested JSON. Two
 * static maps shared by every instance translate names: configMap1 turns long field names into
 * codes for setProperty and getProperty, and configMap2 turns codes back into long names for
 * toJsonString. The constructor seeds all seven codes, so every field reaches the JSON even if it
 * was never set. Replacing either map through its static setter changes the lookups for all
 * instances at once.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class UserActiveTag {

	private final String uid;
	/**
	 * Long field name to short code; only these keys are accepted by setProperty and getProperty.
	 */
	private static Map<String, String> configMap1 = new HashMap<String, String>();
	/**
	 * Inverse of configMap1, used only to turn stored codes back into JSON keys.
	 */
	private static Map<String, String> configMap2 = new HashMap<String, String>();
	
	/**
	 * Keyed by short code, not by long field name.
	 */
	private Map<String, Integer> properties = new HashMap<String, Integer>();
	
	private static final String LOGIN_DAYS  = "ld";
	private static final String ROOKIETYPE  = "rt";
	private static final String FREQUENCY  = "fq";
	private static final String PC_FREQUENCY  = "pf";
	private static final String MB_FREQUENCY  = "mf";
	private static final String USER_TYPE_ID   = "ut";
	private static final String NEIRONG   = "nr";
	static {
		configMap1.put("login_days",  LOGIN_DAYS);
		configMap1.put("rookietype",  ROOKIETYPE);
		configMap1.put("frequency",  FREQUENCY);
		configMap1.put("pc_frequency",  PC_FREQUENCY);
		configMap1.put("mb_frequency",  MB_FREQUENCY);
		configMap1.put("user_type_id",  USER_TYPE_ID);
		configMap1.put("neirong",  NEIRONG);
		

		configMap2.put(LOGIN_DAYS,"login_days");
		configMap2.put(ROOKIETYPE,"rookietype");
		configMap2.put( FREQUENCY,"frequency");
		configMap2.put( PC_FREQUENCY,"pc_frequency");
		configMap2.put( MB_FREQUENCY,"mb_frequency");
		configMap2.put( USER_TYPE_ID,"user_type_id");
		configMap2.put( NEIRONG,"neirong");
		
	}
	public Map<String, Integer> getProperties() {
		return properties;
	}

	public static Map<String, String> getConfigMap1() {
		return configMap1;
	}
	public static void setConfigMap1(Map<String, String> configMap1) {
		UserActiveTag.configMap1 = configMap1;
	}
	public static Map<String, String> getConfigMap2() {
		return configMap2;
	}
	public static void setConfigMap2(Map<String, String> configMap2) {
		UserActiveTag.configMap2 = configMap2;
	}
	public UserActiveTag(String uid) {
		super();
		this.uid = uid;
		this.properties.put(LOGIN_DAYS, 0);
		this.properties.put(ROOKIETYPE, 0);
		// The three frequency codes start at -1. setProperty clamps negatives to 0, so -1 here
		// means the value was never set through setProperty.
		this.properties.put(FREQUENCY, -1);
		this.properties.put(PC_FREQUENCY, -1);
		this.properties.put(MB_FREQUENCY, -1);
		this.properties.put(NEIRONG, 0);
		this.properties.put(USER_TYPE_ID,0);
	}
	/**
	 * A negative value is stored as 0, and an unknown name stores nothing and returns false; for
	 * example setProperty("frequency", -5) puts 0 under "fq" and returns true.
	 */
	public boolean setProperty(String field, int value) {
		if (value < 0) {
			value = 0;
		}
		if (configMap1.containsKey(field)) {
			properties.put(configMap1.get(field), value);
			return true;
		}
		return false;
	}
	
	/**
	 * Unknown names give -1, the same as an unset frequency field. If a replaced configMap1 yields
	 * a code that is absent from properties, unboxing the null throws NullPointerException.
	 */
	public int getProperty(String field) {
		if (configMap1.containsKey(field)) {
			return properties.get(configMap1.get(field));
		}
		return -1;
	}
	
	/**
	 * Splits the codes into "active_tag" (the login days, rookietype and three frequency codes)
	 * and "utype_tag" (user_type_id and neirong), each keyed by its long name. Codes outside these
	 * seven are skipped, and order within a group follows HashMap iteration.
	 */
	public String toJsonString() {
		JsonBuilder builder = new JsonBuilder();
		builder.append("uid",uid);
		
		JsonBuilder activeTag = new JsonBuilder();
		JsonBuilder utypeTag = new JsonBuilder();
		for (Map.Entry<String, Integer> resultEntry : properties.entrySet()) {
			if(LOGIN_DAYS.equals(resultEntry.getKey())){
				activeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(ROOKIETYPE.equals(resultEntry.getKey())){
				activeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(FREQUENCY.equals(resultEntry.getKey())){
				activeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(PC_FREQUENCY.equals(resultEntry.getKey())){
				activeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(MB_FREQUENCY.equals(resultEntry.getKey())){
				activeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(USER_TYPE_ID.equals(resultEntry.getKey())){
				utypeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
			if(NEIRONG.equals(resultEntry.getKey())){
				utypeTag.append(configMap2.get(resultEntry.getKey()),resultEntry.getValue());
			}
		}
		builder.append("active_tag",activeTag.flip());
		builder.append("utype_tag",utypeTag.flip());
		return builder.flip().toString();
	}
}
