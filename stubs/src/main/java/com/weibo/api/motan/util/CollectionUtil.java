// Stand-in for the RPC framework's CollectionUtil: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import java.util.Collection;

public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
