package com.weibo.api.harmonia.switcher;

import java.util.Collection;

/**
 * 开关管理的入口
 * 
 * 开关拆解管理的入口，提供对开关的列举、修改等方法
 * 
 */
public interface SwitcherAccessor {

    /**
     * 显示开关的状态
     * 
     * @param name
     * @return
     */
    public SwitcherState showSwitcher(String name) throws IllegalAccessException;

    /**
     * 设置开关的状态
     * 
     * @param name
     * @param state
     * @return
     */
    public SwitcherState setSwitcher(String name, SwitcherState state) throws IllegalAccessException;

    /**
     * 列出所有开关
     * 
     * @return
     */
    public Collection<SwitcherDescription> listSwitchers();

}
