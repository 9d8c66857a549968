/*
 * Registers beans of the single class given at construction, copying each XML attribute of the
 * custom element into a bean property of the same name.
 */
package com.weibo.platform.commons.spring;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * 把一个自定义标签解析为beanClass的bean定义：id为bean名，其他每个属性（如serverPort="${memcache.servers}"）
 * 都是同名的bean属性，占位符由配置的PropertyPlaceholderConfigurer替换。
 */
public class WeiboBeanDefinitionParser extends AbstractSingleBeanDefinitionParser {

	private final Class<?> beanClass;

	public WeiboBeanDefinitionParser(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	protected Class<?> getBeanClass(Element element) {
		return beanClass;
	}

	@Override
	protected void doParse(Element element, BeanDefinitionBuilder builder) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			// getLocalName is null for attributes from a DOM that is not namespace aware, so the
			// full name is used then; otherwise a prefixed attribute p:x maps to property x.
			String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
			// The id names the bean and xmlns declarations are namespace bindings, so neither
			// becomes a property.
			if (ID_ATTRIBUTE.equals(name) || attribute.getName().startsWith("xmlns")) {
				continue;
			}
			builder.addPropertyValue(name, attribute.getValue());
		}
	}
}
