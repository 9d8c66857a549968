/*
 * Holds one career entry and converts it to and from the protobuf CareerPB for caching. toPB
 * always writes every numeric field, including -1 for unset, and writes company and department
 * only when they are non-null. parseFromPB uses hasCompany and hasDepartment to turn an absent
 * field back into null. A round trip therefore keeps the difference between null and "" for text
 * and keeps the -1 markers for numbers.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.model.CareerWrap.CareerPB;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;

/**
 * 用户的一条职业信息（company 表）。数值字段为 -1、文本字段为 null 表示未设置，更新时不改动。
 * 缓存为 protobuf 编码的字节，见 toPB / parseFromPB。
 */
public class Career implements Serializable {

	private static final long serialVersionUID = 2733683935203619428L;

	/**
	 * Each DbField names a column; only name and remark are flagged as text columns.
	 */
	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_UID = new DbField("uid", false);
	public static final DbField DB_FIELD_PROVINCE = new DbField("province", false);
	public static final DbField DB_FIELD_CITY = new DbField("city", false);
	public static final DbField DB_FIELD_BEGIN_YEAR = new DbField("begintime", false);
	public static final DbField DB_FIELD_END_YEAR = new DbField("endtime", false);
	public static final DbField DB_FIELD_VISIBLE = new DbField("privacy", false);
	/** 公司名 */
	public static final DbField DB_FIELD_COMPANY = new DbField("name", true);
	/** 部门 */
	public static final DbField DB_FIELD_DEPARTMENT = new DbField("remark", true);

	private long id;
	private long uid;
	/**
	 * -1 marks a value as unset. toPB keeps the -1, so a cached entry still reads as unset after
	 * parseFromPB.
	 */
	private int province = -1;
	private int city = -1;
	private int beginYear = -1;
	private int endYear = -1;
	private int visible = -1;
	private String company;
	private String department;

	/**
	 * protobuf 编码（career.proto）；null 的文本字段不写
	 */
	public byte[] toPB() {
		CareerPB.Builder pb = CareerPB.newBuilder().setId(id).setUid(uid).setProvince(province)
				.setCity(city).setBeginYear(beginYear).setEndYear(endYear).setVisible(visible);
		if (company != null) {
			pb.setCompany(company);
		}
		if (department != null) {
			pb.setDepartment(department);
		}
		return pb.build().toByteArray();
	}

	/**
	 * toPB 的逆过程；null 或解析不了的字节返回 null（记 warn 日志）
	 */
	public static Career parseFromPB(byte[] bytes) {
		// null bytes, such as from a cache miss, give null without logging.
		if (bytes == null) {
			return null;
		}
		try {
			// Only InvalidProtocolBufferException is caught; any other exception from parsing
			// reaches the caller.
			CareerPB pb = CareerPB.parseFrom(bytes);
			Career career = new Career();
			career.id = pb.getId();
			career.uid = pb.getUid();
			career.province = pb.getProvince();
			career.city = pb.getCity();
			career.beginYear = pb.getBeginYear();
			career.endYear = pb.getEndYear();
			career.visible = pb.getVisible();
			// Without the has check, an absent company would come back as the protobuf default
			// value instead of null.
			career.company = pb.hasCompany() ? pb.getCompany() : null;
			career.department = pb.hasDepartment() ? pb.getDepartment() : null;
			return career;
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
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

	public int getBeginYear() {
		return beginYear;
	}

	public void setBeginYear(int beginYear) {
		this.beginYear = beginYear;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	@Override
	public String toString() {
		return "Career [id=" + id + ", uid=" + uid + ", province=" + province + ", city=" + city
				+ ", beginYear=" + beginYear + ", endYear=" + endYear + ", visible=" + visible
				+ ", company=" + company + ", department=" + department + "]";
	}
}
