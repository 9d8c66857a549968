/*
 * Maps five custom XML element names to WeiboBeanDefinitionParser instances, each bound to the
 * factory bean class that builds that element's object.
 */
package com.weibo.platform.commons.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * 注册自定义的标签命名空间
 *
 */
public class WeiboNamespaceHandler extends NamespaceHandlerSupport {
	
	@Override
	public void init() {
		// Names match exactly, so cs yields a client factory while cstemplate yields a template
		// factory.
		this.registerBeanDefinitionParser("mc", new WeiboBeanDefinitionParser(MCClientFactoryBean.class));
		this.registerBeanDefinitionParser("mclist", new WeiboBeanDefinitionParser(MCClientListFactoryBean.class));
		this.registerBeanDefinitionParser("mysql", new WeiboBeanDefinitionParser(MysqlClientFactoryBean.class));
		this.registerBeanDefinitionParser("cs", new WeiboBeanDefinitionParser(CacheServiceClientFactoryBean.class));
		this.registerBeanDefinitionParser("cstemplate", new WeiboBeanDefinitionParser(CacheServiceTemplateFactoryBean.class));
	}

}
