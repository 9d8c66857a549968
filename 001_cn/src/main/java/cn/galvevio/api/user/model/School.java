package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 学校库（schools 表）里的一所学校。hashNum 由校名算出（UserDaoUtil.createHashNum4School），
 * 用于按校名查找。缓存为 protobuf 编码的字节，见 toPB / parseFromPB。
 */
public class School implements Serializable {

	private static final long serialVersionUID = -7013940512478690036L;

	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_TYPE = new DbField("type", false);
	public static final DbField DB_FIELD_HASHNUM = new DbField("hashnum", false);
	public static final DbField DB_FIELD_PROVINCE = new DbField("province", false);
	public static final DbField DB_FIELD_CITY = new DbField("city", false);
	public static final DbField DB_FIELD_AREA = new DbField("area", false);
	public static final DbField DB_FIELD_CREATE_TIME = new DbField("ctime", false);
	public static final DbField DB_FIELD_NAME = new DbField("name", true);

	/*
	 * protobuf 字段号
	 */
	private static final int PB_ID = 1;
	private static final int PB_TYPE = 2;
	private static final int PB_HASHNUM = 3;
	private static final int PB_PROVINCE = 4;
	private static final int PB_CITY = 5;
	private static final int PB_AREA = 6;
	private static final int PB_CREATE_TIME = 7;
	private static final int PB_NAME = 8;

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
	 * protobuf 编码；createTime 存毫秒数，null 的字段不写
	 */
	public byte[] toPB() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
		CodedOutputStream out = CodedOutputStream.newInstance(bos);
		try {
			out.writeInt32(PB_ID, id);
			out.writeInt32(PB_TYPE, type);
			out.writeInt32(PB_HASHNUM, hashNum);
			out.writeInt32(PB_PROVINCE, province);
			out.writeInt32(PB_CITY, city);
			out.writeInt32(PB_AREA, area);
			if (createTime != null) {
				out.writeInt64(PB_CREATE_TIME, createTime.getTime());
			}
			if (name != null) {
				out.writeString(PB_NAME, name);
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
	public static School parseFromPB(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		School school = new School();
		CodedInputStream in = CodedInputStream.newInstance(bytes);
		try {
			int tag;
			while ((tag = in.readTag()) != 0) {
				switch (tag >>> 3) {
				case PB_ID:
					school.id = in.readInt32();
					break;
				case PB_TYPE:
					school.type = in.readInt32();
					break;
				case PB_HASHNUM:
					school.hashNum = in.readInt32();
					break;
				case PB_PROVINCE:
					school.province = in.readInt32();
					break;
				case PB_CITY:
					school.city = in.readInt32();
					break;
				case PB_AREA:
					school.area = in.readInt32();
					break;
				case PB_CREATE_TIME:
					school.createTime = new Date(in.readInt64());
					break;
				case PB_NAME:
					school.name = in.readString();
					break;
				default:
					in.skipField(tag);
				}
			}
		} catch (IOException e) {
			ApiLogger.warn("unexpected protobuf msg: ", e);
			return null;
		}
		return school;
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
