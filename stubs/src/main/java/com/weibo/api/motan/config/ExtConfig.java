// Stand-in for the RPC framework's ExtConfig: a small working replacement written from the project's callers.
package com.weibo.api.motan.config;

import com.weibo.api.motan.exception.MotanFrameworkException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Map;

/**
 * Settings of a protocol plug-in, set on a referer (RefererConfig.setExtConfig). Every property a
 * subclass declares (getter and setter) that is not null goes into the referer's URL as a
 * parameter of the property's name, where the plug-in reads it.
 */
public class ExtConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	void appendParameters(Map<String, String> parameters) {
		try {
			BeanInfo info = Introspector.getBeanInfo(getClass(), ExtConfig.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || pd.getWriteMethod() == null) {
					continue;
				}
				Object value = pd.getReadMethod().invoke(this);
				if (value != null) {
					parameters.put(pd.getName(), String.valueOf(value));
				}
			}
		} catch (Exception e) {
			throw new MotanFrameworkException("ExtConfig: can't read the properties of " + getClass().getName() + ": " + e);
		}
	}
}
