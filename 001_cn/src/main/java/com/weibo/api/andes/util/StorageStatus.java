/*
 * Status values whose toString returns a message text instead of the constant name.
 */
package com.weibo.api.andes.util;

public enum StorageStatus {
	
	OK("OK"),
	Delay("delay"),
	ERROR("others");
	
	private String message;
	
	StorageStatus(String message){
		this.message = message;
	}

	@Override
	public String toString() {
		return this.message;
	}
}
