package cn.galvevio.dm.constant;

/**
 * @description 私信检查过程产生的中间变量名,可扩充字段
 */
public enum VerifyMiddleParam {

	/**
	 * The constant names serve as parameter names, so renaming one changes the key under which its
	 * value is kept.
	 */
	isAttention,			//是否关注
	hasDmBefore,			//是否曾发过私信
	skipCheck,				//免审核发送
	isNotTrustUser,			//是否为非信任用户
	isInBlacklist,			//是否被拉入未知人
	isReceiverPublic,		//是否为公众账号
	isInBlocklist,			//是否被拉入黑名单
	isSpecialSource,		//是否来源：微版主
	isInPluginUserList,		//是否被拉入插件接口黑白名单
	/**
	 * No comment of its own, unlike the other flags; its meaning is not stated here.
	 */
	isWeiYouCall,
	openFansService,		//开启粉丝服务
	isWesyncCall,			//是否是weiSync接口
	
}
