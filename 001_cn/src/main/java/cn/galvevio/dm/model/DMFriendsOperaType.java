/*
 * Three operations mapped to 0, 1 and 2. valueOf(byte) reverses the mapping and throws
 * IllegalArgumentException for other numbers, which DMFriendsOperasPBUtil turns into a null
 * result.
 */
package cn.galvevio.dm.model;

/**
 * 对私信联系人的操作：添加、查看、删除；存库时用数值。
 */
public enum DMFriendsOperaType {
	ADD(0), LOOKUP(1), DELETE(2);

	private final long value;

	DMFriendsOperaType(long value) {
		this.value = value;
	}

	public long get() {
		return value;
	}

	public static DMFriendsOperaType valueOf(byte value) {
		for (DMFriendsOperaType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown DMFriendsOperaType " + value);
	}
}
