/*
 * Serializable bean for one API group row, carrying its name, mode and description.
 */
package com.weibo.api.weiservice.model;

import java.io.Serializable;

/**
 * 接口分组：表wei_api_group的一行。modeId为null表示未指定模式（入库时取默认模式）。
 */
public class WeiApiGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * int, so an unset id reads as 0.
	 */
	private int id;
	private String groupName;
	/**
	 * Integer rather than int, so "no mode given" (null) stays distinct from mode 0.
	 */
	private Integer modeId;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getModeId() {
		return modeId;
	}

	public void setModeId(Integer modeId) {
		this.modeId = modeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
