/*
 * Mutable bean for one department: id, the id of the school it belongs to, and name, each read and
 * set through plain accessors.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;

/**
 * 学校的院系
 */
public class SchoolDepartment implements Serializable {

	private static final long serialVersionUID = -8530372113624165447L;

	private int id;

	private int schoolId;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
