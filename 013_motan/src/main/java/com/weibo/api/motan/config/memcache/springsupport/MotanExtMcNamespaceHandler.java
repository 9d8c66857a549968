/*
 * Registers a MotanBeanDefinitionParser for the extMc XML element, so each such element becomes a
 * McExtConfig bean.
 */
package com.weibo.api.motan.config.memcache.springsupport;

import com.weibo.api.motan.config.memcache.McExtConfig;
import com.weibo.api.motan.config.springsupport.MotanBeanDefinitionParser;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class MotanExtMcNamespaceHandler extends NamespaceHandlerSupport {

	public void init() {
		registerBeanDefinitionParser("extMc",
				new MotanBeanDefinitionParser(McExtConfig.class, true));
	}
}
