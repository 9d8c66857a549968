/*
 * Hooks a Spring XML namespace into Motan so that its extMc elements are parsed into McExtConfig
 * bean definitions by the shared Motan bean parser.
 */
package com.weibo.api.motan.config.memcache.springsupport;

import com.weibo.api.motan.config.memcache.McExtConfig;
import com.weibo.api.motan.config.springsupport.MotanBeanDefinitionParser;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * 
 * @Description 独立memcache命名空间处理
 *
 */
public class MotanExtMcNamespaceHandler extends NamespaceHandlerSupport {

	@Override
	public void init() {
		registerBeanDefinitionParser("extMc", new MotanBeanDefinitionParser(McExtConfig.class,true));
	}

}
