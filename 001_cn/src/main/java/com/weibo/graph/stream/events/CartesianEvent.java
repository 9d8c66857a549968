package com.weibo.graph.stream.events;

/**
 * 对于实现了这个接口的事件，表明它的元素可以自动的与其它一些事件的同类元素之间构成笛卡尔积。
 * 
 */
public interface CartesianEvent { }
