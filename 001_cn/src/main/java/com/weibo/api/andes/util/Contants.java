package com.weibo.api.andes.util;

/**
 * Store layout names and field type names; the type strings match Java spellings, such as byte[].
 */
public class Contants {
	
	/**
	 * Andes 文档存储在Redis中时，存储结构是：K - V 或者 K - List
	 */
	public static final String STORE_KV = "kv";				//key - value
	public static final String STORE_KLIST = "klist";		//key - list
	
	/**
	 * max、min字段类型
	 */
	public static final String FIELD_TYPE_INT = "int";
	public static final String FIELD_TYPE_LONG = "long";
	public static final String FIELD_TYPE_STRING = "String";
	public static final String FIELD_TYPE_BYTES = "byte[]";
	public static final String FIELD_TYPE_BYTE = "byte";
}
