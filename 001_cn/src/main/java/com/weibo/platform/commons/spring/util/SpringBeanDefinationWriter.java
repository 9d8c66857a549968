/*
 * Serializes Spring bean definitions back into a standalone beans XML file at the given path. The
 * PrintWriter out is shared state: startDocument opens it and writes the root element,
 * writeBeanDefination may then be called any number of times, and endDocument closes the root and
 * the file, so calls must come in that order. writeBean and writeValue recurse into each other to
 * emit constructor arguments, properties, inner beans, maps and lists, indenting one tab per
 * level. Every text and attribute value passes through escape.
 */
package com.weibo.platform.commons.spring.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.ConstructorArgumentValues.ValueHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.util.StringUtils;

/**
 * 把检查过的bean定义（占位符已替换）写成一个完整的spring配置文件。
 * startDocument()创建文件并写入&lt;beans&gt;，每个bean一个&lt;bean&gt;，endDocument()写入&lt;/beans&gt;并关闭文件。
 */
public class SpringBeanDefinationWriter {

	private final String path;

	private PrintWriter out;

	public SpringBeanDefinationWriter(String path) {
		this.path = path;
	}

	public void startDocument() {
		try {
			// An existing file is overwritten and the output is written as UTF-8, matching the
			// encoding declared in the header; a failure to open it becomes an
			// IllegalStateException naming the path.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("can not write " + path, e);
		}
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		out.println("\txsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">");
	}

	/**
	 * Must follow startDocument, because out is null before it.
	 */
	public void endDocument() {
		out.println("</beans>");
		out.close();
	}

	/**
	 * The id is found by identity against each merged definition of bf, so bd must be the very
	 * instance getMergedBeanDefinition returned. Otherwise name stays null and the bean is written
	 * without an id.
	 */
	public void writeBeanDefination(XmlBeanFactory bf, BeanDefinition bd) {
		String name = null;
		for (String each : bf.getBeanDefinitionNames()) {
			if (bf.getMergedBeanDefinition(each) == bd) {
				name = each;
				break;
			}
		}
		writeBean(name, bd, "\t");
	}

	private void writeBean(String name, BeanDefinition bd, String indent) {
		StringBuilder bean = new StringBuilder(indent).append("<bean");
		attribute(bean, "id", name);
		attribute(bean, "class", bd.getBeanClassName());
		attribute(bean, "parent", bd.getParentName());
		// Scope is written only for non-singletons, so the default singleton scope stays implicit.
		if (!bd.isSingleton()) {
			attribute(bean, "scope", bd.getScope());
		}
		if (bd.isLazyInit()) {
			attribute(bean, "lazy-init", "true");
		}
		if (bd.getDependsOn() != null) {
			attribute(bean, "depends-on", StringUtils.arrayToCommaDelimitedString(bd.getDependsOn()));
		}
		attribute(bean, "factory-bean", bd.getFactoryBeanName());
		attribute(bean, "factory-method", bd.getFactoryMethodName());
		out.print(bean.append(">\n"));
		// Indexed arguments keep their index attribute; the generic ones below are written without
		// it.
		for (Map.Entry<Integer, ValueHolder> arg : bd.getConstructorArgumentValues().getIndexedArgumentValues().entrySet()) {
			out.print(indent + "\t<constructor-arg index=\"" + arg.getKey() + "\">\n");
			writeValue(arg.getValue().getValue(), indent + "\t\t");
			out.print(indent + "\t</constructor-arg>\n");
		}
		for (ValueHolder arg : bd.getConstructorArgumentValues().getGenericArgumentValues()) {
			out.print(indent + "\t<constructor-arg>\n");
			writeValue(arg.getValue(), indent + "\t\t");
			out.print(indent + "\t</constructor-arg>\n");
		}
		for (PropertyValue property : bd.getPropertyValues().getPropertyValues()) {
			out.print(indent + "\t<property name=\"" + escape(property.getName()) + "\">\n");
			writeValue(property.getValue(), indent + "\t\t");
			out.print(indent + "\t</property>\n");
		}
		out.print(indent + "</bean>\n");
	}

	private void writeValue(Object value, String indent) {
		// Inner beans, whether wrapped in a BeanDefinitionHolder or given directly, are written
		// with a null name and so without an id. Anything not matched, such as an Integer or a
		// Boolean, becomes its String.valueOf text in a value element.
		if (value instanceof TypedStringValue) {
			out.print(indent + "<value>" + escape(((TypedStringValue) value).getValue()) + "</value>\n");
		} else if (value instanceof RuntimeBeanReference) {
			out.print(indent + "<ref bean=\"" + escape(((RuntimeBeanReference) value).getBeanName()) + "\"/>\n");
		} else if (value instanceof BeanDefinitionHolder) {
			writeBean(null, ((BeanDefinitionHolder) value).getBeanDefinition(), indent);
		} else if (value instanceof BeanDefinition) {
			writeBean(null, (BeanDefinition) value, indent);
		} else if (value instanceof Map) {
			out.print(indent + "<map>\n");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Each key is nested one level deeper than its value, inside its own key element.
				out.print(indent + "\t<entry>\n" + indent + "\t\t<key>\n");
				writeValue(entry.getKey(), indent + "\t\t\t");
				out.print(indent + "\t\t</key>\n");
				writeValue(entry.getValue(), indent + "\t\t");
				out.print(indent + "\t</entry>\n");
			}
			out.print(indent + "</map>\n");
		} else if (value instanceof Collection) {
			out.print(indent + "<list>\n");
			for (Object item : (Collection<?>) value) {
				writeValue(item, indent + "\t");
			}
			out.print(indent + "</list>\n");
		} else if (value == null) {
			out.print(indent + "<null/>\n");
		} else {
			out.print(indent + "<value>" + escape(String.valueOf(value)) + "</value>\n");
		}
	}

	/**
	 * Null values leave the attribute out entirely, so an absent parent, factory-bean or
	 * factory-method leaves no trace in the element.
	 */
	private static void attribute(StringBuilder bean, String name, String value) {
		if (value != null) {
			bean.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	/**
	 * & is replaced first so that the entities added afterwards are not escaped again: a<"b"
	 * becomes a&lt;&quot;b&quot;. null becomes an empty string.
	 */
	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
