/*
 * Joins several switcher accessors into one and tries them in the order they were added. A read or
 * write goes to the first accessor that returns without throwing. An IllegalAccessException is
 * logged at debug as unsupported, any other Throwable is logged as a warning, and in both cases
 * the next accessor is tried. If no accessor succeeds, the method throws IllegalAccessException.
 * Listing merges the descriptions from every accessor into a HashSet, so duplicates collapse
 * according to SwitcherDescription equality.
 */
package com.weibo.api.harmonia.switcher.util;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherDescription;
import com.weibo.api.harmonia.switcher.SwitcherState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聚合开关访问器
 */
public class AggregatedSwitcherAccessor implements ContainerSwitcherAccessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AggregatedSwitcherAccessor.class);

    /**
     * 开关访问器集合
     */
    private final List<SwitcherAccessor> switcherAccessors = new ArrayList<>();

    /**
     * 查询开关状态
     * <p>
     * 委托给第一个支持该开关的访问器执行
     *
     * @throws IllegalAccessException 对于不支持的开关抛此异常
     */
    @Override
    public SwitcherState showSwitcher(String name) throws IllegalAccessException {
        for (SwitcherAccessor switcherAccessor : switcherAccessors) {
            try {
                // The first accessor that succeeds wins, and later accessors are not asked even if
                // they also support the name.
                return switcherAccessor.showSwitcher(name);
            } catch (IllegalAccessException expectedException) {
                LOGGER.debug("switcher {} unsupported by {}",
                        name, switcherAccessor);
                // try next switcher accessor
            } catch (Throwable throwable) {
                // A failure other than unsupported does not stop the search. If every accessor
                // fails, the caller sees only the generic unsupported exception.
                LOGGER.warn("failed to show switcher {} in {}",
                        name, switcherAccessor, throwable);

            }
        }

        throw new IllegalAccessException("switcher " + name + " unsupported.");
    }

    /**
     * 变更开关状态
     * <p>
     * 委托给第一个支持该开关的访问器执行
     *
     * @throws IllegalAccessException 对于不支持的开关抛此异常
     */
    @Override
    public SwitcherState setSwitcher(String name, SwitcherState state) throws IllegalAccessException {
        for (SwitcherAccessor switcherAccessor : switcherAccessors) {
            try {
                // Uses the same first-success delegation as showSwitcher, so each write lands in
                // exactly one accessor.
                return switcherAccessor.setSwitcher(name, state);
            } catch (IllegalAccessException expectedException) {
                LOGGER.debug("switcher {} unsupported by {}",
                        name, switcherAccessor);
                // try next switcher accessor
            } catch (Throwable throwable) {
                // The error is logged and swallowed so the next accessor can still try the write.
                LOGGER.warn("failed to set switcher {} in {}",
                        name, switcherAccessor, throwable);
            }
        }

        throw new IllegalAccessException("switcher " + name + " unsupported.");
    }

    /**
     * 列出所有开关信息
     *
     * @return 开关信息集合
     */
    @Override
    public Collection<SwitcherDescription> listSwitchers() {
        // A HashSet drops descriptions that more than one accessor reports as equal.
        Collection<SwitcherDescription> result = new HashSet<>();

        for (SwitcherAccessor switcherAccessor : switcherAccessors) {
            result.addAll(switcherAccessor.listSwitchers());
        }

        return result;
    }

    @Override
    public void addSwitcherAccessors(Collection<SwitcherAccessor> switcherAccessors) {
        for (SwitcherAccessor accessor : switcherAccessors) {
            // Skipping container accessors means delegation never passes through another
            // aggregating accessor, and this one never adds itself.
            if (accessor instanceof ContainerSwitcherAccessor) {
                // 过滤掉聚合型的访问器
                continue;
            }
            this.switcherAccessors.add(accessor);
        }
    }
}
