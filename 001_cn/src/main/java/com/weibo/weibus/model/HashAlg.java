package com.weibo.weibus.model;

/**
 * hash算法
 * 
 */

public enum HashAlg {
	random/*随机算法*/, crc32/*crc32取模*/, consistentHash/*一致性Hash*/;

	/**
	 * crc32 is the hash algorithm used when none is configured.
	 */
	public static HashAlg getDefault() {
		return crc32;
	}
}
