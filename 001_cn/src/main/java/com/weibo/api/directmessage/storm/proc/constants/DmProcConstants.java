package com.weibo.api.directmessage.storm.proc.constants;

/**
 * 实时处理常量
 */
public class DmProcConstants {

    //最长执行的超时时间
    public static final int MAX_BOLT_PROCESS_TIME = 200;
}
