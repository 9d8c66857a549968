/*
 * For a key ending in ".mc2uc", builds a table of comment id and author uid pairs. It reads the
 * tail comment ids through VectorDBHelper, then resolves all their authors in one batch through
 * CommentShardDao. Any other key suffix is rejected with UnsupportedOperationException. Both
 * collaborators are injected by setters and must be set before get is called.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentUidDBStorage extends StorageAble<long[][]> {
	private CommentShardDao commentShardDao;
	private VectorDBHelper vectorDBHelper;

	public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
		this.vectorDBHelper = vectorDBHelper;
	}

	public void setCommentShardDao(CommentShardDao commentShardDao) {
		this.commentShardDao = commentShardDao;
	}

	@Override
	public long[][] get(String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load CommentUidDBStorage from db, key=").append(key));
		}

		// A sql key of "0" is logged as a warning and returns null before either collaborator is
		// touched.
		String sqlKey = getSqlKey(key);
		if ("0".equals(sqlKey)) {
			ApiLogger.warn(new StringBuilder(64).append("Warn: CommentUidDBStorage sql key is zero:").append(key));
			return null;
		}

		if (key.endsWith(".mc2uc")) {
			long start = System.currentTimeMillis();
			// The sql key is converted with Util.convertLong and passed as the first argument; the
			// ids come back as Longs.
			List<Long> ids = vectorDBHelper.getTailStatusCommentIds(Util.convertLong(sqlKey), 0l, 0l, 0, Constants.MAX_SPEC_VECTOR_SIZE, false);
			// The ids are turned into strings because getUidsByCommentIds takes a String array.
			String[] ids_str = new String[ids.size()];
			for (int i = 0; i < ids.size(); ++i) {
				ids_str[i] = String.valueOf(ids.get(i));
			}
			Map<String, Long> ucmaps = commentShardDao.getUidsByCommentIds(ids_str);
			// The measured time covers both the vector read and the shard lookup.
			ApiLogger.debug("---------time from db CommentUidDBStorage=" + (System.currentTimeMillis() - start));
			if (ucmaps.size() > 0) {
				// Each row is {commentId, uid}, so the map entry "123" -> 45 becomes {123, 45}.
				// Row order follows the map's iteration order, not the order of the ids. An empty
				// map returns null rather than a zero-length array.
				long[][] ucarray = new long[ucmaps.size()][];
				Set<Map.Entry<String, Long>> set = ucmaps.entrySet();
				int i = 0;
				for (Map.Entry<String, Long> entry : set) {
					long[] elem = new long[2];
					elem[0] = Util.convertLong(entry.getKey());
					elem[1] = entry.getValue();
					ucarray[i] = elem;
					++i;
				}
				return ucarray;
			} else
				return null;
		} else {
			throw new UnsupportedOperationException(new StringBuilder(16).append("unsupport key type, key=").append(key).toString());
		}
	}

	@Override
	public CasValue<long[][]> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, long[][]> getMulti(String[] keys) {
		return null;
	}

	@Override
	public boolean set(String key, long[][] value) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<long[][]> value) {
		return false;
	}

	@Override
	public boolean set(String key, long[][] value, Date expdate) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<long[][]> value, Date expdate) {
		return false;
	}

	@Override
	public boolean delete(String key) {
		return false;
	}

}
