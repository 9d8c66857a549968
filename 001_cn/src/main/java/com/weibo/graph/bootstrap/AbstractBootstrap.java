/*
 * Self-typed cloneable base class; both constructors, including the copying one, set no state.
 */
package com.weibo.graph.bootstrap;

@SuppressWarnings({
        "PMD.CommentRequired"
})
abstract class AbstractBootstrap<B extends AbstractBootstrap<B>> implements Cloneable {

    AbstractBootstrap() {
    }

    AbstractBootstrap(AbstractBootstrap<B> copyFrom) {
    }
}
