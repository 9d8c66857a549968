/*
 * Immutable description of one table column, giving its name and whether it is a text column, used
 * as shared constants by the user model classes.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;

/**
 * 数据库表的一个列：列名，以及是否为需要做latin1到utf8转换的文本列
 */
public class DbField implements Serializable {

	private static final long serialVersionUID = 2408517742962315016L;

	/**
	 * 列名
	 */
	public final String fieldName;

	/**
	 * true: 文本列，写入时套上latin1到utf8的转换
	 */
	public final boolean isVarchar;

	public DbField(String fieldName, boolean isVarchar) {
		this.fieldName = fieldName;
		this.isVarchar = isVarchar;
	}

	@Override
	public String toString() {
		// Returns only the column name, so concatenating a DbField into a string gives the bare
		// name.
		return fieldName;
	}
}
