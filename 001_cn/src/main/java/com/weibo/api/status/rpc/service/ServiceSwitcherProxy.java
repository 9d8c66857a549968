/*
 * Spring factory bean that hands out a JDK dynamic proxy for one interface and routes every call
 * to either a local or an RPC implementation according to a named switch. afterPropertiesSet
 * checks the four required properties and registers the switch, so it has to run before the proxy
 * is called. invoke then reads the switch on each call, so a toggle takes effect on the next
 * invocation without rebuilding anything. Each call is timed and access-logged, and failures are
 * also error-logged before the underlying exception is rethrown.
 */
package com.weibo.api.status.rpc.service;

import com.google.common.base.Preconditions;
import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.api.motan.util.ReflectUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 根据开关在本地实现与rpc实现之间切换的代理.
 */
public class ServiceSwitcherProxy<T> implements FactoryBean<T>, InvocationHandler, InitializingBean {

    private Class<T> interfaceClass;
    private T localService;
    private T rpcService;
    private String switchName;
    /**
     * Initial switch state used when registering; false keeps calls local until the switch is
     * opened.
     */
    private boolean initSwitchValue = false;
    private Switcher sw = null;

    @Override
    public void afterPropertiesSet() throws Exception {
        Preconditions.checkNotNull(interfaceClass, "interfaceClass can't not be null");
        Preconditions.checkNotNull(localService, "localServcie can't not be null");
        Preconditions.checkNotNull(rpcService, "rpcService can't not be null");
        Preconditions.checkNotNull(switchName, "switchName can't not be null");
        // 初始化开关
        sw =
                SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
                        .registerSwitcher(switchName, initSwitchValue);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Holds the start time; the finally block turns it into elapsed milliseconds.
        long cost = System.currentTimeMillis();
        boolean isSuccess = true;
        try {
            if (sw.isOpen()) { // 打开才会使用远端rpc调用
                // Errors thrown by the target come wrapped in InvocationTargetException; the
                // wrapper is logged and its cause is rethrown.
                return method.invoke(rpcService, args);
            }
            else { // 默认以本地调用
                return method.invoke(localService, args);
            }
        }
        catch (Exception e) {
            isSuccess = false;
            // The switch is read again here and in the finally block, so if it flips mid-call the
            // logged state can differ from the one that chose the target.
            logError(method, args, sw.isOpen(), e);
            throw e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
        }
        finally {
            // Runs for every call, successful or not, so the access log counts failures too.
            logAccess(method, System.currentTimeMillis() - cost, sw.isOpen(), isSuccess);
        }
    }

    private void logError(Method method, Object[] args, boolean swStatus, Exception e) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(ReflectUtil.getMethodDesc(method)).append("|");
        sb.append(ArrayUtils.toString(args)).append("|");
        sb.append(swStatus);
        LoggerUtil.error(sb.toString(), e);
    }

    private void logAccess(Method method, long cost, boolean swStatus, boolean isSuccess) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(ReflectUtil.getMethodDesc(method)).append("|");
        sb.append(cost).append("|");
        sb.append(swStatus).append("|");
        sb.append(isSuccess);
        LoggerUtil.accessLog(sb.toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getObject() throws Exception {
        // Every interface method, plus equals, hashCode and toString on the proxy, passes through
        // invoke and so reaches the selected implementation.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {interfaceClass}, this);
    }

    @Override
    public Class<T> getObjectType() {
        return this.interfaceClass;
    }

    @Override
    public boolean isSingleton() {
        // One proxy per bean; since routing is decided per call, sharing it does not freeze the
        // switch state.
        return true;
    }

    public void setInterfaceClass(Class<T> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public void setLocalService(T localService) {
        this.localService = localService;
    }

    public void setRpcService(T rpcService) {
        this.rpcService = rpcService;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public void setInitSwitchValue(boolean initSwitchValue) {
        this.initSwitchValue = initSwitchValue;
    }
}
