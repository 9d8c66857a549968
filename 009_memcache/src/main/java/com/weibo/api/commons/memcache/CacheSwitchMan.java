/*
 * Reads and writes boolean switch methods on a cache object by reflection: get calls a public
 * no-argument method that returns primitive boolean, and set calls a public method that takes one
 * primitive boolean and returns void. If the object is a CacheAlternative, both methods unwrap it
 * with getCache() and recurse, so the switch acts on the inner cache. Every failure is logged and
 * swallowed, whether null arguments, a missing method, a wrong return type or an invocation error:
 * get then returns false and set does nothing. The class holds no state.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.util.ApiLogger;

import java.lang.reflect.Method;

/**
 * 缓存开关类。
 * <p>
 * 用于控制缓存实现的读写开关。
 * 
 */
/** Cache
 * CacheSwitchMan provides the switch controles for the object that implemented
 * the interface {@link CacheAble}
 * */
public final class CacheSwitchMan {

    /**
     * 获取开关值。
     * @param obj 操作的缓存对象。
     * @param methodName 方法名。
     * @return 开关值
     */
    public static boolean get(CacheAble<?> obj, String methodName) {
        if (obj == null || methodName == null) {
            ApiLogger.warn("CacheSwitchMan.get, invalid args, cache : " + obj
                    + ", name : " + methodName);
            return false;
        }
        ApiLogger.info("CacheSwitchMan.set, cache : " + obj + ", name : "
                + methodName);

        // Recursion repeats while the inner cache is itself a CacheAlternative; a null inner cache
        // stops at the null check above and yields false.
        if (obj instanceof CacheAlternative) {
            return get(((CacheAlternative) obj).getCache(), methodName);
        }

        Method method;
        try {
            // getMethod sees only public methods, inherited ones included, so a non-public switch
            // or one with parameters lands in the missing-method branch.
            method = obj.getClass().getMethod(methodName);
        } catch (Exception e) {
            // 如果缓存方法不存在，声明错误，但不抛出异常。
            ApiLogger.error("CacheSwitchMan.get, No method, cache : " + obj
                    + ", name : " + methodName, e);
            return false;
        }
        // 需要保证方法返回值类型的正确性。
        Class<?> type = method.getReturnType();
        // Only primitive boolean passes; a method declared to return the Boolean wrapper is
        // rejected, so the cast below always receives a boxed primitive.
        if (!boolean.class.equals(type)) {
            // 如果开关方法的类型错误，声明错误，但不抛出异常。
            ApiLogger.error("CacheSwitchMan.get, type mismatch, cache : " + obj
                    + ", name : " + methodName + ", type : " + type);
            return false;
        }

        Boolean result;
        try {
            // invoke boxes the primitive result, and it is unboxed again on return.
            result = (Boolean) method.invoke(obj);
        } catch (Exception e) {
            // 调用发生错误，声明错误，但不抛出异常。
            ApiLogger.error("CacheSwitchMan.get, invoke error, cache : " + obj
                    + ", method : " + method, e);
            return false;
        }

        return result;
    }

    /**
     * 设置开关的值。
     * @param obj 操作的缓存对象。
     * @param methodName 方法名。
     * @param value 开关值
     */
    public static void set(CacheAble<?> obj, String methodName, boolean value) {
        if (obj == null || methodName == null) {
            // 如果参数无效，声明错误，但不抛出异常。
            ApiLogger.warn("CacheSwitchMan.set, invalid args, cache : " + obj
                    + ", name : " + methodName + ", value : " + value);
            return;
        }
        ApiLogger.info("CacheSwitchMan.set, cache : " + obj + ", name : "
                + methodName + ", value : " + value);

        // 使用代理模式实现不同对象多缓存实现的支持
        if (obj instanceof CacheAlternative) {
            set(((CacheAlternative) obj).getCache(), methodName, value);
            return;
        }

        Method method;
        try {
            // The parameter must be exactly primitive boolean; a setter declared with Boolean is
            // not found and counts as missing.
            method = obj.getClass().getMethod(methodName, boolean.class);
        } catch (Exception e) {
            // 如果缓存方法不存在，声明错误，但不抛出异常。
            ApiLogger.error("CacheSwitchMan.set, No method, cache : " + obj
                    + ", name : " + methodName, e);
            return;
        }
        // 需要保证方法返回值类型的正确性。
        Class<?> type = method.getReturnType();
        // A setter that returns anything, even the object itself for chaining, is rejected here.
        if (!void.class.equals(type)) {
            // 如果开关方法的类型错误，声明错误，但不抛出异常。
            ApiLogger.error(
                    "CacheSwitchMan.set, type mismatch, cache : " + obj
                            + ", name : " + methodName + ", type : " + type);
            return;
        }

        try {
            // value is autoboxed to pass through invoke's varargs and unboxed by reflection for
            // the primitive parameter.
            method.invoke(obj, value);
        } catch (Exception e) {
            // 调用发生错误，声明错误，但不抛出异常。
            ApiLogger.error("CacheSwitchMan.set, invoke error, cache : " + obj
                    + ", method : " + method, e);
        }
    }

}
