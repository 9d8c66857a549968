package cn.galvevio.api.commons.util;

/**
 * 一页的结果
 * @param <T> 本页数据的类型，如 long[]
 */
public class PageWrapper<T> {

	/**
	 * 本页的数据
	 */
	public T result;

	/**
	 * 本页的条数
	 */
	public int totalNumber;

	/**
	 * totalNumber is not checked against result.
	 */
	public PageWrapper(T result, int totalNumber) {
		this.result = result;
		this.totalNumber = totalNumber;
	}
}
