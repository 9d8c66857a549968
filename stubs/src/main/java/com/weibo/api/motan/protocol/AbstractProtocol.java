// Stand-in for the RPC framework's AbstractProtocol: a small working replacement written from the project's callers.
package com.weibo.api.motan.protocol;

import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.Provider;
import com.weibo.api.motan.rpc.Referer;
import com.weibo.api.motan.rpc.URL;

/**
 * A protocol made of its two factories: createExporter and createReferer. The referers it gives
 * out are initialized.
 */
public abstract class AbstractProtocol implements Protocol {

	@Override
	public <T> Exporter<T> export(Provider<T> provider, URL url) {
		if (provider == null || url == null) {
			throw new MotanFrameworkException(getClass().getSimpleName() + " export: provider or url is null");
		}
		return createExporter(provider, url);
	}

	@Override
	public <T> Referer<T> refer(Class<T> clz, URL url, URL serviceUrl) {
		if (clz == null || url == null) {
			throw new MotanFrameworkException(getClass().getSimpleName() + " refer: interface or url is null");
		}
		Referer<T> referer = createReferer(clz, url, serviceUrl);
		referer.init();
		return referer;
	}

	protected abstract <T> Exporter<T> createExporter(Provider<T> provider, URL url);

	protected abstract <T> Referer<T> createReferer(Class<T> clz, URL url, URL serviceUrl);
}
