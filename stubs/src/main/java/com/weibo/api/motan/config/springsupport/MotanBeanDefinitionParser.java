// Stand-in for the RPC framework's Spring bean definition parser: a small working replacement written from the project's callers.
package com.weibo.api.motan.config.springsupport;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Makes a bean of beanClass from an XML element: the attribute "id" is the bean's name, every other
 * attribute sets the bean property of the same name (a value for simple types, converted by Spring,
 * ${...} placeholders allowed; the name of another bean for other types). With required, an element
 * without id is registered under a name made from the class name; without required, it is only
 * returned (for use as an inner bean).
 */
public class MotanBeanDefinitionParser implements BeanDefinitionParser {

	private final Class<?> beanClass;
	private final boolean required;

	public MotanBeanDefinitionParser(Class<?> beanClass, boolean required) {
		this.beanClass = beanClass;
		this.required = required;
	}

	@Override
	public BeanDefinition parse(Element element, ParserContext parserContext) {
		RootBeanDefinition definition = new RootBeanDefinition(beanClass);
		definition.setLazyInit(false);

		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
			if ("id".equals(name) || name.startsWith("xmlns") || attribute.getNamespaceURI() != null
					&& !attribute.getNamespaceURI().equals(element.getNamespaceURI())) {
				continue;
			}
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(beanClass, name);
			if (pd == null || pd.getWriteMethod() == null) {
				parserContext.getReaderContext().error("<" + element.getLocalName() + ">: " + beanClass.getName()
						+ " has no property '" + name + "'", element);
				continue;
			}
			String value = attribute.getValue().trim();
			if (value.length() == 0) {
				continue;
			}
			Class<?> type = pd.getPropertyType();
			if (BeanUtils.isSimpleValueType(type) || type == Class.class) {
				definition.getPropertyValues().addPropertyValue(name, value);
			} else {
				definition.getPropertyValues().addPropertyValue(name, new RuntimeBeanReference(value));
			}
		}

		String id = element.getAttribute("id").trim();
		if (id.length() == 0 && required) {
			id = beanClass.getName();
			for (int n = 2; parserContext.getRegistry().containsBeanDefinition(id); n++) {
				id = beanClass.getName() + n;
			}
		}
		if (id.length() > 0) {
			if (parserContext.getRegistry().containsBeanDefinition(id)) {
				parserContext.getReaderContext().error("<" + element.getLocalName() + ">: duplicate bean id '" + id + "'", element);
			} else {
				parserContext.getRegistry().registerBeanDefinition(id, definition);
			}
		}
		return definition;
	}
}
