// Stand-in for the RPC framework's FailbackRegistry: a small working replacement written from the project's callers.
package com.weibo.api.motan.registry.support;

import com.weibo.api.motan.registry.NotifyListener;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.util.LoggerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A registry that keeps going when its naming service fails: a register, unregister, subscribe or
 * unsubscribe that throws is logged and tried again every few seconds until it succeeds (or the
 * opposite call cancels it), and a lookup that throws gives the last URLs found for the same
 * subscription. Subclasses do the real work in the concrete* methods.
 */
public abstract class FailbackRegistry implements Registry {

	/**
	 * The retry period is fixed at 5 s here. Motan's FailbackRegistry instead reads it from the
	 * registry URL's registryRetryPeriod parameter, which defaults to 30 s.
	 */
	private static final long RETRY_PERIOD_MS = 5000;

	private static final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RegistryFailback");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final URL registryUrl;

	private final Set<URL> failedRegistered = Collections.newSetFromMap(new ConcurrentHashMap<URL, Boolean>());
	private final Set<URL> failedUnregistered = Collections.newSetFromMap(new ConcurrentHashMap<URL, Boolean>());
	private final ConcurrentMap<URL, Set<NotifyListener>> failedSubscribed = new ConcurrentHashMap<URL, Set<NotifyListener>>();
	private final ConcurrentMap<URL, Set<NotifyListener>> failedUnsubscribed = new ConcurrentHashMap<URL, Set<NotifyListener>>();
	/** the last lookup that succeeded, per subscription URL */
	private final ConcurrentMap<URL, List<URL>> discovered = new ConcurrentHashMap<URL, List<URL>>();

	public FailbackRegistry(URL url) {
		this.registryUrl = url;
		retryExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					retry();
				} catch (Throwable e) {
					LoggerUtil.warn("FailbackRegistry retry error: " + registryUrl.getUri(), e);
				}
			}
		}, RETRY_PERIOD_MS, RETRY_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	@Override
	public void register(URL url) {
		failedRegistered.remove(url);
		failedUnregistered.remove(url);
		try {
			concreteRegister(url);
		} catch (Exception e) {
			LoggerUtil.warn("FailbackRegistry register failed, retried later: " + url.toFullStr(), e);
			failedRegistered.add(url);
		}
	}

	@Override
	public void unregister(URL url) {
		failedRegistered.remove(url);
		failedUnregistered.remove(url);
		try {
			concreteUnregister(url);
		} catch (Exception e) {
			LoggerUtil.warn("FailbackRegistry unregister failed, retried later: " + url.toFullStr(), e);
			failedUnregistered.add(url);
		}
	}

	@Override
	public void subscribe(URL url, NotifyListener listener) {
		remove(failedSubscribed, url, listener);
		remove(failedUnsubscribed, url, listener);
		try {
			concreteSubscribe(url, listener);
		} catch (Exception e) {
			LoggerUtil.warn("FailbackRegistry subscribe failed, retried later: " + url.toFullStr(), e);
			add(failedSubscribed, url, listener);
			List<URL> urls = discovered.get(url);
			if (urls != null && !urls.isEmpty()) {
				notify(url, listener, urls);
			}
		}
	}

	@Override
	public void unsubscribe(URL url, NotifyListener listener) {
		remove(failedSubscribed, url, listener);
		remove(failedUnsubscribed, url, listener);
		try {
			concreteUnsubscribe(url, listener);
		} catch (Exception e) {
			LoggerUtil.warn("FailbackRegistry unsubscribe failed, retried later: " + url.toFullStr(), e);
			add(failedUnsubscribed, url, listener);
		}
	}

	@Override
	public List<URL> discover(URL url) {
		try {
			List<URL> urls = concreteDiscover(url);
			if (urls != null) {
				discovered.put(url, urls);
			}
			return urls;
		} catch (Exception e) {
			LoggerUtil.warn("FailbackRegistry discover failed, the last URLs found are used: " + url.toFullStr(), e);
			List<URL> urls = discovered.get(url);
			return urls != null ? urls : Collections.<URL> emptyList();
		}
	}

	/**
	 * Tells listener the URLs now serving the subscription url.
	 */
	protected void notify(URL url, NotifyListener listener, List<URL> urls) {
		if (listener == null || urls == null) {
			return;
		}
		discovered.put(url, urls);
		listener.notify(registryUrl, urls);
	}

	private void retry() {
		for (URL url : failedRegistered) {
			try {
				concreteRegister(url);
				failedRegistered.remove(url);
			} catch (Exception e) {
				LoggerUtil.warn("FailbackRegistry retry register failed: " + url.toFullStr() + ": " + e);
			}
		}
		for (URL url : failedUnregistered) {
			try {
				concreteUnregister(url);
				failedUnregistered.remove(url);
			} catch (Exception e) {
				LoggerUtil.warn("FailbackRegistry retry unregister failed: " + url.toFullStr() + ": " + e);
			}
		}
		for (Map.Entry<URL, Set<NotifyListener>> entry : failedSubscribed.entrySet()) {
			for (NotifyListener listener : entry.getValue()) {
				try {
					concreteSubscribe(entry.getKey(), listener);
					remove(failedSubscribed, entry.getKey(), listener);
				} catch (Exception e) {
					LoggerUtil.warn("FailbackRegistry retry subscribe failed: " + entry.getKey().toFullStr() + ": " + e);
				}
			}
		}
		for (Map.Entry<URL, Set<NotifyListener>> entry : failedUnsubscribed.entrySet()) {
			for (NotifyListener listener : entry.getValue()) {
				try {
					concreteUnsubscribe(entry.getKey(), listener);
					remove(failedUnsubscribed, entry.getKey(), listener);
				} catch (Exception e) {
					LoggerUtil.warn("FailbackRegistry retry unsubscribe failed: " + entry.getKey().toFullStr() + ": " + e);
				}
			}
		}
	}

	private static void add(ConcurrentMap<URL, Set<NotifyListener>> map, URL url, NotifyListener listener) {
		Set<NotifyListener> listeners = map.get(url);
		if (listeners == null) {
			map.putIfAbsent(url, Collections.newSetFromMap(new ConcurrentHashMap<NotifyListener, Boolean>()));
			listeners = map.get(url);
		}
		listeners.add(listener);
	}

	private static void remove(ConcurrentMap<URL, Set<NotifyListener>> map, URL url, NotifyListener listener) {
		Set<NotifyListener> listeners = map.get(url);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	protected abstract void concreteRegister(URL url);

	protected abstract void concreteUnregister(URL url);

	protected abstract void concreteSubscribe(URL url, NotifyListener listener);

	protected abstract void concreteUnsubscribe(URL url, NotifyListener listener);

	protected abstract List<URL> concreteDiscover(URL url);
}
