/*
 * Single shared ToStringStyle whose only change is to drop fields whose value is null; the private
 * constructor, getInstance and readResolve keep one instance in use.
 */
package cn.galvevio.api.user.util;

import org.apache.commons.lang.builder.ToStringStyle;

/**
 * ToStringBuilder 的输出格式：与默认格式相同，但值为 null 的字段不输出，
 * 用于只打印被修改过的字段。
 */
public class NoNullFieldToStringStyle extends ToStringStyle {

	private static final long serialVersionUID = -6398372051826463155L;

	private static final NoNullFieldToStringStyle INSTANCE = new NoNullFieldToStringStyle();

	private NoNullFieldToStringStyle() {
		super();
	}

	public static ToStringStyle getInstance() {
		return INSTANCE;
	}

	/**
	 * Primitive fields arrive boxed and so are never null, which means only null object fields are
	 * skipped.
	 */
	@Override
	public void append(StringBuffer buffer, String fieldName, Object value, Boolean fullDetail) {
		if (value != null) {
			super.append(buffer, fieldName, value, fullDetail);
		}
	}

	/**
	 * 反序列化时仍用同一个实例
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
