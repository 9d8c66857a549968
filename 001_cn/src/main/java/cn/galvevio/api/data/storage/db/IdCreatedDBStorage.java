/*
 * Date storage whose every operation is a no-op. Reads return null, or an empty map for batches,
 * writes and deletes report true, and getCas returns null, so callers never get a stored creation
 * date from it.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class IdCreatedDBStorage extends StorageAble<Date>{

	@Override
	public Date get(String key) {
		return null;
	}

	@Override
	public Map<String, Date> getMulti(String[] keys) {
		return Collections.emptyMap();
	}

	@Override
	public boolean set(String key, Date value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key, Date value) {		
		return true;
	}

	@Override
	public boolean delete(String key) {		
		return true;
	}

	@Override
	public CasValue<Date> getCas(String key) {		
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<Date> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<Date> value, Date expdate) {
		return true;
	}

}
