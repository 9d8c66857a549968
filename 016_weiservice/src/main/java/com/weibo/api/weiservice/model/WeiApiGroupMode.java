/*
 * Serializable bean pairing an API name with its group and that group's mode.
 */
package com.weibo.api.weiservice.model;

import java.io.Serializable;

/**
 * 一个接口所属的分组名和分组的模式ID。
 */
public class WeiApiGroupMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apiName;
	private String groupName;
	/**
	 * int, unlike WeiApiGroupInfo's Integer, so a missing mode reads as 0 here.
	 */
	private int modeId;

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

}
