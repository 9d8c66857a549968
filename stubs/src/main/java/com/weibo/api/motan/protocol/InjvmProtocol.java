// Stand-in for the RPC framework's in-process (injvm) protocol: a small working replacement written from the project's callers.
package com.weibo.api.motan.protocol;

import com.weibo.api.motan.core.extension.SpiMeta;
import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.exception.MotanServiceException;
import com.weibo.api.motan.rpc.AbstractReferer;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.Provider;
import com.weibo.api.motan.rpc.Referer;
import com.weibo.api.motan.rpc.Request;
import com.weibo.api.motan.rpc.Response;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Services of this JVM: a provider exported under group/interface/version is what the referers of
 * the same key call, directly. A referer may be made before its service is exported; it is
 * available from then on.
 */
@SpiMeta(name = "injvm")
public class InjvmProtocol extends AbstractProtocol {

	private final ConcurrentMap<String, Exporter<?>> exporters = new ConcurrentHashMap<String, Exporter<?>>();

	@Override
	protected <T> Exporter<T> createExporter(Provider<T> provider, URL url) {
		String key = serviceKey(url);
		Exporter<T> exporter = new InjvmExporter<T>(key, provider);
		if (exporters.putIfAbsent(key, exporter) != null) {
			throw new MotanFrameworkException("InjvmProtocol: " + key + " is already exported");
		}
		return exporter;
	}

	@Override
	protected <T> Referer<T> createReferer(Class<T> clz, URL url, URL serviceUrl) {
		return new InjvmReferer<T>(clz, url);
	}

	private static String serviceKey(URL url) {
		return url.getParameter(URLParamType.group.getName(), URLParamType.group.getValue()) + "/" + url.getPath() + "/"
				+ url.getParameter(URLParamType.version.getName(), URLParamType.version.getValue());
	}

	private class InjvmExporter<T> implements Exporter<T> {
		private final String key;
		private final Provider<T> provider;

		InjvmExporter(String key, Provider<T> provider) {
			this.key = key;
			this.provider = provider;
		}

		@Override
		public Provider<T> getProvider() {
			return provider;
		}

		@Override
		public void unexport() {
			if (exporters.remove(key, this)) {
				provider.destroy();
			}
		}
	}

	private class InjvmReferer<T> extends AbstractReferer<T> {
		private final String key;

		InjvmReferer(Class<T> clz, URL url) {
			super(clz, url);
			this.key = serviceKey(url);
		}

		@Override
		protected boolean doInit() {
			// Init always succeeds in this stub, so a referer made before its service is exported
			// still works once the service is exported; Motan's injvm referer looks up the
			// exporter at init and fails to initialize when there is none.
			return true;
		}

		@Override
		protected Response doCall(Request request) {
			Exporter<?> exporter = exporters.get(key);
			if (exporter == null) {
				throw new MotanServiceException("InjvmProtocol: no service exported as " + key);
			}
			return exporter.getProvider().call(request);
		}

		@Override
		public boolean isAvailable() {
			return exporters.containsKey(key);
		}

		@Override
		public void destroy() {
		}
	}
}
