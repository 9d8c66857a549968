/*
 * Holds the table layout of one business as parsed by ConfigConverter: the raw field lists, the
 * primary key and index groups, the table and database counts, and the parameter order with its
 * comma-joined form. ConfigConverter derives paramNames, paramTypes and fieldsString from
 * fieldsName and fieldsType. Setting either list alone afterwards leaves those three values
 * unchanged.
 */
package com.weibo.api.andes.config;

import java.util.Arrays;

/**
 * 表结构元数据：字段、类型、主键、索引、分库分表数，以及参数顺序(第一个字段、id字段、其余字段)。
 */
public class MetaBean {

	/**
	 * 字段名
	 */
	private String[] fieldsName;

	/**
	 * 字段类型
	 */
	private String[] fieldsType;

	/**
	 * 主键字段
	 */
	private String[] primary;

	/**
	 * 索引组，每组为若干字段名
	 */
	private String[][] index;

	/**
	 * 表数
	 */
	private int tableCount;

	/**
	 * 库数
	 */
	private int dbCount;

	/**
	 * 参数名：第一个字段、id字段、其余字段
	 */
	private String[] paramNames;

	/**
	 * 参数类型，与paramNames逐个对应
	 */
	private String[] paramTypes;

	/**
	 * 参数名以逗号连接
	 */
	private String fieldsString;

	public String[] getFieldsName() {
		return fieldsName;
	}

	public void setFieldsName(String[] fieldsName) {
		this.fieldsName = fieldsName;
	}

	public String[] getFieldsType() {
		return fieldsType;
	}

	public void setFieldsType(String[] fieldsType) {
		this.fieldsType = fieldsType;
	}

	public String[] getPrimary() {
		return primary;
	}

	public void setPrimary(String[] primary) {
		this.primary = primary;
	}

	public String[][] getIndex() {
		return index;
	}

	public void setIndex(String[][] index) {
		this.index = index;
	}

	public int getTableCount() {
		return tableCount;
	}

	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}

	public int getDbCount() {
		return dbCount;
	}

	public void setDbCount(int dbCount) {
		this.dbCount = dbCount;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * Setters keep the arrays they are given, not copies, so later changes to an array show up in
	 * this bean.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public String[] getParamTypes() {
		return paramTypes;
	}

	public void setParamTypes(String[] paramTypes) {
		this.paramTypes = paramTypes;
	}

	public String getFieldsString() {
		return fieldsString;
	}

	public void setFieldsString(String fieldsString) {
		this.fieldsString = fieldsString;
	}

	@Override
	public String toString() {
		// index is printed with deepToString because it is a two-level array; plain
		// Arrays.toString would print only the inner arrays' identities.
		return "MetaBean [fieldsName=" + Arrays.toString(fieldsName) + ", fieldsType=" + Arrays.toString(fieldsType) + ", primary=" + Arrays.toString(primary) + ", index=" + Arrays.deepToString(index) + ", tableCount=" + tableCount + ", dbCount=" + dbCount + ", paramNames=" + Arrays.toString(paramNames) + ", paramTypes=" + Arrays.toString(paramTypes) + ", fieldsString=" + fieldsString + "]";
	}
}
