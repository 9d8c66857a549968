/*
 * Reads the full byte content for a ".cslp" key from the database. The key's suffix is checked,
 * getSqlKey turns the key into a numeric mid, and every slice that contentSliceDao.getSlices
 * returns for that mid is appended in the order returned. getMulti runs get for each key and keeps
 * only the non-null results.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.ContentSliceDao;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 长文本的db存储(只读)，放在长文本缓存(key为 mid + ".cslp")之下：按mid从content_slice读出切片，
 * 按num从1起依次拼接，得到的字节就是ContentSliceStorageServiceImpl存入缓存的那份编码后的长文本。
 * 没有第1片的mid返回null；写、删由父类做空操作。
 */
public class ContentSliceDBStorage extends AbstractDbStorageAble<byte[]> {

	private static final String KEY_SUFFIX = ".cslp";

	private ContentSliceDao contentSliceDao;

	@Override
	public byte[] get(String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load content slices from db, key=").append(key));
		}
		// A key without the suffix throws instead of returning null, and inside getMulti that
		// exception aborts the whole batch. A null key fails here with NullPointerException.
		if (!key.endsWith(KEY_SUFFIX)) {
			throw new IllegalArgumentException("Error: unsupport type for get content slices, key=" + key);
		}
		// Text that does not parse as a long becomes 0 and is rejected by the next check, and so
		// are negative ids.
		long mid = Util.convertLong(getSqlKey(key), 0L);
		if (mid < 1) {
			ApiLogger.warn(new StringBuilder(64).append("Warn: content slice sql key is invalid:").append(key));
			return null;
		}
		// 片数不在读出的列里：逐片读，读到第一个不存在的片为止
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] slice : contentSliceDao.getSlices(mid)) {
			content.write(slice, 0, slice.length);
		}
		// No slices at all, or slices that are all empty, give null rather than an empty array.
		return content.size() == 0 ? null : content.toByteArray();
	}

	/**
	 * 返回的map里只有读到的key。
	 */
	@Override
	public Map<String, byte[]> getMulti(String[] keys) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load content slices from db, keys=").append(Arrays.asList(keys)));
		}
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		for (String key : keys) {
			byte[] value = get(key);
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}

	public void setContentSliceDao(ContentSliceDao contentSliceDao) {
		this.contentSliceDao = contentSliceDao;
	}
}
