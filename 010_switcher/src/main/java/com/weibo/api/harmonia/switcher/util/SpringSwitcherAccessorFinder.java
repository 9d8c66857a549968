/*
 * Builds an aggregated switcher accessor from the Spring context it is given. Spring injects the
 * context through setApplicationContext, which must happen before getAggregatedSwitcherAccessor is
 * called. That method then gathers every bean of type SwitcherAccessor into a new
 * AggregatedSwitcherAccessor, which drops container accessors. Each call creates a fresh aggregate
 * that reflects the beans present at that moment.
 */
package com.weibo.api.harmonia.switcher.util;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 开关访问器查找器
 * <p>
 * 创建基于Spring上下文的开关访问器的便利工具
 * 使用方式：
 * <pre>{@code
 * <bean class="com.weibo.api.harmonia.switcher.util.SpringSwitcherAccessorFinder" />
 *
 * <bean factory-bean="com.weibo.api.harmonia.switcher.util.SpringSwitcherAccessorFinder" factory-method="getAggregatedSwitcherAccessor" />
 * }</pre>
 */
public class SpringSwitcherAccessorFinder implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * 创建聚合开关访问器
     * <p>
     * 收集Spring上下文中存在的所有开关访问器
     * 注意：本方法可以方便地一次性考虑到所有的开关访问器，因为他们是同一类型的Bean
     * 所以不同版本的组件并存时，可能存在重复提供开关访问的问题
     * @return 聚合开关访问器
     */
    @SuppressWarnings("unused")
    public SwitcherAccessor getAggregatedSwitcherAccessor() {
        // 聚合所有开关访问器
        ContainerSwitcherAccessor aggregatedSwitcherAccessor = new AggregatedSwitcherAccessor();

        // Only the bean instances are used and the bean names are discarded. The iteration order
        // of the returned map becomes the order in which the aggregate tries accessors.
        aggregatedSwitcherAccessor.addSwitcherAccessors(applicationContext.<SwitcherAccessor>getBeansOfType(SwitcherAccessor.class).values());

        return aggregatedSwitcherAccessor;
    }
}
