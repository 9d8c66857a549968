/*
 * Decides, for each reflected method, whether to include it.
 */
package com.weibo.api.serialization;

import java.lang.reflect.Method;

public interface MethodFilter {

	public boolean includeMethod(Method method);
	
}
