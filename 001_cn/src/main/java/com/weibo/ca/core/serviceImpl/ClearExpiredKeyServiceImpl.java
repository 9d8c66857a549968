/*
 * Deletes Redis keys of an older period, chosen by PeriodUtil.getBeforePeriod, on each server in
 * redisGroup. A period-wide flag per server marks its sweep as done. Within a sweep, each appkey
 * in the consume/recharge sorted set has the keys KeyUtil.getNeedClearedKeys lists deleted and
 * then gets its own flag. Both flags expire after eight days, so reruns of the job skip work
 * already finished.
 */
package com.weibo.ca.core.serviceImpl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.service.ClearExpiredKeyService;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.PeriodUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClearExpiredKeyServiceImpl implements ClearExpiredKeyService {
    private List<JedisMSServer> redisGroup;
    /**
     * Seconds, the unit Redis expire takes: 60*60*24*8 = 691200.
     */
    private final int CLEAR_TAG_EXPIRE_TIME = 60 * 60 * 24 * 8; // 8 days;

    @Override
    public void clearExpiredRedisKey() throws Exception {
        String period = PeriodUtil.getBeforePeriod(-57);
        String clearExpiredRedisKeyFlag = KeyUtil.getClearExpiredRedisKeyFlag(period);
        for (JedisMSServer jedisMSServer : redisGroup) {
            long totalDelKeys = 0;
            // The server flag is written only after the whole appkey loop ends, so a run that
            // throws partway leaves it unset and the next run revisits this server.
            if (jedisMSServer.get(clearExpiredRedisKeyFlag) == null) {
                ApiLogger.info("begin to clear expired redis key in port:" + jedisMSServer.getMaster().getPort());
                String consumeRechargeAppkeySetkey = KeyUtil.getConsumeRechargeAppkeySetKey();
                Set<byte[]> appkeys = jedisMSServer.zrange(consumeRechargeAppkeySetkey.getBytes(), 0, -1);
                Iterator<byte[]> iterator = appkeys.iterator();
                while (iterator.hasNext()) {
                    // Parsed outside the try, so a member that is not a decimal number ends the
                    // whole method instead of being logged and skipped.
                    long appkey = Long.valueOf(new String(iterator.next()));
                    String wInfoClearedFlag = KeyUtil.getWInfoClearedFlag(period, appkey);
                    try {
                        if (jedisMSServer.get(wInfoClearedFlag) == null) {//该appkey的过期key尚未清除
                            List<String> needClearedKeys = KeyUtil.getNeedClearedKeys(appkey, period);
                            totalDelKeys += jedisMSServer.del(needClearedKeys.toArray(new String[needClearedKeys.size()]));
                            //设置标识，在下次任务时不再做相应处理
                            jedisMSServer.set(wInfoClearedFlag, 1);
                            jedisMSServer.expire(wInfoClearedFlag, CLEAR_TAG_EXPIRE_TIME);//设置过期时间
                        }
                    } catch (Exception e) {
                        // Logged and skipped: this appkey's flag stays unset, so only it is
                        // retried on the next run.
                        ApiLogger.error("del appkey:" + appkey + "'s expired redis keys error", e);
                    }
                }
                ApiLogger.info("clear expired redis keys:" + totalDelKeys + " in port:" + jedisMSServer.getMaster().getPort());
                //按周期设置已清除过期的redisKey标识
                jedisMSServer.set(clearExpiredRedisKeyFlag, 1);
                jedisMSServer.expire(clearExpiredRedisKeyFlag, CLEAR_TAG_EXPIRE_TIME);
            }
        }
    }

    public void setRedisGroup(List<JedisMSServer> redisGroup) {
        this.redisGroup = redisGroup;
    }
}
