package com.weibo.api.util;

import com.weibo.api.annotations.BaseInfo;
import com.weibo.api.enumerations.Category;
import com.weibo.api.enumerations.ClazzPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * 接口文档（wiki）与示例客户端使用的辅助方法
 */
public class SpecUtil {

	/**
	 * 扫描的资源类所在的包
	 */
	public static final String RESOURCE_PACKAGE = "com.weibo";

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * 去掉首尾的"/"，如 "/tools/" 得到 "tools"
	 */
	public static String trimSlash(String path) {
		int begin = 0;
		int end = path.length();
		while (begin < end && path.charAt(begin) == '/') {
			begin++;
		}
		while (end > begin && path.charAt(end - 1) == '/') {
			end--;
		}
		return path.substring(begin, end);
	}

	/**
	 * 类路径下的资源类（@Path）中带@Path与@BaseInfo的方法，值为类与方法的@Path拼成的路径
	 */
	public static Map<Method, String> loadApiMethodMap() {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
		Map<Method, String> apis = new HashMap<Method, String>();
		for (BeanDefinition bd : scanner.findCandidateComponents(RESOURCE_PACKAGE)) {
			Class<?> clazz;
			try {
				clazz = Class.forName(bd.getBeanClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			Path root = clazz.getAnnotation(Path.class);
			for (Method m : clazz.getMethods()) {
				Path path = m.getAnnotation(Path.class);
				if (path != null && m.isAnnotationPresent(BaseInfo.class)) {
					apis.put(m, JerseyUtils.joinPath(root.value(), path.value()));
				}
			}
		}
		return apis;
	}

	/**
	 * 按@BaseInfo的clazz、cate两级归类
	 */
	public static Map<ClazzPackage, Map<Category, List<Method>>> getLeveledMap(Map<Method, String> apiMap) {
		Map<ClazzPackage, Map<Category, List<Method>>> leveled = new HashMap<ClazzPackage, Map<Category, List<Method>>>();
		for (Method m : apiMap.keySet()) {
			BaseInfo info = m.getAnnotation(BaseInfo.class);
			Map<Category, List<Method>> cates = leveled.get(info.clazz());
			if (cates == null) {
				cates = new HashMap<Category, List<Method>>();
				leveled.put(info.clazz(), cates);
			}
			List<Method> methods = cates.get(info.cate());
			if (methods == null) {
				methods = new ArrayList<Method>();
				cates.put(info.cate(), methods);
			}
			methods.add(m);
		}
		return leveled;
	}

	public static <T> List<T> getListFromCollection(Collection<T> c) {
		return new ArrayList<T>(c);
	}

	/**
	 * 类路径下文本文件（UTF-8）的内容，没有该文件时抛IllegalArgumentException
	 */
	public static String loadTextFromFile(String path) {
		InputStream in = SpecUtil.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("no such file in the classpath: " + path);
		}
		return readStreamAsString(in);
	}

	/**
	 * 读出流的全部内容（UTF-8）并关闭流
	 */
	public static String readStreamAsString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除文件或目录（连同其中的全部内容）
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static String prettyPrintJson(String json) throws IOException {
		return mapper.defaultPrettyPrintingWriter().writeValueAsString(mapper.readTree(json));
	}

	public static String prettyPrintXml(String xml) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
		return out.toString();
	}
}
