/*
 * Stands in for IdsDirectMappingService with fixed arithmetic: status ids are multiplied by 100
 * and comment ids by 1000, for single ids and batches alike. The overriding conversions ignore the
 * isOldToNew flag, so both directions give the same result. Max and since conversions, the
 * "Anyway" lookups, the accessors and the Object methods delegate to the superclass unchanged, so
 * only plain id and batch conversion are faked.
 */
package cn.galvevio.api.idsmapping;

import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;
import cn.galvevio.api.data.service.impl2.IdsMappingService;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdsDirectMappingServiceMock extends IdsDirectMappingService {

	@Override
	public long convertStatusId(long id, boolean isOldToNew) {
		// The direction flag plays no part, so for example 7 becomes 700 whether converting old to
		// new or new to old.
		return id * 100;
	}

	@Override
	public Map<Long, Long> convertStatusIds(List<Long> ids, boolean isOldToNew) {
		// Each input id becomes a key mapped to its scaled value; duplicate ids collapse into one
		// entry, and an empty list gives an empty map.
		Map<Long, Long> map = new HashMap<Long, Long>();
		for ( Long id : ids) {
			// A null element throws NullPointerException when it is unboxed for the
			// multiplication.
			map.put(id, id * 100);
		}
		return map;
	}

	@Override
	public Map<Long, Long> convertStatusIds(long[] ids, boolean isOldToNew) {
		Map<Long, Long> map = new HashMap<Long, Long>();
		// Each primitive is boxed to Long by the loop, so the result matches the list overload for
		// the same ids.
		for ( Long id : ids) {
			map.put(id, id * 100);
		}
		return map;
	}

	@Override
	public long convertCommentId(long id, boolean isOldToNew) {
		// Comment ids scale by 1000 rather than 100, so for example 7 becomes 7000, which keeps
		// faked comment ids apart from faked status ids.
		return id * 1000;
	}

	@Override
	public Map<Long, Long> convertCommentIds(List<Long> ids, boolean isOldToNew) {
		Map<Long, Long> map = new HashMap<Long, Long>();
		for (Long id : ids) {
			map.put(id, id * 1000);
		}
		return map;
	}

	@Override
	public long convertStatusMaxId(long maxId, boolean isOldToNew) {
		// Range-style max and since conversions keep the superclass behaviour instead of the
		// multiplication used for plain ids.
		return super.convertStatusMaxId(maxId, isOldToNew);
	}

	@Override
	public long convertStatusSinceId(long sinceId, boolean isOldToNew) {
		return super.convertStatusSinceId(sinceId, isOldToNew);
	}

	@Override
	public long convertCommentMaxId(long maxId, boolean isOldToNew) {
		return super.convertCommentMaxId(maxId, isOldToNew);
	}

	@Override
	public long convertCommentSinceId(long sinceId, boolean isOldToNew) {
		return super.convertCommentSinceId(sinceId, isOldToNew);
	}

	@Override
	public long getStatusApiIdAnyway(long uuid) {
		return super.getStatusApiIdAnyway(uuid);
	}

	@Override
	public long[] getStatusApiIdsAnyway(long[] uuids) {
		return super.getStatusApiIdsAnyway(uuids);
	}

	@Override
	public long getStatusUuidAnyway(long apiId) {
		return super.getStatusUuidAnyway(apiId);
	}

	@Override
	public List<Long> getStatusUuidsAnyway(List<Long> apiIds) {
		return super.getStatusUuidsAnyway(apiIds);
	}

	@Override
	public long[] getStatusUuidsAnyway(long[] apiIds) {
		return super.getStatusUuidsAnyway(apiIds);
	}

	@Override
	public long getCommentApiIdAnyway(long uuid) {
		return super.getCommentApiIdAnyway(uuid);
	}

	@Override
	public long getCommentUuidAnyway(long apiId) {
		return super.getCommentUuidAnyway(apiId);
	}

	@Override
	public IdsMappingService getIdsMappingService() {
		return super.getIdsMappingService();
	}

	@Override
	public void setIdsMappingService(IdsMappingService idsMappingService) {
		super.setIdsMappingService(idsMappingService);
	}

	@Override
	public void setStorageProxyFactory(StorageProxyFactory factory) {
		super.setStorageProxyFactory(factory);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * Only constructs an instance and discards it; nothing is converted or printed.
	 */
	public static void main(String[] args) {
		new IdsDirectMappingServiceMock();
	}
}
