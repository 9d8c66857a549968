/*
 * Loads common comment vector items from the database through VectorDBHelper. get serves single
 * keys ending in ".vccd". getMulti serves batches whose first key ends in ".vcc", queries each
 * positive id in turn, and keys each result by that id plus the first key's suffix. Both pass
 * Constants.MAX_RETURN_COUNT as the count and log database errors instead of throwing them.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *	对外的公共评论存储
 */
public class CommonCmtVectorDBStorage extends
		AbstractDbStorageAble<DoubleLongitudeVectorItem> {
	/**
	 * Injected through setVectorDBHelper; both get and getMulti dereference it.
	 */
	private VectorDBHelper vectorDBHelper;


	@Override
	public DoubleLongitudeVectorItem get(final String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load common_cmt vector frm db, key=").append(key));
		}

		final String sqlKey = getSqlKey(key);
		// A default of 0 makes an unparsable sql key fall under the check below, so "abc" becomes
		// 0, is logged as blank and returns null.
		long sqlKeyLong = Util.convertLong(sqlKey, 0);
		if(sqlKeyLong < 1) {
			ApiLogger.warn(new StringBuilder(32).append("Warn: common_cmt vector sql key is blank:").append(key));
			return null;
		}
	
		int count = Constants.MAX_RETURN_COUNT;
		try{
			// The IllegalArgumentException for an unsupported suffix is not caught by either catch
			// clause, so it reaches the caller.
			if (key.endsWith(".vccd")) {
				return vectorDBHelper.getCommonCmtVectorItem(sqlKeyLong, count );
			} else {
				throw new IllegalArgumentException("Error: unsupport type for get common_cmt vector, key=" + key);
			}
		}catch(NumberFormatException e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load common_cmt vector, key=").append(key), e);
		}catch(InvalidDBAccessException e){
			ApiLogger.error(new StringBuilder(64).append("Error: when load common_cmt vector, key=").append(key), e);
		}

		return null;
	}

	@Override
	public Map<String, DoubleLongitudeVectorItem> getMulti(final String[] keys) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load common_cmt vector frm db, keys=").append(Arrays.asList(keys)));
		}

		try {
			// An empty keys array fails at keys[0]; the generic catch below logs that and returns
			// null.
			final String[] sqlKeys = this.getSqlKeys(keys);
			final String keySuffix = getKeySuffix(keys[0]);

			int count = Constants.MAX_RETURN_COUNT;
			// Only the first key's suffix is checked, so every key in the batch is treated as the
			// same type.
			if (keys[0].endsWith(".vcc")) {
				Map<String, DoubleLongitudeVectorItem> results = new HashMap<String, DoubleLongitudeVectorItem>();
				for (final String uidStr : sqlKeys) {
					long uid = Util.convertLong(uidStr, 0);
					// Ids that are not positive are skipped silently, and so are null items, so
					// the map can hold fewer entries than keys.
					if (uid > 0) {
						DoubleLongitudeVectorItem vi = vectorDBHelper.getCommonCmtVectorItem(uid, count);
						if (vi != null)
							results.put(uid+keySuffix, vi);
					}
				}
				return results;
			} else {
				throw new IllegalArgumentException("Error: unsupport type for get attitude vectorItem, keys=" + Arrays.asList(keys));
			}
		} catch (InvalidDBAccessException e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load attitude vector, keys=").append(Arrays.asList(keys)), e);
		} catch (Exception e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load attitude vector, keys=").append(Arrays.asList(keys)), e);
		}

		return null;
	}


	public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
		this.vectorDBHelper = vectorDBHelper;
	}


}
