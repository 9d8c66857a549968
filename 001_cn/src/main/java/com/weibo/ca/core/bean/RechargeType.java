/*
 * Lists the eight recharge sources, each with a numeric code from 1 to 8 and a Chinese
 * description, and looks them up by code.
 */
package com.weibo.ca.core.bean;

public enum RechargeType {

	BUY(1,"花钱购买"),
	ADVERTISEMENT(2,"广告"), 
	DATA_EXCHANGE(3,"数据交换"),
	CONTENT(4,"内容输入"),
	ANTI_SPAM(5,"反垃圾"),
	REPORT(6,"被举报"),
	DAU(7,"DAU数据"),
	PRESENT(8,"赠送");
	
	private int type;
	private String desc;
	
	
    private RechargeType(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}

    
    public static boolean isExist(int type) {
    	 for(RechargeType rechargeType: RechargeType.values()) {
    		 if (rechargeType.getType() == type) {
    			 return true;
    		 }
    	 }
    	 
    	return false;
    }
    
    /**
     * Scans values() in order; a code outside 1 to 8 gives null, so isExist can be checked first.
     */
    public static RechargeType getByType(int type) {
    	 for(RechargeType rechargeType: RechargeType.values()) {
    		 if (rechargeType.getType() == type) {
    			 return rechargeType;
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
