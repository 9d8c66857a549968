package com.weibo.api.enumerations;

/**
 * 接口的开放状态
 */
public enum ApiStatus {
	/** 内部接口 */
	INTERNAL,
	/** 合作方接口 */
	COOPERATE
}
