/*
 * Checks Spring XML bean files against a set of properties and writes their merged bean
 * definitions into one output document through SpringBeanDefinationWriter. main loads the
 * properties and builds the checker. start opens the output document and walks the given file or
 * directory; end closes the document. Each file gets three passes in a fixed order: resolve
 * placeholders in every bean definition, check that each depends-on target exists, then write the
 * merged definitions. With throwException true, the first failure stops the run; otherwise
 * failures are only printed.
 */
package com.weibo.platform.commons.spring.util;

import com.weibo.platform.commons.conf.ConfigLoader;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;
import com.weibo.platform.commons.conf.PropertiesConfigLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionVisitor;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.util.StringValueResolver;

/**
 * spring配置占位符检查器
 */
public class SpringConfigPlaceholderChecker {

	public static final String DEFAULT_PLACEHOLDER_PREFIX = "${";
	public static final String DEFAULT_PLACEHOLDER_SUFFIX = "}";
	public static final String DEFAULT_VALUE_SEPARATOR = ":";

	private String placeholderPrefix = DEFAULT_PLACEHOLDER_PREFIX;
	private String placeholderSuffix = DEFAULT_PLACEHOLDER_SUFFIX;

	private String valueSeparator = DEFAULT_VALUE_SEPARATOR;

	/**
	 * Kept false, so PropertyPlaceholderHelper throws for any placeholder that has no property and
	 * no default after the separator, and checkPlaceHolder reports that bean.
	 */
	private boolean ignoreUnresolvablePlaceholders = false;

	private String nullValue;
	private SpringBeanDefinationWriter bdWriter;
	private File checkConfFile;
	private Properties props;

	// 是否抛出异常,false则只把异常打印到控制台上
	private boolean throwException = true;

	/**
	 * Private, so only main creates instances, supplying the output path, the file or directory to
	 * check and the loaded properties.
	 */
	private SpringConfigPlaceholderChecker(String fullConfigPath,
			File checkConfFile, Properties props) {
		this.bdWriter = new SpringBeanDefinationWriter(fullConfigPath);
		this.checkConfFile = checkConfFile;
		this.props = props;
	}

	/**
	 * The document must be opened before any file is checked because writeFullConfig writes into
	 * it; end must be called afterwards to close it.
	 */
	public void start() {
		bdWriter.startDocument();
		checkConfs(checkConfFile, props);
	}

	public void end() {
		bdWriter.endDocument();
	}

	private void checkConfs(File file, Properties props) {
		System.out.println("check-file:" + file.getAbsolutePath());
		if (!file.isDirectory()) {
			checkFileConf(file, props);
		} else {
			// Only entries whose names end in .xml are visited, so a subdirectory is descended
			// into only when its own name ends in .xml.
			File[] files = file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {

					return name.endsWith(".xml");
				}
			});

			for (File subfile : files) {
				checkConfs(subfile, props);
			}
		}
	}

	private void checkFileConf(File file, Properties props) {

		// Each file gets its own bean factory, so parents and depends-on targets are looked up
		// only inside that file.
		Resource resource = new FileSystemResource(file);
		XmlBeanFactory bf = new XmlBeanFactory(resource);
		// Order matters: visiting rewrites the definitions with resolved values, so the merged
		// definitions written last carry those values.
		checkPlaceHolder(bf);
		checkDepends(bf);
		writeFullConfig(bf);
	}

	private void checkPlaceHolder(XmlBeanFactory bf) {
		StringValueResolver valueResolver = new PlaceholderResolvingStringValueResolver(
				props);

		// 用BeanDefinitionVisitor解析每个bean定义中的占位符
		BeanDefinitionVisitor visitor = new BeanDefinitionVisitor(valueResolver);
		String[] beanNames = bf.getBeanDefinitionNames();

		// Sorting makes errors appear in bean-name order; when throwException is set, the failing
		// bean that sorts first is the one thrown.
		Arrays.sort(beanNames);

		for (String curName : beanNames) {
			
			BeanDefinition bd = bf.getBeanDefinition(curName);

			try {
				visitor.visitBeanDefinition(bd);
			} catch (Exception ex) {
				if (throwException) {
					throw new RuntimeException(ex);
				}

				System.out.println("ERROR " + curName + " " + ex.getMessage());
			}
		}
	}

	private void writeFullConfig(XmlBeanFactory bf) {
		String[] beanNames = bf.getBeanDefinitionNames();

		for (String name : beanNames) {
			BeanDefinition bd = bf.getMergedBeanDefinition(name);

			bdWriter.writeBeanDefination(bf, bd);
		}
	}

	private void checkDepends(XmlBeanFactory bf) {
		String[] beanNames = bf.getBeanDefinitionNames();

		for (String name : beanNames) {
			// The merged definition also includes depends-on entries inherited from a parent bean.
			BeanDefinition bd = bf.getMergedBeanDefinition(name);
			String[] dps = bd.getDependsOn();

			if (dps == null) {
				continue;
			}

			for (String dp : dps) {

				// A target that is defined only in another checked file still counts as missing
				// here.
				if (!bf.containsBeanDefinition(dp)) {
					String msg = "ERROR " + bd.getResourceDescription()
							+ " depends " + dp + " MISS";
					if (throwException) {
						throw new RuntimeException(msg);
					}

					System.out.println(msg);
				}
			}
		}
	}

	private class PlaceholderResolvingStringValueResolver implements
			StringValueResolver {

		private final PropertyPlaceholderHelper helper;

		private final PropertyPlaceholderHelper.PlaceholderResolver resolver;

		public PlaceholderResolvingStringValueResolver(Properties props) {
			this.helper = new PropertyPlaceholderHelper(placeholderPrefix,
					placeholderSuffix, valueSeparator,
					ignoreUnresolvablePlaceholders);
			this.resolver = new PropertyPlaceholderConfigurerResolver(props);
		}

		@Override
		public String resolveStringValue(String strVal) throws BeansException {
			String value = this.helper.replacePlaceholders(strVal,
					this.resolver);
			return (value.equals(nullValue) ? null : value);
		}
	}

	private class PropertyPlaceholderConfigurerResolver implements
			PropertyPlaceholderHelper.PlaceholderResolver {

		private final Properties props;

		private PropertyPlaceholderConfigurerResolver(Properties props) {
			this.props = props;
		}

		@Override
		public String resolvePlaceholder(String placeholderName) {
			return props.getProperty(placeholderName);
		}
	}

	public static void main(String[] args) {
		// args[0] is the file or directory to check and is required; args[1] is an optional
		// properties path and args[2] an optional output path.
		String xmlPath = args[0];
		File resourceFile = new File(xmlPath);

		String confPath = args.length > 1 ? args[1] : null;

		String fullConfigPath = args.length > 2 ? args[2]
				: "fullspringconfig.xml";

		if (confPath != null) {
			System.out.println("use confs path:" + confPath);
		}

		// Without a properties path, the loader from ConfigLoaderFactory supplies the values.
		ConfigLoader loader = confPath == null ? ConfigLoaderFactory
				.getConfigLoader() : new PropertiesConfigLoader(confPath, null);

		loader.load();

		Properties props = loader.getProperties();

		SpringConfigPlaceholderChecker checker = new SpringConfigPlaceholderChecker(
				fullConfigPath, resourceFile, props);

		checker.start();

		checker.end();
	}
}
