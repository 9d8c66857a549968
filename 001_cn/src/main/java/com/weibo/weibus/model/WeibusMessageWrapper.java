/*
 * Wraps a raw message object and a hash key into a WeibusExtensionMessage, after comparing the
 * DataConfig on the read side with the one on the write side.
 */
package com.weibo.weibus.model;

import com.weibo.weibus.queue.config.DataConfig;
import com.weibo.weibus.queue.config.HashConfig;

/**
 * weibusMessage包装类
 */
public class WeibusMessageWrapper {
    public static WeibusExtensionMessage parser(Object msg, DataConfig readDataConfig, DataConfig writeDataConfig,HashConfig hashConfig ) {
        WeibusMessage message = null;
        // The comparisons run only when both configs are non-null; the format check and the
        // package check are independent, so a package mismatch sets message to null even after a
        // format conversion.
        if (readDataConfig != null && writeDataConfig != null) {
            if (readDataConfig.getDataFormat() != writeDataConfig.getDataFormat()) {
                // generate a new message,the old message is no use
                message = parserMessage(msg, readDataConfig.getDataFormat(), writeDataConfig.getDataFormat());
            }
            if (readDataConfig.getDataPackage() != writeDataConfig.getDataPackage()) {
                //如果数据包不一样，丢弃该数据
                message = null;
            }
        }

        //hash计算
        String hashKey = null;
        if(hashConfig != null && hashConfig.getHashAlg() != HashAlg.random){
        }
        return new WeibusExtensionMessage(msg,hashKey);
    }

    private static WeibusMessage parserMessage(Object msg, DataFormat readDataFormat, DataFormat writeDataFormat){
        return  null;
    }
}
