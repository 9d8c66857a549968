package com.weibo.ca.core.service;

import com.weibo.ca.core.bean.RechargeType;

/**
 * Recharge and penalty entry points keyed by a uid string.
 */
public interface RechargeService {

    /**
     * 充值应用
     *
     * @param uid
     * @param type
     * @param value
     * @param appkeyList
     * @return boolean
     * @throws Exception
     */
    boolean recharge(String uid, RechargeType type, double value, long[] appkeyList) throws Exception;

    /**
     * 用于惩罚接口，不参与消费值的统计
     *
     * @param uid
     * @param type
     * @param value
     * @return
     */
    boolean penalty(String uid, RechargeType type, double value) throws Exception;

}
