/*
 * Exposes switchers owned by an external SwitcherManager through the SwitcherAccessor interface,
 * translating each switcher's boolean open flag to and from SwitcherState.
 */
package com.weibo.api.harmonia.switcher.adapter;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherDescription;
import com.weibo.api.harmonia.switcher.SwitcherState;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 配合weibo/commons 包中的Switcher相关类使用，实现利用H4对weibo/commons的开关进行管理的功能
 * 
 * 
 */
public class SwitcherAdapterAccessor implements SwitcherAccessor {

    /**
     * Obtained once when this class is initialized and shared by every instance.
     */
    public static final SwitcherManager SWITCHER_MANAGER = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager();

    @Override
    public SwitcherState showSwitcher(String name) throws IllegalAccessException {
        Switcher switcher = SWITCHER_MANAGER.getSwitcher(name);
        if (switcher == null) {
            // Unlike the annotation-based accessor, an unknown name here surfaces as the checked
            // IllegalAccessException.
            throw new IllegalAccessException("switcher " + name + " not found");
        }
        if (switcher.isOpen()) {
            return SwitcherState.OPEN;
        }
        return SwitcherState.CLOSED;
    }

    @Override
    public SwitcherState setSwitcher(String name, SwitcherState state) throws IllegalAccessException {
        Switcher switcher = SWITCHER_MANAGER.getSwitcher(name);
        if (switcher == null) {
            throw new IllegalAccessException("switcher " + name + " not found");
        }
        // Captured before setValue so the previous state can be returned.
        SwitcherState oldState = switcher.isOpen() ? SwitcherState.OPEN : SwitcherState.CLOSED;
        // Only OPEN writes true; CLOSED and null both write false.
        switcher.setValue(state == SwitcherState.OPEN ? true : false);
        return oldState;
    }

    @Override
    public Collection<SwitcherDescription> listSwitchers() {
        // The result list is presized to the manager's count and keeps the manager's iteration
        // order.
        Collection<Switcher> switchers = SWITCHER_MANAGER.listSwitchers();
        Collection<SwitcherDescription> result = new ArrayList<SwitcherDescription>(switchers.size());
        for (Switcher switcher : switchers) {
            SwitcherDescription description = new SwitcherDescription();
            // Only the name is filled in; no description is set because nothing here supplies one.
            description.setName(switcher.getName());
            result.add(description);
        }
        return result;
    }

}
