/*
 * Resolves Spring placeholders through a ConfigLoader. The configurer's own merged and converted
 * properties are pushed into the loader. The loader's property set is then used to replace
 * placeholders in the bean factory, with system properties taking precedence.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.conf.ConfigLoader;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 实现开源版的PropertyPlaceholderConfigurer功能
 *
 */
public class ConfigLoaderPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private ConfigLoader configLoader;

    public ConfigLoader getConfigLoader() {
        return configLoader;
    }

    public void setConfigLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        ApiLogger.info("ConfigLoaderPropertyPlaceholderConfigurer postProcessBeanFactory");
        // Set before processProperties so that system properties override loaded values during
        // resolution.
        super.setSystemPropertiesMode(SYSTEM_PROPERTIES_MODE_OVERRIDE);
        if (configLoader == null) {
            // Falls back to the shared loader from ConfigLoaderFactory when none was injected.
            configLoader = ConfigLoaderFactory.getConfigLoader();
        }
        try {
            Properties properties = mergeProperties();
            convertProperties(properties);
            configLoader.mergeProperties(properties);
        } catch (IOException ex) {
            throw new BeanInitializationException("Could not load properties", ex);
        }
        // Placeholders resolve against what the loader returns after the merge, not the local set.
        Properties mergedProps = this.configLoader.getProperties();
        super.processProperties(beanFactory, mergedProps);
    }
}
