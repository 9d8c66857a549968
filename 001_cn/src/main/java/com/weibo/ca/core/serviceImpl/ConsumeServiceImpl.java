/*
 * Charges a consumption to an appkey through LocalCache: first against the current period's
 * content value, and only if that check fails, against the accumulated resource value. The result
 * says whether either source covered it.
 */
package com.weibo.ca.core.serviceImpl;

import com.weibo.ca.core.bean.ConsumeType;
import com.weibo.ca.core.service.ConsumeService;
import com.weibo.ca.core.util.LocalCache;
import com.weibo.ca.core.util.PeriodUtil;

public class ConsumeServiceImpl implements ConsumeService {

	private LocalCache localCache;

	@Override
	/**
	 * 消费微币：
	 * 1.先尝试用当前周期的内容值支持本次消费
	 * 2.不足以支持时，再尝试用累计资源值支持本次消费
	 */
	public boolean consume(long appkey, int consumeValue, ConsumeType type) {
		boolean hasW = true;//剩余值是否足以支持本次消费
		String period = PeriodUtil.getCurrentPeriod();
		hasW = localCache.checkAndDecrContentW(appkey, period, consumeValue);
		if(!hasW){//当前周期值不够支持，尝试资源剩余值能否支持本次消费
			hasW = localCache.checkAndDecrResourceW(appkey, consumeValue);
		}
		return hasW;
	}

	public void setLocalCache(LocalCache localCache){
		this.localCache = localCache;
	}

}
