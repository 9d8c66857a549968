package com.weibo.api.data.comment.dao;

/**
 * 楼层号dao
 */
public interface CommentFloorNumDao {

    /**
     * 返回自增1后的楼层号
     */
    public Long incrAndGetFloorNum(long mid);
    /**
     * incr元原子类型加数字
     */
    public void incrByFloorNum(long mid,int num);
}
