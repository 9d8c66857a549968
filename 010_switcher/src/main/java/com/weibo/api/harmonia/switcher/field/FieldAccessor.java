package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.SwitcherState;

import java.lang.reflect.Field;

/**
 * 对具体的Field值进行访问操作
 * 
 * 由于需要支持Boolean AtomicBoolean等不同类型（主要取决于使用者本身）的Field字段，
 * 本接口需要根据不同类型的字段提供相应的实现。
 * 
 * 建议的方式为提供一个XXXAccessorImpl 的子类， 具体可参考 {@link AtomicBooleanAccessorImpl} 以及 {@link BooleanAccessorImpl}
 * 
 * 并于jar包中（或自己的工程中）的META-INF/services/com.weibo.api.harmonia.switcher.field.FieldAccessor
 * 文件中添加该类的全类名（和 BooleanAccessorImpl中的实现类一样的方式）
 * 
 */
public interface FieldAccessor<T> {

    /**
     * 目标类型
     * 
     * @return
     */
    public Class<T> targetType();

    /**
     * 根据类型适配器获取某个字段的值
     * 
     * @param field
     *            Field对象
     * @return
     */
    public SwitcherState getValue(Field field) throws IllegalAccessException;

    /**
     * 根据类型适配器设置某个字段的值
     * 
     * @param field
     * @param state
     * @throws IllegalAccessException
     */
    public void setValue(Field field, SwitcherState state) throws IllegalAccessException;

}
