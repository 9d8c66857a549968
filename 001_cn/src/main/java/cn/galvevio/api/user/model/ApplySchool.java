/*
 * Serializable bean for one school application row, with one DbField constant per property that
 * names its column and marks whether it is a text column. The properties are plain fields with
 * getters and setters, and nothing is validated here.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户申请添加的学校（学校库里还没有的学校），审核前存在 school_apply 表。
 * 更新时数值字段为 0（visible 为 -1）、文本字段为 null 表示不改动。
 */
public class ApplySchool implements Serializable {

	private static final long serialVersionUID = -3318462470932217093L;

	/**
	 * Column names do not always match property names: beginYear maps to begintime, visible to
	 * privacy, createTime to ctime and department to remark.
	 */
	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_UID = new DbField("uid", false);
	public static final DbField DB_FIELD_TYPE = new DbField("type", false);
	public static final DbField DB_FIELD_PROVINCE = new DbField("province", false);
	public static final DbField DB_FIELD_CITY = new DbField("city", false);
	public static final DbField DB_FIELD_AREA = new DbField("area", false);
	public static final DbField DB_FIELD_BEGIN_YEAR = new DbField("begintime", false);
	public static final DbField DB_FIELD_VISIBLE = new DbField("privacy", false);
	public static final DbField DB_FIELD_STATUS = new DbField("status", false);
	public static final DbField DB_FIELD_CREATE_TIME = new DbField("ctime", false);
	/**
	 * Only name, remark and name_en are flagged as text columns; every other column is written
	 * without the latin1 to utf8 conversion.
	 */
	public static final DbField DB_FIELD_NAME = new DbField("name", true);
	public static final DbField DB_FIELD_DEPARTMENT = new DbField("remark", true);
	public static final DbField DB_FIELD_NAME_EN = new DbField("name_en", true);

	/**
	 * This id is an int, while Career uses long ids.
	 */
	private int id;
	private long uid;
	/** 学校类型 */
	private int type;
	private int province;
	private int city;
	private int area;
	private int beginYear;
	/**
	 * visible starts at -1, unlike the other numbers, which start at 0, so an unset visibility can
	 * be told apart from a stored 0.
	 */
	private int visible = -1;
	/** 审核状态 */
	private int status;
	/**
	 * Stays null until setCreateTime is called; the class sets no default time.
	 */
	private Date createTime;
	private String name;
	private String nameEn;
	/** 院系 */
	private String department;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getBeginYear() {
		return beginYear;
	}

	public void setBeginYear(int beginYear) {
		this.beginYear = beginYear;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
