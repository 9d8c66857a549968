package com.weibo.graph.cache;

@SuppressWarnings({
        "PMD.CommentRequired"
})
public interface Cache {
    /**
     * 获取Cache状态.
     *
     * @return true 如果存活
     */
    boolean isAlive();
}
