package com.weibo.graph.container.spring;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * DB，Cache 在 Spring container启动时，配置的接口，提供基础方法的支持
 *
 * @param <Instance> 配置好的对象类型
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public interface Configurable<Instance> extends InitializingBean, DisposableBean {
    /**
     * 配置好后 DAO 或者 Cache 对象<br/>
     * 该方法须在 afterPropertiesSet() 执行之后调用<br/>
     *
     * @return 根据Spring配置 属性值生成的 DAO 或 Cache 对象
     * @see Configurable#afterPropertiesSet()
     */
    Instance getInstance();
}
