/*
 * Lists the consumption kinds, each with a numeric code and a Chinese description, and looks them
 * up by code.
 */
package com.weibo.ca.core.bean;

public enum ConsumeType {

	API_CALL(1,"调用接口"),
	MARKETING_APPLICATION(2,"推广应用");
	
	private int type;
	private String desc;
	
    private ConsumeType(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}


	public static boolean isExist(int type) {
   	 for(ConsumeType consumeType: ConsumeType.values()) {
   		 if (consumeType.getType() == type) {
   			 return true;
   		 }
   	 }
   	 
   	return false;
    }
    
    /**
     * Returns the matching constant typed only as Enum, or null when no constant has the code; 1
     * and 2 are the only codes that match.
     */
    public static Enum getByType(int type) {
   	 for(ConsumeType consumeType: ConsumeType.values()) {
   		 if (consumeType.getType() == type) {
   			 return consumeType;
   		 }
   	 }
   	 
   	 return null;
    }
    
	public int getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

}
