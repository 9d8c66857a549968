// Stand-in for the RPC framework's extension scope: a small working replacement written from the project's callers.
package com.weibo.api.motan.core.extension;

/**
 * How ExtensionLoader hands out instances of an extension.
 */
public enum Scope {
	/** one shared instance per extension name */
	SINGLETON,
	/** a new instance on every getExtension */
	PROTOTYPE
}
