/*
 * Holds one education entry of a user (school, department, years, visibility). It converts the
 * entry to log text, to a JSON object for API output and to protobuf bytes. toPB and parseFromPB
 * round-trip through UserSchoolWrap.UserSchool, and visible is translated between API and stored
 * codes by UserEduCareerVisibleFactor.EduVisible. The School object is not part of that message,
 * so a parsed entry has school null until a caller sets it. isequschool compares two entries by
 * school, years and department.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.UserSchoolWrap;
import cn.galvevio.api.user.util.ClientCommonUtil;
import cn.galvevio.api.user.util.UserEduCareerVisibleFactor;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;

public class UserSchool implements Serializable {

	private static final long serialVersionUID = 5137679878378219688L;
	public static final DbField DB_FIELD_SCHOOL_ID = new DbField("school_id",
			false);
	public static final DbField DB_FIELD_BEGIN_YEAR = new DbField("begintime",
			false);
	public static final DbField DB_FIELD_END_YEAR = new DbField("endtime",
			false);
	public static final DbField DB_FIELD_DEPARTMENT = new DbField("remark",
			true);
	public static final DbField DB_FIELD_VISIBLE = new DbField("privacy", false);
	public static final DbField DB_FIELD_UID = new DbField("uid", false);
	public static final DbField DB_FIELD_ID = new DbField("id", false);
	public static final DbField DB_FIELD_DEPARTMENT_ID = new DbField(
			"department_id", false);

	private long id;
	private int schoolId;
	/**
	 * -1 marks a year that was not given; it is passed unchanged into JSON and protobuf.
	 */
	private int beginYear = -1;
	private int endYear = -1;
	private String department;
	private long uid;
	private School school;
	/**
	 * -1 or 0 means no department id, since isequschool only compares ids above 0.
	 */
	private int departmentId = -1;
	/**
	 * Holds the API visibility code; the protobuf form stores the converted code instead.
	 */
	private int visible = -1;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            设置 id 返回 void 抛出异常 NA
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return schoolId
	 */
	public int getSchoolId() {
		return schoolId;
	}

	/**
	 * @param schoolId
	 *            设置 schoolId 返回 void 抛出异常 NA
	 */
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * @return beginYear
	 */
	public int getBeginYear() {
		return beginYear;
	}

	/**
	 * @param beginYear
	 *            设置 beginYear 返回 void 抛出异常 NA
	 */

	public void setBeginYear(int beginYear) {
		this.beginYear = beginYear;
	}

	/**
	 * @return endYear
	 */
	public int getEndYear() {
		return endYear;
	}

	/**
	 * @param endYear
	 *            设置 endYear 返回 void 抛出异常 NA
	 */
	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	/**
	 * @return serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return school
	 */
	public School getSchool() {
		return school;
	}

	/**
	 * @param school
	 *            设置 school 返回 void 抛出异常 NA
	 */
	public void setSchool(School school) {
		this.school = school;
	}

	/**
	 * @return uid
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            设置 uid 返回 void 抛出异常 NA
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * @return department
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * @param department
	 *            设置 department 返回 void 抛出异常 NA
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * @return visible
	 */
	public int getVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            设置 visible 返回 void 抛出异常 NA
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * school_name and school_type fall back to an empty string when school is unset, as it is
	 * right after parseFromPB.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		ClientCommonUtil.appendValue(sb, "uid", uid);
		ClientCommonUtil.appendValue(sb, "beginYear", beginYear);
		ClientCommonUtil.appendValue(sb, "endYear", endYear);
		ClientCommonUtil.appendValue(sb, "department", department);
		ClientCommonUtil.appendValue(sb, "eduId", id);
		ClientCommonUtil.appendValue(sb, "visible", visible);
		ClientCommonUtil.appendValue(sb, "schoolId", schoolId);
		ClientCommonUtil.appendValue(sb, "school_name",
				null != school ? school.getName() : "");
		ClientCommonUtil.appendValue(sb, "school_type",
				null != school ? school.getType() : "");
		sb.append("); ");
		return sb.toString();
	}

	/**
	 * Without a school, city, province and type become 0 and the name becomes empty. An error is
	 * logged, but the JSON is still built. is_verified is 1 when isSeeSelfInfo is true and an
	 * empty string otherwise.
	 */
	public JsonBuilder toJsonBuilder(boolean isSeeSelfInfo) {
		int city = 0;
		int province = 0;
		String schoolName = "";
		int type = 0;
		if (school != null) {
			city = school.getCity();
			province = school.getProvince();
			schoolName = school.getName();
			type = school.getType();
		} else {
			ApiLogger.error(this.getClass().getName()
					+ "error; school property is null");
		}
		JsonBuilder jb = new JsonBuilder();
		jb.append("city", city);
		jb.append("department", department);
		jb.append("id", id);
		if (isSeeSelfInfo) {
			jb.append("is_verified", 1);
		} else {
			jb.append("is_verified", "");
		}
		jb.append("province", province);
		jb.append("school", schoolName);
		jb.append("school_id", schoolId);
		jb.append("type", type);
		jb.append("visible", visible);
		jb.append("year", beginYear);
		jb.append("endyear", endYear);
		return jb.flip();
	}

	public byte[] toPB() {
		return toPBObject(this).toByteArray();
	}

	/**
	 * Returns null for null bytes and for bytes that do not parse as UserSchoolWrap.UserSchool.
	 * The parse error is only logged as a warning, so callers must check for null.
	 */
	public static UserSchool parseFromPB(byte[] bytes) {
		if (bytes != null) {
			try {
				UserSchoolWrap.UserSchool pb = UserSchoolWrap.UserSchool
						.parseFrom(bytes);
				return toObject(pb);
			} catch (InvalidProtocolBufferException e) {

				ApiLogger.warn("unexpected protobuf msg: ", e);
			}
		}
		return null;
	}

	private static UserSchoolWrap.UserSchool toPBObject(UserSchool us) {
		UserSchoolWrap.UserSchool.Builder builder = UserSchoolWrap.UserSchool
				.newBuilder();
		builder.setId(us.getId());
		int beginYear = us.getBeginYear();
		builder.setBeginYear(beginYear);
		int endYear = us.getEndYear();
		builder.setEndYear(endYear);
		String department = null;
		// Protobuf builders reject null strings, so department is set only when present.
		if ((department = us.getDepartment()) != null) {
			builder.setDepartment(department);
		}
		int schoolId = us.getSchoolId();
		builder.setSchoolId(schoolId);
		long uid = us.getUid();
		builder.setUid(uid);
		int visible = us.getVisible();
		// Converted from the API code to the stored code; toObject applies iToApi to go back.
		builder.setVisible(UserEduCareerVisibleFactor.EduVisible
				.apiToI(visible));
		int departmentId = us.getDepartmentId();
		builder.setDepartmentId(departmentId);
		return builder.build();
	}

	private static UserSchool toObject(UserSchoolWrap.UserSchool pb) {
		if (pb != null) {
			UserSchool us = new UserSchool();
			us.setBeginYear(pb.getBeginYear());
			us.setEndYear(pb.getEndYear());
			us.setDepartment(pb.getDepartment());
			us.setId(pb.getId());
			us.setSchoolId(pb.getSchoolId());
			us.setUid(pb.getUid());
			us.setVisible(UserEduCareerVisibleFactor.EduVisible.iToApi(pb
					.getVisible()));
			us.setDepartmentId(pb.getDepartmentId());
			return us;
		}
		return null;
	}

	/**
	 * Two entries match when schoolId, beginYear and endYear are equal and the departments agree;
	 * visible, uid and id are ignored. Departments agree if both ids are positive and equal, or
	 * else if the names are both null or equal. Example: ids 3 and 5 with the same name "Law"
	 * still match through the name branch, and ids 3 and 3 match even if the names differ.
	 */
	public boolean isequschool(UserSchool userSchool) {
		if (userSchool == null) {
			return false;
		}
		boolean rst = false;
		boolean departmentequ = false;
		if (this.departmentId > 0 && userSchool.departmentId > 0
				&& this.departmentId == userSchool.departmentId) {
			departmentequ = true;
		} else if (this.department == null && userSchool.department == null) {
			departmentequ = true;
		} else if (this.department != null
				&& this.department.equals(userSchool.department)) {
			departmentequ = true;
		} else {
			departmentequ = false;
		}
		rst = departmentequ
				&& beginYear == userSchool.getBeginYear()
				&& endYear == userSchool.getEndYear()
				&& schoolId == userSchool.getSchoolId();

		return rst;
	}

}
