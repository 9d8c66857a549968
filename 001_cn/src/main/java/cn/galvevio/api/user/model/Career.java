package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 用户的一条职业信息（company 表）。数值字段为 -1、文本字段为 null 表示未设置，更新时不改动。
 * 缓存为 protobuf 编码的字节，见 toPB / parseFromPB。
 */
public class Career implements Serializable {

	private static final long serialVersionUID = 2733683935203619428L;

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

	/*
	 * protobuf 字段号
	 */
	private static final int PB_ID = 1;
	private static final int PB_UID = 2;
	private static final int PB_PROVINCE = 3;
	private static final int PB_CITY = 4;
	private static final int PB_BEGIN_YEAR = 5;
	private static final int PB_END_YEAR = 6;
	private static final int PB_VISIBLE = 7;
	private static final int PB_COMPANY = 8;
	private static final int PB_DEPARTMENT = 9;

	private long id;
	private long uid;
	private int province = -1;
	private int city = -1;
	private int beginYear = -1;
	private int endYear = -1;
	private int visible = -1;
	private String company;
	private String department;

	/**
	 * protobuf 编码；null 的文本字段不写
	 */
	public byte[] toPB() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
		CodedOutputStream out = CodedOutputStream.newInstance(bos);
		try {
			out.writeInt64(PB_ID, id);
			out.writeInt64(PB_UID, uid);
			out.writeInt32(PB_PROVINCE, province);
			out.writeInt32(PB_CITY, city);
			out.writeInt32(PB_BEGIN_YEAR, beginYear);
			out.writeInt32(PB_END_YEAR, endYear);
			out.writeInt32(PB_VISIBLE, visible);
			if (company != null) {
				out.writeString(PB_COMPANY, company);
			}
			if (department != null) {
				out.writeString(PB_DEPARTMENT, department);
			}
			out.flush();
		} catch (IOException e) {
			// 写内存流不会失败
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * toPB 的逆过程；null 或解析不了的字节返回 null（记 warn 日志）
	 */
	public static Career parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		Career career = new Career();
		CodedInputStream in = CodedInputStream.newInstance(bytes);
		try {
			int tag;
			while ((tag = in.readTag()) != 0) {
				switch (tag >>> 3) {
				case PB_ID:
					career.id = in.readInt64();
					break;
				case PB_UID:
					career.uid = in.readInt64();
					break;
				case PB_PROVINCE:
					career.province = in.readInt32();
					break;
				case PB_CITY:
					career.city = in.readInt32();
					break;
				case PB_BEGIN_YEAR:
					career.beginYear = in.readInt32();
					break;
				case PB_END_YEAR:
					career.endYear = in.readInt32();
					break;
				case PB_VISIBLE:
					career.visible = in.readInt32();
					break;
				case PB_COMPANY:
					career.company = in.readString();
					break;
				case PB_DEPARTMENT:
					career.department = in.readString();
					break;
				default:
					in.skipField(tag);
				}
			}
		} catch (IOException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
		return career;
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
