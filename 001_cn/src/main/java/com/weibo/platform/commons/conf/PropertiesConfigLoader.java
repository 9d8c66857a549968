/*
 * Loads properties from a classpath resource, a single file or a directory of .properties files,
 * and serves them with system-property overrides. load builds a fresh Properties, lays the merged
 * values on top and swaps it into a volatile field, so readers take no lock and never see a
 * half-built set. Writers are synchronized.
 */
package com.weibo.platform.commons.conf;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

/**
 * 从properties文件读取配置。
 * <p>
 * 配置位置可以是：
 * <li>classpath:name，classpath中的文件，如 classpath:global.properties</li>
 * <li>文件路径</li>
 * <li>目录，按文件名顺序读取其中所有的 *.properties，后读的同名配置项覆盖先读的</li>
 * 配置位置不存在或读取失败时记日志，保留原有配置。
 */
public class PropertiesConfigLoader implements ConfigLoader {

	public static final String CLASSPATH_PREFIX = "classpath:";

	private final String location;

	/**
	 * 文件编码，null时按properties文件的标准编码（ISO-8859-1，其他字符需转义）读取
	 */
	private final String encoding;

	/**
	 * 读到的配置项加上并入的配置项，整体替换
	 */
	private volatile Properties properties = new Properties();

	/**
	 * Holds everything ever passed to mergeProperties; it is only touched under the object lock
	 * and is reapplied after each load.
	 */
	private final Properties mergedProperties = new Properties();

	/**
	 * @param location 配置位置
	 * @param encoding 文件编码，null为properties文件的标准编码
	 */
	public PropertiesConfigLoader(String location, String encoding) {
		this.location = location;
		this.encoding = encoding;
	}

	@Override
	public synchronized void load() {
		Properties loaded = new Properties();
		try {
			if (location.startsWith(CLASSPATH_PREFIX)) {
				loadResource(location.substring(CLASSPATH_PREFIX.length()), loaded);
			} else {
				loadFile(new File(location), loaded);
			}
		} catch (IOException e) {
			ApiLogger.error("PropertiesConfigLoader load " + location + " error, keep the former config", e);
			// Returning before the swap keeps the earlier set in use.
			return;
		}
		// Merged values go on after the source contents, so they win over same-named keys from the
		// files.
		loaded.putAll(mergedProperties);
		properties = loaded;
		ApiLogger.info("PropertiesConfigLoader loaded " + location + ", " + loaded.size() + " properties");
	}

	@Override
	public String getProperty(String key) {
		// A same-named system property takes precedence; it is checked on every call, not cached.
		String value = System.getProperty(key);
		return value != null ? value : properties.getProperty(key);
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public Properties getProperties() {
		// Only keys already in the set are overridden; system properties with other names are not
		// added. Changes to this copy do not reach the loader.
		Properties result = new Properties();
		result.putAll(properties);
		for (String key : result.stringPropertyNames()) {
			String value = System.getProperty(key);
			if (value != null) {
				result.setProperty(key, value);
			}
		}
		return result;
	}

	@Override
	public synchronized void mergeProperties(Properties merging) {
		mergedProperties.putAll(merging);
		// A new object is swapped in rather than changing the live one that unsynchronized readers
		// may be using.
		Properties result = new Properties();
		result.putAll(properties);
		result.putAll(merging);
		properties = result;
	}

	private void loadResource(String name, Properties target) throws IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The context class loader can be null, so this class's own loader is the fallback.
		if (classLoader == null) {
			classLoader = PropertiesConfigLoader.class.getClassLoader();
		}
		InputStream in = classLoader.getResourceAsStream(name);
		if (in == null) {
			ApiLogger.warn("PropertiesConfigLoader " + name + " not found in classpath");
			return;
		}
		load(in, target);
	}

	private void loadFile(File file, Properties target) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".properties");
				}
			});
			// listFiles returns null on an I/O error; turning that into IOException makes load
			// keep the old set.
			if (files == null) {
				throw new IOException("can not list " + file);
			}
			// Files are sorted by path and each later file overrides earlier keys, e.g.
			// b.properties beats a.properties on the same key.
			Arrays.sort(files);
			for (File each : files) {
				load(new FileInputStream(each), target);
			}
		} else if (file.isFile()) {
			load(new FileInputStream(file), target);
		} else {
			ApiLogger.warn("PropertiesConfigLoader " + file + " not found");
		}
	}

	private void load(InputStream in, Properties target) throws IOException {
		// The stream is closed in the finally block even when parsing fails.
		try {
			if (encoding == null) {
				target.load(in);
			} else {
				target.load(new InputStreamReader(in, encoding));
			}
		} finally {
			in.close();
		}
	}
}
