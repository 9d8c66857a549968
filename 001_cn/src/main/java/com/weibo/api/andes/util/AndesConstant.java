/*
 * String constants naming the two sharding kinds, hash and range.
 */
package com.weibo.api.andes.util;

public class AndesConstant {

	public static final String SHARDING_HASH = "hash";
	
	public static final String SHARDING_RANGE = "range";
}
