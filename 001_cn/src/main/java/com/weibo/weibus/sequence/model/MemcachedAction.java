/*
 * Lists the memcached operation kinds, set and delete.
 */
package com.weibo.weibus.sequence.model;

public enum MemcachedAction {
	set, delete; 
}
