/*
 * Represents one school row and converts it into three forms. toJson gives JSON text, toPB gives
 * protobuf bytes, and parseFromPB rebuilds an instance from those bytes, setting its fields
 * directly. The DbField constants name the table's columns. createTime and name are the only
 * nullable fields, and both encoders handle them specially. toString returns the same text as
 * toJson.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.user.model.SchoolWrap.SchoolPB;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;
import java.util.Date;

/**
 * 学校库（schools 表）里的一所学校。hashNum 由校名算出（UserDaoUtil.createHashNum4School），
 * 用于按校名查找。缓存为 protobuf 编码的字节，见 toPB / parseFromPB。
 */
public class School implements Serializable {

	private static final long serialVersionUID = -7013940512478690036L;

	/**
	 * Among the DbField constants, only DB_FIELD_NAME passes true as its second argument.
	 */
	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_TYPE = new DbField("type", false);
	public static final DbField DB_FIELD_HASHNUM = new DbField("hashnum", false);
	public static final DbField DB_FIELD_PROVINCE = new DbField("province", false);
	public static final DbField DB_FIELD_CITY = new DbField("city", false);
	public static final DbField DB_FIELD_AREA = new DbField("area", false);
	public static final DbField DB_FIELD_CREATE_TIME = new DbField("ctime", false);
	public static final DbField DB_FIELD_NAME = new DbField("name", true);

	private int id;
	/** 学校类型（大学、高中……） */
	private int type;
	private int hashNum;
	private int province;
	private int city;
	private int area;
	private Date createTime;
	private String name;

	/**
	 * 管理后台用的 JSON
	 */
	public String toJson() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", id);
		jb.append("name", name);
		jb.append("type", type);
		jb.append("province", province);
		jb.append("city", city);
		jb.append("area", area);
		jb.append("hashnum", hashNum);
		jb.append("created_at", ApiUtil.formatDate(createTime, ""));
		return jb.flip().toString();
	}

	/**
	 * protobuf 编码（school.proto）；createTime 存毫秒数，null 的字段不写
	 */
	public byte[] toPB() {
		// The six int fields are always written, so a 0 value is encoded like any other value.
		SchoolPB.Builder pb = SchoolPB.newBuilder().setId(id).setType(type).setHashnum(hashNum)
				.setProvince(province).setCity(city).setArea(area);
		// The protobuf builder does not accept null here, so unset optional fields are skipped.
		// parseFromPB then uses hasCreateTime and hasName to restore them as null.
		if (createTime != null) {
			pb.setCreateTime(createTime.getTime());
		}
		if (name != null) {
			pb.setName(name);
		}
		// Bytes from toPB read back through parseFromPB to the same field values.
		return pb.build().toByteArray();
	}

	/**
	 * toPB 的逆过程；null 或解析不了的字节返回 null（记 warn 日志）
	 */
	public static School parseFromPB(byte[] bytes) {
		// Null input returns null without logging, unlike malformed bytes.
		if (bytes == null) {
			return null;
		}
		try {
			// Only InvalidProtocolBufferException is caught, so malformed bytes give null and a
			// warn entry.
			SchoolPB pb = SchoolPB.parseFrom(bytes);
			School school = new School();
			school.id = pb.getId();
			school.type = pb.getType();
			school.hashNum = pb.getHashnum();
			school.province = pb.getProvince();
			school.city = pb.getCity();
			school.area = pb.getArea();
			// createTime round-trips as epoch milliseconds. Example: a Date of 1500 ms is written
			// as 1500 and read back as new Date(1500). An unset field gives null rather than a
			// Date at 0.
			school.createTime = pb.hasCreateTime() ? new Date(pb.getCreateTime()) : null;
			// Without the hasName check, an unset protobuf string field reads as "", so a null
			// name would come back as "" instead of null.
			school.name = pb.hasName() ? pb.getName() : null;
			return school;
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHashNum() {
		return hashNum;
	}

	public void setHashNum(int hashNum) {
		this.hashNum = hashNum;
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

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return toJson();
	}
}
