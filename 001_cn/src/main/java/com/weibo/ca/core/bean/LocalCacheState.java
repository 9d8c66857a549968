/*
 * Three local cache states, each tagged with a package-visible int.
 */
package com.weibo.ca.core.bean;

public enum LocalCacheState {

	NONE(0),
	HAS_CONTENT_W(1),
	HAS_RESOURCE_W(2);
	
	LocalCacheState(int value){
		this.value=value;
	}
	
	int value;
	
}
