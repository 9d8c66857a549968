// Stand-in for the RPC framework's AbstractReferer: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.exception.MotanServiceException;

/**
 * A referer that is set up once (doInit) and then hands each call to doCall.
 */
public abstract class AbstractReferer<T> implements Referer<T> {

	protected Class<T> clz;
	protected URL url;
	private volatile boolean initialized = false;

	public AbstractReferer(Class<T> clz, URL url) {
		this.clz = clz;
		this.url = url;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public synchronized void init() {
		if (initialized) {
			return;
		}
		if (!doInit()) {
			throw new MotanFrameworkException(getClass().getSimpleName() + " init failed: " + url.toFullStr());
		}
		initialized = true;
	}

	@Override
	public Response call(Request request) {
		if (!initialized) {
			throw new MotanServiceException(getClass().getSimpleName() + " is not initialized: " + url.toFullStr());
		}
		return doCall(request);
	}

	protected abstract boolean doInit();

	protected abstract Response doCall(Request request);
}
