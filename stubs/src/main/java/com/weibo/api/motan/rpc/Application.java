// Stand-in for the RPC framework's Application: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * The application and module a caller belongs to, as statistics name them.
 */
public class Application {

	private final String application;
	private final String module;

	public Application(String application, String module) {
		this.application = application;
		this.module = module;
	}

	public String getApplication() {
		return application;
	}

	public String getModule() {
		return module;
	}
}
