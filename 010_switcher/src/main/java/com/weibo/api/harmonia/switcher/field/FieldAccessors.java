/*
 * Chooses and applies the type-specific FieldAccessor for a switcher field. Accessors are
 * discovered once through ServiceLoader during class initialization and kept by target type.
 * getAccessor maps a field's declared type to the closest matching accessor and caches that choice
 * per type. getSwitcher and setSwitcher route through this lookup and fold every failure,
 * including an unsupported type, into IllegalAccessException.
 */
package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.SwitcherState;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 对各种FieldAccessor进行管理以及使用
 * 
 */
public class FieldAccessors {

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldAccessors.class);

    /**
     * 系统中所有的{@link FieldAccessor}
     */
    @SuppressWarnings("rawtypes")
    private static final Map<Class<?>, FieldAccessor> fieldAccessorMap = new HashMap<Class<?>, FieldAccessor>();

    static {
        // Runs once at class initialization, so the set of accessors is fixed afterwards.
        loadFieldAccessors();
    }

    /**
     * 利用ServiceLoader加载所有的{@link FieldAccessor}
     */
    @SuppressWarnings("rawtypes")
    private static void loadFieldAccessors() {
        // ServiceLoader.load without a loader argument uses the current thread's context class
        // loader.
        ServiceLoader<FieldAccessor> accessorLoader = ServiceLoader.load(FieldAccessor.class);
        Iterator<FieldAccessor> iterator = accessorLoader.iterator();
        LOGGER.info("---- begin load field accessors ----");
        while (iterator.hasNext()) {
            try {
                FieldAccessor fieldAccessor = iterator.next();
                LOGGER.info("successfully loaded a FieldAccessor: {}", fieldAccessor);
                // Keyed by target type, so a later provider with the same type replaces an earlier
                // one.
                fieldAccessorMap.put(fieldAccessor.targetType(), fieldAccessor);
            } catch (Throwable e) {
                LOGGER.warn("load a FieldAccessor failed, ignore it.", e);
            }
        }
        LOGGER.info("---- end load field accessors ----");
    }

    /**
     * Caches successful decisions per declared field type; failed lookups are not stored, since
     * decideFieldAccessor throws before the put.
     */
    private static final Map<Class<?>, FieldAccessor> directFieldAccessor = new ConcurrentHashMap<Class<?>, FieldAccessor>();

    /**
     * 根据字段获取对应的Accessor，通过{@link #decideFieldAccessor(Class)}和 {@link #directFieldAccessor}进行缓存
     * 
     * @param field
     * @return
     */
    public static FieldAccessor getAccessor(Field field) {
        Class<?> fieldType = field.getType();
        FieldAccessor fieldAccessor = directFieldAccessor.get(fieldType);
        // Two threads may both miss and both decide; decideFieldAccessor is synchronized and gives
        // the same answer for the fixed map, so they store the same accessor.
        if (fieldAccessor == null) {
            fieldAccessor = decideFieldAccessor(fieldType);
            directFieldAccessor.put(fieldType, fieldAccessor);
        }
        return fieldAccessor;
    }

    /**
     * 对于某个类型，选择最适合的类型适配器
     * 
     * 选择策略为：最先选择与实际类型相同（即没有继承关系）的适配器；
     * 若没有相同的，则选择继承链最短（而且存在继承关系）的类型适配器 若也没有，则抛出异常
     * 
     * @param targetType
     * @return
     */
    @SuppressWarnings("rawtypes")
    private static synchronized FieldAccessor decideFieldAccessor(Class<?> targetType) {
        FieldAccessor possibleAccessor = null;
        int distance = Integer.MAX_VALUE;
        for (Map.Entry<Class<?>, FieldAccessor> entry : fieldAccessorMap.entrySet()) {
            Class<?> supportType = entry.getKey();
            // super class as param2
            if (ClassUtils.isAssignable(targetType, supportType)) {
                // Example: for a field of type B where B extends A, accessors for A and Object
                // give distances 1 and 2, so A's accessor wins.
                int dist = calculateInheritanceDistance(supportType, targetType);
                // The strict comparison keeps the earlier entry on a tie, so equal distances
                // resolve by the map's iteration order.
                if (dist < distance) {
                    FieldAccessor betterAccessor = entry.getValue();
                    LOGGER.info("prefer accessor ({}) to ({}) for type ({})", new Object[] { betterAccessor,
                            possibleAccessor, targetType });
                    possibleAccessor = betterAccessor;
                    distance = dist;
                }
            }
        }
        if (possibleAccessor != null) {
            return possibleAccessor;
        }
        throw new UnsupportedOperationException("access for type " + targetType + " is unsupported");
    }

    /**
     * 计算两个类的继承距离，superClass 作为 subClass 的超类的继承距离
     * 
     * @param superClass
     * @param subClass
     * @return
     */
    private static int calculateInheritanceDistance(Class<?> superClass, Class<?> subClass) {
        int dist = 0;
        Class<?> testClass = subClass;
        if (testClass == null) {
            return Integer.MAX_VALUE;
        }
        // Walks only the superclass chain. If the chain ends without meeting superClass, as for an
        // interface or a primitive, the result is the number of steps to the end; for example, a
        // primitive field measured against its wrapper gives 1.
        while (testClass != null && testClass != superClass) {
            testClass = testClass.getSuperclass();
            ++dist;
        }
        return dist;
    }

    /**
     * 根据类型适配器设置某个字段的值
     * 
     * @param field
     * @param state
     * @throws IllegalAccessException
     */
    public static void setSwitcher(Field field, SwitcherState state) throws IllegalAccessException {
        try {
            FieldAccessor accessor = getAccessor(field);
            accessor.setValue(field, state);
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable t) {
            IllegalAccessException accessException = new IllegalAccessException("failed set switcher");
            accessException.initCause(t);
            throw accessException;
        }
    }

    /**
     * 根据类型适配器获取某个字段的值
     * 
     * @param field
     * @return
     */
    public static SwitcherState getSwitcher(Field field) throws IllegalAccessException {
        try {
            FieldAccessor accessor = getAccessor(field);
            return accessor.getValue(field);
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable t) {
            IllegalAccessException accessException = new IllegalAccessException("failed get switcher");
            accessException.initCause(t);
            throw accessException;
        }
    }

}
