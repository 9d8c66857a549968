/*
 * Serializable bean for one API: its id, name, group id and description.
 */
package com.weibo.api.weiservice.model;

import java.io.Serializable;

/**
 * 接口信息：表wei_api_info的一行，接口名与所属接口分组。
 */
public class WeiApiInfo implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * int fields default to 0 when a row does not set them.
	 */
	private int id;
	private String apiName;
	private int groupId;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
