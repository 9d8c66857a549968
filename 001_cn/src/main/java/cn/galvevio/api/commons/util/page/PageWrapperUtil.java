package cn.galvevio.api.commons.util.page;

import cn.galvevio.api.commons.util.PageWrapper;

import java.util.Arrays;

/**
 * 分页工具
 */
public class PageWrapperUtil {

	/**
	 * 第 page 页（从 1 开始）的起始偏移，page 小于 1 按第 1 页算
	 */
	public static int getPageOffset(int page, int count) {
		if (page < 1 || count < 1) {
			return 0;
		}
		// Page 3 with count 20 starts at offset 40.
		return (page - 1) * count;
	}

	/**
	 * 对 id 列表分页，结果按 id 从大到小（新的在前）。
	 * 先取 ids 的前 size 个，只留 sinceId &lt; id &lt;= maxId 的（sinceId、maxId 不大于 0 时不限），
	 * 再从大到小取第 page 页的 count 个。
	 * @param ids id 列表，升序或降序均可；null 按空的算
	 * @return 本页的 id 及其个数
	 */
	public static PageWrapper<long[]> paginationAndReverse(long[] ids, int size, long sinceId, long maxId,
			int count, int page) {
		// A negative size reads nothing, and a size past the array is cut to its length.
		int n = ids == null ? 0 : Math.max(0, Math.min(size, ids.length));
		long[] matched = new long[n];
		int m = 0;
		for (int i = 0; i < n; i++) {
			long id = ids[i];
			if ((sinceId <= 0 || id > sinceId) && (maxId <= 0 || id <= maxId)) {
				matched[m++] = id;
			}
		}
		// Only the m matched ids are sorted, so the input order does not matter.
		Arrays.sort(matched, 0, m);

		int offset = getPageOffset(page, count);
		// An offset at or past the matched ids gives an empty page, not an error.
		int pageSize = count < 1 || offset >= m ? 0 : Math.min(count, m - offset);
		long[] result = new long[pageSize];
		// matched 升序，从尾部往前取
		for (int i = 0; i < pageSize; i++) {
			// For matched [1, 3, 5, 7, 9], count 2 and page 2: offset 2, result [5, 3].
			result[i] = matched[m - 1 - offset - i];
		}
		return new PageWrapper<long[]>(result, pageSize);
	}
}
