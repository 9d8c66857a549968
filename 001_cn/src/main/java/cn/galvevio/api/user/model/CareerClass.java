/*
 * Serializable bean for one node of a career class tree, linked to its parent through pid.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;

/**
 * 职业分类，pid为上级分类的id，顶级分类的pid为0
 */
public class CareerClass implements Serializable {

	private static final long serialVersionUID = 6019375730512474322L;

	private int id;

	private int pid;

	private String className;

	/**
	 * The status is stored as a plain int; this class gives its values no meaning.
	 */
	private int status;

	/**
	 * 创建时间，秒
	 */
	private int createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// status and createTime are left out of the string.
		return "CareerClass [id=" + id + ", pid=" + pid + ", className=" + className + "]";
	}
}
