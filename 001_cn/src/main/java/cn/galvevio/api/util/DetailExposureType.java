package cn.galvevio.api.util;

public enum DetailExposureType {
	DEFAULT("-1"),
	/** account-timeline-log log detail 中的type标签（基础推荐）*/
	DEFAULT_ADVANCE("248_1"),
	/** account-timeline-log log detail 中的type标签 （结构好友推荐）*/
	FILTERED_ADVANCE("248_2");
	
	private String type;
	/**
	 * The type string is fixed per constant and never changes after construction.
	 */
	private DetailExposureType(String type){
		this.type = type;
	}
	
	public String getType()
	{
		return type;
	}
}
