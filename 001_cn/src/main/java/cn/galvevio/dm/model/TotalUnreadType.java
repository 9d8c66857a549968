package cn.galvevio.dm.model;

public enum TotalUnreadType {
	/**
	 * 关注群总会话未读数
	 */
	GROUP_TOTAL("g"), 
	/**
	 * 未关注群聊会话未读数 
	 */
	GROUP_STANDALONE("sg"), 
	/**
	 * 单聊总未读数
	 */
	SINGLE_TOTAL("n"),
	/**
	 * 特别关注群未读数
	 */
	GROUP_YELLOW("f"),
	/**
	 * 特别关注人未读数
	 */
	SINGLE_YELLOW("m");
	
	private final String fieldName;
	public String getFieldName(){
		return fieldName;
	}
	
	private TotalUnreadType(String field) {
		this.fieldName = field;
	}
	
}
