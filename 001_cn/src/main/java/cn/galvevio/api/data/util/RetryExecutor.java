/*
 * A task whose retry attempt runs execute again unless a subclass overrides retry.
 */
package cn.galvevio.api.data.util;

public abstract class RetryExecutor<T> {

	public abstract T execute();

	public T retry() {
		return execute();
	}

}
