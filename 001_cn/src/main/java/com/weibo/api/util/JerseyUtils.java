package com.weibo.api.util;

import javax.ws.rs.Path;

import com.sun.jersey.api.model.AbstractMethod;

/**
 * Jersey资源方法的辅助方法
 */
public class JerseyUtils {

	/**
	 * 资源类与方法上@Path拼成的路径，如 "/tools/switchers"
	 */
	public static String getApi(AbstractMethod am) {
		Path classPath = am.getResource().getResourceClass().getAnnotation(Path.class);
		Path methodPath = am.getAnnotation(Path.class);
		return joinPath(classPath == null ? null : classPath.value(), methodPath == null ? null : methodPath.value());
	}

	public static String joinPath(String classPath, String methodPath) {
		StringBuilder sb = new StringBuilder();
		for (String p : new String[] { classPath, methodPath }) {
			if (p == null) {
				continue;
			}
			for (String seg : p.split("/")) {
				if (seg.length() > 0) {
					sb.append('/').append(seg);
				}
			}
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}
}
