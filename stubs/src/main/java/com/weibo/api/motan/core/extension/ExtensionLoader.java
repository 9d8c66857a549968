// Stand-in for the RPC framework's ExtensionLoader: a small working replacement written from the project's callers.
package com.weibo.api.motan.core.extension;

import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.util.LoggerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Loads the implementations of an @Spi interface by name. The classes are listed one per line in
 * META-INF/services/&lt;interface name&gt; (all such files on the classpath, '#' starts a comment);
 * each is named by its @SpiMeta name, or its simple class name. A listed class that can't be loaded
 * is logged and skipped. Scope.SINGLETON types share one instance per name.
 */
public class ExtensionLoader<T> {

	private static final String PREFIX = "META-INF/services/";

	private static final ConcurrentMap<Class<?>, ExtensionLoader<?>> loaders = new ConcurrentHashMap<Class<?>, ExtensionLoader<?>>();

	private final Class<T> type;
	private final boolean singleton;
	private Map<String, Class<T>> classes;
	private final ConcurrentMap<String, T> instances = new ConcurrentHashMap<String, T>();

	private ExtensionLoader(Class<T> type) {
		this.type = type;
		this.singleton = type.getAnnotation(Spi.class).scope() == Scope.SINGLETON;
	}

	@SuppressWarnings("unchecked")
	public static <T> ExtensionLoader<T> getExtensionLoader(Class<T> type) {
		if (type == null || type.getAnnotation(Spi.class) == null) {
			throw new MotanFrameworkException("ExtensionLoader: " + type + " is not an @Spi type");
		}
		ExtensionLoader<?> loader = loaders.get(type);
		if (loader == null) {
			loaders.putIfAbsent(type, new ExtensionLoader<T>(type));
			loader = loaders.get(type);
		}
		return (ExtensionLoader<T>) loader;
	}

	public T getExtension(String name) {
		Class<T> clz = getClasses().get(name);
		// An unknown name throws a MotanFrameworkException in this stub, whereas Motan's
		// getExtension returns null for it.
		if (clz == null) {
			throw new MotanFrameworkException("ExtensionLoader: no extension named '" + name + "' for " + type.getName());
		}
		if (!singleton) {
			return newInstance(clz);
		}
		T instance = instances.get(name);
		if (instance == null) {
			synchronized (instances) {
				instance = instances.get(name);
				if (instance == null) {
					instance = newInstance(clz);
					instances.put(name, instance);
				}
			}
		}
		return instance;
	}

	private T newInstance(Class<T> clz) {
		try {
			return clz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new MotanFrameworkException("ExtensionLoader: can't create " + clz.getName() + ": " + e);
		}
	}

	private synchronized Map<String, Class<T>> getClasses() {
		if (classes == null) {
			classes = loadClasses();
		}
		return classes;
	}

	private Map<String, Class<T>> loadClasses() {
		Map<String, Class<T>> map = new HashMap<String, Class<T>>();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = ExtensionLoader.class.getClassLoader();
		}
		try {
			Enumeration<URL> files = cl.getResources(PREFIX + type.getName());
			while (files.hasMoreElements()) {
				URL file = files.nextElement();
				BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream(), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						int comment = line.indexOf('#');
						String className = (comment >= 0 ? line.substring(0, comment) : line).trim();
						if (className.length() > 0) {
							addClass(map, className, cl, file);
						}
					}
				} finally {
					reader.close();
				}
			}
		} catch (IOException e) {
			throw new MotanFrameworkException("ExtensionLoader: can't read " + PREFIX + type.getName() + ": " + e);
		}
		return map;
	}

	private void addClass(Map<String, Class<T>> map, String className, ClassLoader cl, URL file) {
		Class<?> clz;
		try {
			clz = Class.forName(className, false, cl);
		} catch (Throwable e) {
			LoggerUtil.warn("ExtensionLoader: can't load " + className + " listed in " + file + ": " + e);
			return;
		}
		if (!type.isAssignableFrom(clz)) {
			LoggerUtil.warn("ExtensionLoader: " + className + " listed in " + file + " is not a " + type.getName());
			return;
		}
		SpiMeta meta = clz.getAnnotation(SpiMeta.class);
		String name = meta != null && meta.name().length() > 0 ? meta.name() : clz.getSimpleName();
		// A second class with the same name is logged and skipped in this stub, whereas Motan's
		// loader throws a MotanFrameworkException on a duplicate name.
		if (map.containsKey(name)) {
			LoggerUtil.warn("ExtensionLoader: duplicate extension name '" + name + "' for " + type.getName() + ", " + className + " ignored");
			return;
		}
		@SuppressWarnings("unchecked")
		Class<T> extension = (Class<T>) clz;
		map.put(name, extension);
	}
}
