package com.weibo.api.profile;

import javax.ws.rs.Path;

import com.weibo.api.util.JerseyUtils;

/**
 * 资源方法的性能统计标签
 */
public class ResourceMethodInvokeProfile {

	/**
	 * 类与方法上@Path拼成的路径，如 @Path("/tools/") 与 @Path("switchers") 得到 "/tools/switchers"
	 */
	public static String catpath(Path root, Path path) {
		// Both annotations must be non-null; value() is read from each.
		return JerseyUtils.joinPath(root.value(), path.value());
	}
}
