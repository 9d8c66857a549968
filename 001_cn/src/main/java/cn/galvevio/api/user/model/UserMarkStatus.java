/*
 * Holds one user's mark status: a few plain fields (uid, mid, is_use, create_at) plus a map of
 * long-valued properties. Callers use input field names such as mark_time, which the static
 * configMap1 turns into short property keys such as mt. configMap2 holds the reverse mapping, from
 * key to output name. Both maps are static, so every instance shares them, and the setters replace
 * them for all instances.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class UserMarkStatus {
	private String uid;
	private String mid;
	private boolean is_use;
	private String create_at;
	
	
	private static Map<String, String> configMap1 = new HashMap<String, String>();// 输入字段名称到属性表名称
	private static Map<String, String> configMap2 = new HashMap<String, String>();// 属性表到输出字段名称

	/**
	 * Keyed by the short property names from configMap1, not by input field names; only
	 * setProperty writes here through that mapping.
	 */
	private Map<String, Long> properties = new HashMap<String, Long>();

	public Map<String, Long> getProperties() {
		return properties;
	}

	public static Map<String, String> getConfigMap1() {
		return configMap1;
	}

	public static void setConfigMap1(Map<String, String> configMap1) {
		UserMarkStatus.configMap1 = configMap1;
	}

	public static Map<String, String> getConfigMap2() {
		return configMap2;
	}

	public static void setConfigMap2(Map<String, String> configMap2) {
		UserMarkStatus.configMap2 = configMap2;
	}

	// 输入字段名
	public static final String FIELD_NAME_MID = "mid";
	public static final String FIELD_NAME_MARK_TIME = "mark_time";

	// 输入字段到映射表的映射
	static {
		configMap1.put(FIELD_NAME_MID, "mid");
		configMap1.put(FIELD_NAME_MARK_TIME, "mt");
		
		configMap2.put(FIELD_NAME_MID, FIELD_NAME_MID);
		configMap2.put("mt", FIELD_NAME_MARK_TIME);
	}
	
	public UserMarkStatus(String uid) {
		super();
		this.uid = uid;
		// Seeding mt means getProperty("mark_time") returns 0 even before any setProperty call.
		properties.put("mt", 0l);
	}

	/**
	 * Negative values are clamped first, so setProperty("mark_time", -5) stores 0 under mt and
	 * returns true. An unknown field returns false and stores nothing.
	 */
	public boolean setProperty(String field, long value) {
		if (value < 0) {
			value = 0;
		}
		if (configMap1.containsKey(field)) {
			properties.put(configMap1.get(field), value);
			return true;
		}
		return false;
	}

	public long getProperty(String field) {
		if (configMap1.containsKey(field)) {
			Long value = properties.get(configMap1.get(field));
			return value == null ? 0 : value;
		}
		// Values written through setProperty are never negative, so -1 marks an unknown field name
		// rather than a stored value.
		return -1;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUid() {
		return uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public boolean isIs_use() {
		return is_use;
	}

	public void setIs_use(boolean is_use) {
		this.is_use = is_use;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	/**
	 * Serializes the arguments it is given, not this instance's fields; flip() is called on the
	 * builder before toString.
	 */
	public String toJsonString(String uid,String mid,boolean is_use,String create_at){
		JsonBuilder jb = new JsonBuilder();
		jb.append("uid", uid);
		jb.append("mid", mid);
		jb.append("is_use", is_use);
		jb.append("create_at", create_at);
		return jb.flip().toString();
	}
	
}
