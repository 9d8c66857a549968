/*
 * Exposes a JDK dynamic proxy for interfaceClass as a Spring FactoryBean and routes each call to a
 * local or a remote implementation. afterPropertiesSet resolves the beans from two application
 * contexts, depending on which protocol names the configured protocol string contains. invoke then
 * uses whichever bean exists, and when both exist it asks the shared switch at call time: open
 * means remote, closed means local. Local calls are timed and recorded in stats, profiling and an
 * optional access log. The setters, especially setInterfaceClass, must run before
 * afterPropertiesSet and getObject.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.profile.ProfileType;
import com.weibo.api.commons.profile.ProfileUtil;
import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.api.motan.util.NetUtils;
import com.weibo.api.motan.util.ReflectUtil;
import com.weibo.api.motan.util.StatsUtil;
import com.weibo.platform.commons.conf.ConfigLoader;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ServiceSwitcherProxy < br/>
 * 服务切换proxy<br/>
 * 本地和远程实现都存在时：若开关打开，则调用远程服务；若开关关闭，则调用本地实现
 *
 */
public class ServiceSwitcherProxy<T> implements FactoryBean<T>, InitializingBean, InvocationHandler {

    private ClassPathXmlApplicationContext localApplicationContext;

    private ClassPathXmlApplicationContext remoteApplicationContext;
    
    public static final String MOTAN_PROTOCOL_ON = "service.referer.protocol.motan.on";
    public static final ConfigLoader configLoader = ConfigLoaderFactory.getConfigLoader();
    
    /** false 表示走injvm, true表示走motan **/
    private static final Switcher sw = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("service.referer.protocol.motan.on", "true".equalsIgnoreCase(configLoader.getProperty(MOTAN_PROTOCOL_ON,  "false")));
    //加日志是否打开开关
    private static final boolean isAccess = "true".equalsIgnoreCase(configLoader.getProperty("service.accesslog.on", "false"));
    
    /**
     * Matched by substring: a value containing "injvm" loads the local bean, one containing
     * "motan" loads the remote one, and only a value containing both makes the switch matter. The
     * default loads only the local bean.
     */
    private static String protocol = configLoader.getProperty("service.referer.prtocol", "injvm");
    
    private Class<T> interfaceClass;

    private String interfaceClassName;
    
    private String localBeanName;

    private String remoteBeanName;
    
    private T localBean;
    
    private T remoteBean;

    /**
     * If neither bean was resolved, every call fails with a RuntimeException. Remote calls are not
     * timed or logged here.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (localBean == null && remoteBean == null) {
            throw new RuntimeException(interfaceClass + " can't find init bean!");
        }
        try {
            if (localBean != null && remoteBean == null) {
                return localInvoke(proxy, method, args);
            } 
            if (localBean == null && remoteBean != null) {
                    return method.invoke(remoteBean, args);
            }
            if (sw.isOpen()) {
                return method.invoke(remoteBean, args);
            }
            return localInvoke(proxy, method, args);
        } catch (Exception e) {
            if (e.getCause() != null) {
                throw e.getCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * Timing and recording sit in finally, so failing local calls are recorded too, with success
     * left false.
     */
    private Object localInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        long start = System.currentTimeMillis();
        boolean success = false;
        try {
            Object r = method.invoke(localBean, args);
            success = true;
            return r;
        } finally {
            long end = System.currentTimeMillis();
            StatsUtil.accessStatistic("injvm://" + interfaceClassName + "." + ReflectUtil.getMethodDesc(method), end, end - start, 0, StatsUtil.AccessStatus.NORMAL);
            ProfileUtil.accessStatistic(ProfileType.SERVICE.name(), ReflectUtil.getMethodDesc(method), end, end - start);
            if (isAccess) {
                logAccess(method, end - start, success);
            } 
        }
    }
    
    /**
     * Writes one pipe-separated record: referer, localInvoke twice, local host address, interface,
     * method, success flag and elapsed milliseconds. Every append adds a trailing "|", which the
     * final substring strips, so the record ends like "...|true|12".
     */
    private void logAccess(Method method, long consumeTime, boolean success) {

        StringBuilder builder = new StringBuilder(128);

        append(builder, "referer");
        append(builder, "localInvoke");       
        append(builder, "localInvoke");
        append(builder, NetUtils.getLocalAddress().getHostAddress());
        append(builder, interfaceClassName);
        append(builder, ReflectUtil.getMethodDesc(method));
        append(builder, success);
        append(builder, consumeTime);        
        LoggerUtil.accessLog(builder.substring(0, builder.length() - 1).toString());
    }
    
    /**
     * A null field leaves an empty slot between pipes, so the position of every later field stays
     * fixed.
     */
    private void append(StringBuilder builder, Object field) {

        if (field != null) {
            builder.append(field.toString());
        }

        builder.append("|");
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getObject() throws Exception {
        // Uses this class's loader and this object as handler. Spring caches the returned proxy
        // because isSingleton returns true.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { interfaceClass }, this);
    }

    @Override
    public Class<T> getObjectType() {
        return interfaceClass;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * Synchronized, and each context is refreshed only when not yet active, so a context shared by
     * several proxies is refreshed once. A bean name, when set, selects the bean; otherwise Spring
     * looks it up by type, which fails if none or several match. The context for each protocol
     * named in the string must be set.
     */
    @Override
    public synchronized void afterPropertiesSet() throws Exception {
        if (protocol.indexOf("injvm") >= 0) {
            if (!localApplicationContext.isActive()) {
                localApplicationContext.refresh();
            }
            localBean = localBeanName != null ? localApplicationContext.getBean(localBeanName, interfaceClass) : localApplicationContext.getBean(interfaceClass);

            if (localBean != null) {
                ApiLogger.info("[Service Switcher Proxy] get localBean:" + interfaceClassName);
            }

        }
        if (protocol.indexOf("motan") >= 0) {
            if (!remoteApplicationContext.isActive()) {
                remoteApplicationContext.refresh();
            }
            remoteBean = remoteBeanName != null ? remoteApplicationContext.getBean(remoteBeanName, interfaceClass) : remoteApplicationContext.getBean(interfaceClass);

            if (remoteBean != null) {
                ApiLogger.info("[Service Switcher Proxy] get remoteBean:" + interfaceClassName);
            }  

        }

    }

    /**
     * interfaceClass must be non-null here because its name is cached for stats and log keys.
     */
    public void setInterfaceClass(Class<T> interfaceClass) {
        this.interfaceClass = interfaceClass;
        interfaceClassName = interfaceClass.getName();
    }

    public void setLocalApplicationContext(ClassPathXmlApplicationContext localApplicationContext) {
        this.localApplicationContext = localApplicationContext;
    }

    public void setRemoteApplicationContext(ClassPathXmlApplicationContext remoteApplicationContext) {
        this.remoteApplicationContext = remoteApplicationContext;
    }

    public void setLocalBeanName(String localBeanName) {
        this.localBeanName = localBeanName;
    }

    public void setRemoteBeanName(String remoteBeanName) {
        this.remoteBeanName = remoteBeanName;
    }
}
