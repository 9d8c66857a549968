package cn.galvevio.dm.service;

import cn.galvevio.dm.constant.WhiteListType;

import java.util.Set;

/**
 * 白名单服务。<br>
 * 可按类型获取白名单列表 {@link #getWhiteList(WhiteListType)}，也可逐个判断 {@link #isInWhiteUidList(long)}；
 * 另提供调用次数的查询与累加 {@link #getCallCount(long)} {@link #incrCallCount(long)}。
 */
public interface DmWhiteListService {

	
	/**
	 * 获得接口调用次数
	 * @param uid
	 */
	int getCallCount(long uid);
	
	boolean incrCallCount(long uid);
	
	/**
	 * 判断uid是否在白名单中。
	 * @param uid
	 * @return
	 */
	boolean isInWhiteUidList(long uid);

	boolean isInWhiteIpList(String ipStr);

	boolean isInWhiteApiIpList(String ipStr);

	boolean isInBgUidList(long uid);

	boolean isInNoticeInviteUidList(long uid);

	boolean isInWeiyouIp(String ipStr);
	
	boolean isInBigUidList(long uid);
	
	public boolean isInWesyncPushUidList(long uid);

	boolean isInStrongReminderUidList(long uid);
	
	boolean isInCommentSenderUidList(long uid);

	boolean isIncommonAttationUidList(long uid);

	boolean isInInternalSourceList(long uid);
	
	/**
	 * 获得白名单列表。
	 * @param whiteListType
	 * @return
	 */
	Set<Long> getWhiteList(WhiteListType whiteListType);

    /**
     * 判断uid是否在订阅号白名单中。
     * @param uid
     * @return
     */
    boolean isInSubscriptionWhiteList(long uid);

    /**
     * 判断uid是否在订阅号灰度名单中。
     * @param uid
     * @return
     */
    boolean isInSubscriptionGrayscaleList(long uid);
}
