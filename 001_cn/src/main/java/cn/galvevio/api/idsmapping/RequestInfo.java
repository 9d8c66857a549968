/*
 * Describes one request parameter whose id values may need conversion: its id type, its name,
 * whether it may hold a comma-separated list, and whether it carries new ids that must be mapped
 * back.
 */
package cn.galvevio.api.idsmapping;

/**
 * 描述请求参数转换信息。
 */
public class RequestInfo {
	/** 请求参数id类型，为null，表示不需要转换 */
	public Type paramType;
	/** 请求参数名 */
	public String paramName;
	/**
	 * 是否是多值参数
	 * 值为true表示参数可能是一个值例如id=\d+,
	 * 也可能是逗号分隔的多个值的形式例如id=\d[,\d]*
	 */
	public boolean isMulti;
	/**
	 * 用于标识当前的参数是否接收新值。 true-接收新值，需要反向映射旧值。 false-接收旧值，不需要反向映射，直接向下游发送.
	 * 默认为true，标识接收新值。
	 */
	public boolean acceptParamIsNewId = true;
	
	public RequestInfo(Type paramType, String paramName, boolean isMulti) {
		this.paramType = paramType;
		this.paramName = paramName;
		this.isMulti = isMulti;
	}
	
	public RequestInfo(Type paramType, String paramName, boolean isMulti,
			boolean acceptParamIsNewId) {
		this(paramType, paramName, isMulti);
		this.acceptParamIsNewId = acceptParamIsNewId;
	}
	
	
	@Override
	public String toString() {
		// acceptParamIsNewId is not included in this text.
		return String.format("paramType=%s,paramName=%s,isMulti=%s", paramType,paramName,isMulti);
	}
	
	
	public static void main(String[] args) {
		// Prints one instance with a type and one with a null type, which marks a parameter that
		// needs no conversion.
		RequestInfo STATUS_ID = new RequestInfo(Type.STATUS,"id",false);
		System.out.println(STATUS_ID);
		STATUS_ID = new RequestInfo(null,"id",false);
		System.out.println(STATUS_ID);
	}
}
