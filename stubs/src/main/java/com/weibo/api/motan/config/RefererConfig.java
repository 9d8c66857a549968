// Stand-in for the RPC framework's RefererConfig: a small working replacement written from the project's callers.
package com.weibo.api.motan.config;

import com.weibo.api.motan.core.extension.ExtensionLoader;
import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.exception.MotanServiceException;
import com.weibo.api.motan.protocol.Protocol;
import com.weibo.api.motan.registry.NotifyListener;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.registry.RegistryFactory;
import com.weibo.api.motan.rpc.Referer;
import com.weibo.api.motan.rpc.Request;
import com.weibo.api.motan.rpc.Response;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;
import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.api.motan.util.NetUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * The caller's side of a service: getRef gives an implementation of the interface whose calls go,
 * through the protocol plug-in named by the protocol (default "injvm"), to the service nodes
 * named by directUrl (host:port, several separated by ',') or found in the registry (kept up to
 * date). The injvm protocol needs neither: it calls the service exported in this JVM.
 * <p>
 * A call goes to the next available node in turn; when it fails it is tried on up to retries other
 * nodes. An exception the service method threw is rethrown as it is; no node available, or all
 * tried failing, is a MotanServiceException. With throwException false a failed call returns
 * null (0, false) instead and is logged. With check true getRef fails when no node is available.
 */
public class RefererConfig<T> {

	private static final String DEFAULT_PROTOCOL = "injvm";

	private Class<T> interfaceClass;
	private String group;
	private String version;
	private String application;
	private String module;
	private String directUrl;
	private Integer requestTimeout;
	private int retries = 0;
	private boolean check = false;
	private boolean throwException = true;
	private ProtocolConfig protocol;
	private RegistryConfig registry;
	private ExtConfig extConfig;

	private T ref;

	public synchronized T getRef() {
		if (ref == null) {
			ref = createRef();
		}
		return ref;
	}

	private T createRef() {
		if (interfaceClass == null || !interfaceClass.isInterface()) {
			throw new MotanFrameworkException("RefererConfig: interface is not set or not an interface: " + interfaceClass);
		}
		String protocolName = protocol != null && StringUtils.isNotBlank(protocol.getName()) ? protocol.getName() : DEFAULT_PROTOCOL;
		Protocol plugin = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension(protocolName);
		Cluster<T> cluster = new Cluster<T>(interfaceClass, plugin, protocolName, buildParameters(), retries, throwException);

		if (DEFAULT_PROTOCOL.equals(protocolName)) {
			cluster.refresh(Collections.singletonList(new URL(protocolName, NetUtils.getLocalAddress().getHostAddress(), 0,
					interfaceClass.getName())));
		} else if (StringUtils.isNotBlank(directUrl)) {
			List<URL> urls = new ArrayList<URL>();
			for (String address : directUrl.split("[,;\\s]+")) {
				if (address.length() > 0) {
					urls.add(toUrl(protocolName, address));
				}
			}
			cluster.refresh(urls);
		} else if (registry != null) {
			URL registryUrl = registry.toUrl();
			Registry reg = ExtensionLoader.getExtensionLoader(RegistryFactory.class).getExtension(registryUrl.getProtocol())
					.getRegistry(registryUrl);
			Map<String, String> parameters = new HashMap<String, String>(cluster.parameters);
			parameters.put(URLParamType.nodeType.getName(), URLParamType.nodeType.getValue());
			reg.subscribe(new URL(protocolName, NetUtils.getLocalAddress().getHostAddress(), 0, interfaceClass.getName(), parameters),
					cluster);
		} else {
			throw new MotanFrameworkException("RefererConfig: neither directUrl nor registry is set for " + interfaceClass.getName()
					+ " over " + protocolName);
		}

		if (check && !cluster.isAvailable()) {
			throw new MotanServiceException("RefererConfig: no available " + protocolName + " service for " + interfaceClass.getName()
					+ (directUrl != null ? " at " + directUrl : ""));
		}
		LoggerUtil.info("RefererConfig: referer of " + interfaceClass.getName() + " over " + protocolName + " created");
		return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass }, cluster));
	}

	private static URL toUrl(String protocolName, String address) {
		int i = address.lastIndexOf(':');
		if (i <= 0) {
			throw new MotanFrameworkException("RefererConfig: directUrl must be host:port: " + address);
		}
		return new URL(protocolName, address.substring(0, i), Integer.parseInt(address.substring(i + 1)), "");
	}

	/**
	 * The referer's settings, as the URL parameters the plug-ins read.
	 */
	private Map<String, String> buildParameters() {
		Map<String, String> parameters = new HashMap<String, String>();
		put(parameters, URLParamType.application, application);
		put(parameters, URLParamType.module, module);
		put(parameters, URLParamType.group, group);
		put(parameters, URLParamType.version, version);
		Integer timeout = requestTimeout != null ? requestTimeout : protocol != null ? protocol.getRequestTimeout() : null;
		put(parameters, URLParamType.requestTimeout, timeout);
		put(parameters, URLParamType.retries, retries);
		put(parameters, URLParamType.throwException, throwException);
		if (extConfig != null) {
			extConfig.appendParameters(parameters);
		}
		return parameters;
	}

	private static void put(Map<String, String> parameters, URLParamType type, Object value) {
		if (value != null) {
			parameters.put(type.getName(), String.valueOf(value));
		}
	}

	public void setInterface(Class<T> interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}

	public void setProtocol(ProtocolConfig protocol) {
		this.protocol = protocol;
	}

	public void setRegistry(RegistryConfig registry) {
		this.registry = registry;
	}

	public void setExtConfig(ExtConfig extConfig) {
		this.extConfig = extConfig;
	}

	/**
	 * The referers of the service's nodes, and the calls made on the interface.
	 */
	private static class Cluster<T> implements InvocationHandler, NotifyListener {
		private final Class<T> interfaceClass;
		private final Protocol plugin;
		private final String protocolName;
		private final Map<String, String> parameters;
		private final int retries;
		private final boolean throwException;
		private final AtomicInteger next = new AtomicInteger();
		private volatile List<Referer<T>> referers = Collections.emptyList();

		Cluster(Class<T> interfaceClass, Protocol plugin, String protocolName, Map<String, String> parameters, int retries,
				boolean throwException) {
			this.interfaceClass = interfaceClass;
			this.plugin = plugin;
			this.protocolName = protocolName;
			this.parameters = parameters;
			this.retries = retries;
			this.throwException = throwException;
		}

		@Override
		public void notify(URL registryUrl, List<URL> urls) {
			if (urls == null || urls.isEmpty()) {
				// 注册中心暂时查不到节点时保留现有节点
				LoggerUtil.warn("RefererConfig: " + registryUrl.getUri() + " lists no node of " + interfaceClass.getName()
						+ ", the current nodes are kept");
				return;
			}
			refresh(urls);
		}

		/**
		 * One referer per service URL (its host and port, the referer's settings over the
		 * service's); the referers of URLs no longer listed are destroyed.
		 */
		synchronized void refresh(List<URL> serviceUrls) {
			Map<URL, Referer<T>> current = new HashMap<URL, Referer<T>>();
			for (Referer<T> referer : referers) {
				current.put(referer.getUrl(), referer);
			}
			List<Referer<T>> fresh = new ArrayList<Referer<T>>();
			for (URL serviceUrl : serviceUrls) {
				Map<String, String> merged = new HashMap<String, String>(serviceUrl.getParameters());
				merged.putAll(parameters);
				URL url = new URL(protocolName, serviceUrl.getHost(), serviceUrl.getPort(), interfaceClass.getName(), merged);
				Referer<T> referer = current.remove(url);
				if (referer == null) {
					try {
						referer = plugin.refer(interfaceClass, url, serviceUrl);
					} catch (RuntimeException e) {
						LoggerUtil.warn("RefererConfig: can't refer " + url.toFullStr(), e);
						continue;
					}
				}
				fresh.add(referer);
			}
			referers = fresh;
			for (Referer<T> gone : current.values()) {
				try {
					gone.destroy();
				} catch (RuntimeException e) {
					LoggerUtil.warn("RefererConfig: destroy " + gone.getUrl().toFullStr() + " failed", e);
				}
			}
		}

		boolean isAvailable() {
			for (Referer<T> referer : referers) {
				if (referer.isAvailable()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				if ("equals".equals(method.getName())) {
					return proxy == args[0];
				} else if ("hashCode".equals(method.getName())) {
					return System.identityHashCode(proxy);
				}
				return "referer of " + interfaceClass.getName() + " over " + protocolName;
			}
			Request request = new Request(interfaceClass.getName(), method.getName(), method.getParameterTypes(), args);
			try {
				Response response = call(request);
				if (response.getException() != null) {
					throw response.getException();
				}
				Object value = response.getValue();
				return value == null ? defaultValue(method.getReturnType()) : value;
			} catch (Throwable e) {
				if (throwException) {
					throw e;
				}
				LoggerUtil.warn("RefererConfig: call " + request + " failed, returns the default value", e);
				return defaultValue(method.getReturnType());
			}
		}

		private Response call(Request request) {
			List<Referer<T>> list = referers;
			int size = list.size();
			// Each call starts at the next node in turn and goes on to the following ones when a
			// call fails; Motan's own cluster instead picks the node by its loadbalance setting
			// (activeWeight by default) and retries by its haStrategy (failover by default).
			int start = size > 0 ? (next.getAndIncrement() & Integer.MAX_VALUE) % size : 0;
			int tries = retries + 1;
			RuntimeException last = null;
			for (int i = 0; i < size && tries > 0; i++) {
				Referer<T> referer = list.get((start + i) % size);
				if (!referer.isAvailable()) {
					continue;
				}
				tries--;
				try {
					return referer.call(request);
				} catch (RuntimeException e) {
					LoggerUtil.warn("RefererConfig: call " + request + " at " + referer.getUrl().getUri() + " failed: " + e);
					last = e;
				}
			}
			if (last instanceof MotanServiceException) {
				throw last;
			} else if (last != null) {
				throw new MotanServiceException("RefererConfig: call " + request + " failed: " + last, last);
			}
			throw new MotanServiceException("RefererConfig: no available " + protocolName + " service for " + request);
		}

		private static Object defaultValue(Class<?> type) {
			if (!type.isPrimitive() || type == void.class) {
				return null;
			} else if (type == boolean.class) {
				return Boolean.FALSE;
			} else if (type == char.class) {
				return Character.valueOf((char) 0);
			} else if (type == byte.class) {
				return Byte.valueOf((byte) 0);
			} else if (type == short.class) {
				return Short.valueOf((short) 0);
			} else if (type == int.class) {
				return Integer.valueOf(0);
			} else if (type == long.class) {
				return Long.valueOf(0L);
			} else if (type == float.class) {
				return Float.valueOf(0f);
			}
			return Double.valueOf(0d);
		}
	}
}
