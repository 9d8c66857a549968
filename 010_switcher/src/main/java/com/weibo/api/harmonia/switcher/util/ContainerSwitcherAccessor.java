package com.weibo.api.harmonia.switcher.util;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;

import java.util.Collection;

/**
 * 包含多个开关访问器的开关访问器
 */
public interface ContainerSwitcherAccessor extends SwitcherAccessor {
    /**
     * 添加开关访问器
     *
     * @param switcherAccessors 开关访问器集合
     */
    void addSwitcherAccessors(Collection<SwitcherAccessor> switcherAccessors);
}
