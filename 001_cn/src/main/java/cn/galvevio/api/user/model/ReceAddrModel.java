/*
 * Holds a user's delivery details and moves them to and from one JSON text. toJson writes every
 * field under column-style keys, and toModel reads the same keys back into a new instance through
 * the setters. Both methods must keep the same key names, or values written by one are not found
 * by the other.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * 用户的收货信息（收件人、证件、地址），缓存为 toJson 的文本，由 toModel 读回
 */
public class ReceAddrModel implements Serializable {

	private static final long serialVersionUID = -1652309640231542687L;

	/**
	 * Owner of the address.
	 */
	private long uid;

	/** 收件人姓名 */
	private String realName;

	/** 证件类型 */
	private int credentialsType;

	/** 证件号码 */
	private String credentialsNum;

	private int country;

	private int province;

	private int city;

	private String address;

	private int zipcode;

	private String mobile;

	/** 收货方式 */
	private int receiveType;

	/**
	 * 缓存用的 JSON，键名与表的列名一致
	 */
	public String toJson() {
		// Key names differ from the field names: realName is written as "name", credentialsType as
		// "cardtype", credentialsNum as "cardnum" and receiveType as "receive_type". toModel reads
		// these exact keys.
		JsonBuilder jb = new JsonBuilder();
		jb.append("uid", uid);
		jb.append("name", realName);
		jb.append("cardtype", credentialsType);
		jb.append("cardnum", credentialsNum);
		jb.append("country", country);
		jb.append("province", province);
		jb.append("city", city);
		jb.append("address", address);
		jb.append("zipcode", zipcode);
		jb.append("mobile", mobile);
		jb.append("receive_type", receiveType);
		return jb.flip().toString();
	}

	/**
	 * 由 toJson 的文本读回；空文本或解析不了时返回 null
	 */
	public static ReceAddrModel toModel(String json) {
		// Null, empty and whitespace-only text all return null before any parsing.
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			// Each field is read from its key in the same order toJson writes them; renaming a key
			// here without changing toJson breaks reading of cached values.
			JsonWrapper jw = new JsonWrapper(json);
			ReceAddrModel model = new ReceAddrModel();
			model.setUid(jw.getLong("uid"));
			model.setRealName(jw.getString("name"));
			model.setCredentialsType(jw.getInt("cardtype"));
			model.setCredentialsNum(jw.getString("cardnum"));
			model.setCountry(jw.getInt("country"));
			model.setProvince(jw.getInt("province"));
			model.setCity(jw.getInt("city"));
			model.setAddress(jw.getString("address"));
			model.setZipcode(jw.getInt("zipcode"));
			model.setMobile(jw.getString("mobile"));
			model.setReceiveType(jw.getInt("receive_type"));
			return model;
		} catch (Exception e) {
			ApiLogger.warn("ReceAddrModel.toModel: bad json " + json);
			return null;
		}
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getCredentialsType() {
		return credentialsType;
	}

	public void setCredentialsType(int credentialsType) {
		this.credentialsType = credentialsType;
	}

	public String getCredentialsNum() {
		return credentialsNum;
	}

	public void setCredentialsNum(String credentialsNum) {
		this.credentialsNum = credentialsNum;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}
}
