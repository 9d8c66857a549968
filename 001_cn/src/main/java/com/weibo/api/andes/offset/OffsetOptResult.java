/*
 * Holds the answer of AndesCacheService.optimizeGet: the id found at the nearest cached offset and
 * how many more rows remain to skip past it.
 */
package com.weibo.api.andes.offset;

/**
 * offset优化结果：value为缓存中某个偏移处的id，offset为请求偏移减去该缓存偏移后剩下的偏移。
 */
public class OffsetOptResult {

	private int offset;

	private Object value;

	public OffsetOptResult(int offset, Object value) {
		this.offset = offset;
		this.value = value;
	}

	public int getOffset() {
		return offset;
	}

	public Object getValue() {
		return value;
	}
}
