/*
 * Turns a (uid, uuid) pair into a numeric bloom-filter key made of a coarse time taken from the
 * uuid and a CRC64 hash of both ids. At startup it registers its on/off switcher, enabled by
 * default.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.hash.CRC64Algorithm;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

public class PositiveObjectBloomFilterServiceImpl extends ObjectReadedBloomFilterService {
    
    private final int MAX_WEIBO_TIME_BITS = 20;
    private final int KEY_MAX_LENGTH = 63;

    @Override
    public String generatorBloomFilterKey(long uid, long uuid) {
        long timeNumber = UuidHelper.getTimeNumberFromId(uuid);
        //截掉后面10b
        timeNumber = timeNumber >> 10;
        String unionStr = String.valueOf(uuid) + String.valueOf(uid);
        long crc64HashResult = CRC64Algorithm.crc64Long(unionStr);
        
        //只保留crc64后43b
        crc64HashResult = crc64HashResult & 0x7ffffffffffL;
        
        //微博时间值左移43b + crc64后43b
        long readNumKey = (timeNumber << (KEY_MAX_LENGTH - MAX_WEIBO_TIME_BITS)) | crc64HashResult;
        ApiLogger.debug("[PositiveObjectKeyGenerator] bloomfilter:uid "+uid+" ;uuid "+uuid+" ;key "+readNumKey);
        return String.valueOf(readNumKey);
    }
    
    /**
     * Stores the registered switcher in objectBloomFilterSwitcher under the name
     * "feature.positive.object.bloomfilter.enable", enabled by default.
     */
    public void afterPropertiesSet() throws Exception {
        objectBloomFilterSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.positive.object.bloomfilter.enable", true);
    }

}
