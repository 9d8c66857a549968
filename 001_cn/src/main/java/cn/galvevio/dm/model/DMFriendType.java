/*
 * Two contact kinds mapped to fixed numbers 0 and 1; valueOf(byte) is the reverse lookup and
 * throws IllegalArgumentException for any other number.
 */
package cn.galvevio.dm.model;

/**
 * 私信联系人的类型：普通用户，或发公共私信的账号；存库和进队列时用数值。
 */
public enum DMFriendType {
	USER(0), PUBLIC(1);

	private final long value;

	DMFriendType(long value) {
		this.value = value;
	}

	public long get() {
		return value;
	}

	public static DMFriendType valueOf(byte value) {
		for (DMFriendType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown DMFriendType " + value);
	}
}
