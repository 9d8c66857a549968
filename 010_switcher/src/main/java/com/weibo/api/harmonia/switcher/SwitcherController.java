package com.weibo.api.harmonia.switcher;

/**
 * 开关控制器， 用于控制开关管理器的启动、终止等
 * 
 */
public interface SwitcherController {

    /**
     * 启动开关管理
     */
    public void start();

    /**
     * 停止开关管理
     */
    public void stop();

}
