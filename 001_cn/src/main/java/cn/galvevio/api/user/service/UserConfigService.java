package cn.galvevio.api.user.service;

/**
 * 用户可变化相关配置
 *
 */
public interface UserConfigService {
	
	/*
	 * 设置user表的other的remind_type字段
	 */
	public boolean setRemindType(String remindType);
	
	/*
	 * 获取user表的other的remind_type字段
	 */
	public String getRemindType();
}
