// Stand-in for the RPC framework's Request: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * One call of a service method: which method (name and parameter types) with which arguments.
 */
public class Request {

	private final String interfaceName;
	private final String methodName;
	private final Class<?>[] parameterTypes;
	private final Object[] arguments;

	public Request(String interfaceName, String methodName, Class<?>[] parameterTypes, Object[] arguments) {
		this.interfaceName = interfaceName;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return interfaceName + "." + methodName;
	}
}
