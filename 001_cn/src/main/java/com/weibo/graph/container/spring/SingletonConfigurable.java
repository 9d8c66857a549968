package com.weibo.graph.container.spring;

/**
 * 配置后的对象是单例对象
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public interface SingletonConfigurable<Instance> extends Configurable<Instance> {
}
