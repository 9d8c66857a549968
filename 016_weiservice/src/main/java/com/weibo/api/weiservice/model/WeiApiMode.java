/*
 * Serializable bean mapping a mode id to its mode text.
 */
package com.weibo.api.weiservice.model;

import java.io.Serializable;

/**
 * 接口模式：表wei_mode的一行。
 */
public class WeiApiMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String mode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
