/*
 * Holds one delivery address and converts whole address lists to and from a JSON array. pojo2Json
 * builds each element through toJsonObj and joins the elements by hand, and json2Pojo parses the
 * text with JsonWrapper and maps each element back through parseJson. Both sides use the same
 * literal JSON keys, which match the DbField column names, so renaming a key on one side drops
 * that field on the round trip.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.JsonWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * 用户的一个收货地址。数值字段为 -1、文本字段为 null 表示未设置（更新时不改动该字段）。
 * 一个用户的地址列表以 pojo2Json 的 JSON 数组缓存。
 */
public class DeliverAddress implements Serializable {

	private static final long serialVersionUID = -2457317790212356614L;

	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_UID = new DbField("uid", false);
	public static final DbField DB_FIELD_NAME = new DbField("name", true);
	public static final DbField DB_FIELD_ADDRESS = new DbField("address", true);
	public static final DbField DB_FIELD_CITY = new DbField("city", false);
	public static final DbField DB_FIELD_PROVINCE = new DbField("province", false);
	public static final DbField DB_FIELD_DISTRICT = new DbField("district", false);
	public static final DbField DB_FIELD_ZIP = new DbField("zipcode", false);
	/**
	 * mobile, area_code, phone_num and ext_phone_num are flagged as non-text columns, even though
	 * their properties are Strings.
	 */
	public static final DbField DB_FIELD_MOBILE = new DbField("mobile", false);
	public static final DbField DB_FIELD_AREA_CODE = new DbField("area_code", false);
	public static final DbField DB_FIELD_PHONE_NUM = new DbField("phone_num", false);
	public static final DbField DB_FIELD_EXT_PHONE_NUM = new DbField("ext_phone_num", false);
	public static final DbField DB_FIELD_IS_DEFAULT = new DbField("is_default", false);

	private long id;
	private long uid;
	/** 收件人 */
	private String name;
	private String address;
	/**
	 * -1 marks a value as unset. parseJson uses the same -1 default for a missing key, so an unset
	 * value survives the JSON round trip.
	 */
	private int province = -1;
	private int city = -1;
	private int district = -1;
	private int zip = -1;
	private String mobile;
	/** 固定电话：区号、号码、分机号 */
	private String areaCode;
	private String phoneNum;
	private String extPhoneNum;
	/** 是否为默认地址，null 表示未设置 */
	private Boolean isDefault;

	/**
	 * 地址列表转成 JSON 数组文本，空列表得 "[]"
	 */
	public static String pojo2Json(List<DeliverAddress> addrs) {
		StringBuilder sb = new StringBuilder(256);
		sb.append('[');
		// A null list gives "[]", the same as an empty list.
		if (addrs != null) {
			boolean first = true;
			for (DeliverAddress addr : addrs) {
				// Null elements are skipped, and first tracks whether a comma is needed, so a list
				// of a, null, b gives [{a},{b}] with no empty slot.
				if (addr == null) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(addr.toJsonObj().toString());
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * pojo2Json 的逆过程；null、空白或解析不了的文本返回 null，"[]" 返回空列表。
	 * 返回的列表可以增删。
	 */
	public static List<DeliverAddress> json2Pojo(String json) {
		// The trim check treats whitespace-only text like a null argument and returns null.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JsonNode root = new JsonWrapper(json).getRootNode();
			// A JSON object or scalar at the root is rejected rather than wrapped in a list.
			if (!root.isArray()) {
				ApiLogger.warn("DeliverAddress.json2Pojo: not a json array " + json);
				return null;
			}
			List<DeliverAddress> result = new ArrayList<DeliverAddress>(root.size());
			Iterator<JsonNode> it = root.getElements();
			while (it.hasNext()) {
				result.add(parseJson(it.next()));
			}
			return result;
		} catch (Exception e) {
			ApiLogger.warn("DeliverAddress.json2Pojo: bad json " + json, e);
			return null;
		}
	}

	private JsonBuilder toJsonObj() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", id);
		jb.append("uid", uid);
		jb.append("name", name);
		jb.append("address", address);
		jb.append("province", province);
		jb.append("city", city);
		jb.append("district", district);
		jb.append("zipcode", zip);
		jb.append("mobile", mobile);
		jb.append("area_code", areaCode);
		jb.append("phone_num", phoneNum);
		jb.append("ext_phone_num", extPhoneNum);
		// is_default is written only when set, so a null isDefault comes back as null from
		// parseJson rather than as false.
		if (isDefault != null) {
			jb.append("is_default", isDefault.booleanValue());
		}
		return jb.flip();
	}

	private static DeliverAddress parseJson(JsonNode node) {
		DeliverAddress addr = new DeliverAddress();
		// Missing keys fall back to 0 for the ids, -1 for the area codes and zip, and null for
		// text, the same defaults a new object has.
		addr.id = JsonUtil.getJsonLongValue(node.get("id"), 0L);
		addr.uid = JsonUtil.getJsonLongValue(node.get("uid"), 0L);
		addr.name = JsonUtil.getJsonTextValue(node.get("name"), null);
		addr.address = JsonUtil.getJsonTextValue(node.get("address"), null);
		addr.province = JsonUtil.getJsonIntValue(node.get("province"), -1);
		addr.city = JsonUtil.getJsonIntValue(node.get("city"), -1);
		addr.district = JsonUtil.getJsonIntValue(node.get("district"), -1);
		addr.zip = JsonUtil.getJsonIntValue(node.get("zipcode"), -1);
		addr.mobile = JsonUtil.getJsonTextValue(node.get("mobile"), null);
		addr.areaCode = JsonUtil.getJsonTextValue(node.get("area_code"), null);
		addr.phoneNum = JsonUtil.getJsonTextValue(node.get("phone_num"), null);
		addr.extPhoneNum = JsonUtil.getJsonTextValue(node.get("ext_phone_num"), null);
		JsonNode def = node.get("is_default");
		// A missing key or an explicit JSON null leaves isDefault null; any other value goes
		// through getJsonBooleanValue with false as the fallback.
		if (def != null && !def.isNull()) {
			addr.isDefault = JsonUtil.getJsonBooleanValue(def, false);
		}
		return addr;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getDistrict() {
		return district;
	}

	public void setDistrict(int district) {
		this.district = district;
	}

	public int getZip() {
		return zip;
	}

	public void setZip(int zip) {
		this.zip = zip;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getExtPhoneNum() {
		return extPhoneNum;
	}

	public void setExtPhoneNum(String extPhoneNum) {
		this.extPhoneNum = extPhoneNum;
	}

	/**
	 * Returns a Boolean that may be null; unboxing it directly in a condition throws
	 * NullPointerException.
	 */
	public Boolean isDefault() {
		return isDefault;
	}

	public void setDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
