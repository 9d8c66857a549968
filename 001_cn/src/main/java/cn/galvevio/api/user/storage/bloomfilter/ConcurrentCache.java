/*
 * The first caller for a key installs a FutureTask with putIfAbsent and runs it on its own thread;
 * callers that lose the race or arrive later block on that stored Future. Removals use the
 * two-argument remove. So only the Future that produced a null, a failure or a cancellation is
 * dropped, never a newer one that another thread put in.
 */
package cn.galvevio.api.user.storage.bloomfilter;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 按 key 缓存计算结果：同一个 key 只计算一次，并发请求同一个 key 时等待同一次计算。
 * 结果为 null（例如数据源里还没有数据）或计算抛出异常时不缓存，下次请求重新计算。
 */
public class ConcurrentCache<K, V> implements Computable<K, V> {

	private final ConcurrentMap<K, Future<V>> cache = new ConcurrentHashMap<K, Future<V>>();

	private final Computable<K, V> computable;

	public ConcurrentCache(Computable<K, V> computable) {
		this.computable = computable;
	}

	@Override
	public V compute(final K key) {
		while (true) {
			// Only a cancelled Future makes the loop repeat; every other path returns or throws.
			Future<V> future = cache.get(key);
			if (future == null) {
				FutureTask<V> task = new FutureTask<V>(new Callable<V>() {
					public V call() {
						return computable.compute(key);
					}
				});
				future = cache.putIfAbsent(key, task);
				if (future == null) {
					future = task;
					task.run();
				}
			}
			try {
				V value = future.get();
				if (value == null) {
					cache.remove(key, future);
				}
				return value;
			} catch (CancellationException e) {
				cache.remove(key, future);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException e) {
				cache.remove(key, future);
				// Unchecked causes and Errors propagate unchanged; checked ones are wrapped in
				// IllegalStateException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
