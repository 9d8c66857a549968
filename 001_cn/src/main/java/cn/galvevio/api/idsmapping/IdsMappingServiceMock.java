/*
 * Stands in for IdsDirectMappingService by returning the constant 100, whatever the input or
 * direction, from single status and comment id conversions, from status max and since and comment
 * since conversions, and from the four single-id "Anyway" lookups. Comment max id is the exception
 * and returns the input times 100. Batch conversions, accessors and Object methods delegate to the
 * superclass, so callers get real batch results but fixed single-id results.
 */
package cn.galvevio.api.idsmapping;

import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;
import cn.galvevio.api.data.service.impl2.IdsMappingService;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.List;
import java.util.Map;

public class IdsMappingServiceMock extends IdsDirectMappingService {

	@Override
	public long convertStatusId(long id, boolean isOldToNew) {
		// Every status id maps to 100, so different inputs become indistinguishable after
		// conversion.
		return 100;
	}

	@Override
	public Map<Long, Long> convertStatusIds(List<Long> ids, boolean isOldToNew) {
		// Batch status conversion keeps the superclass behaviour, unlike the single-id override
		// above.
		return super.convertStatusIds(ids, isOldToNew);
	}

	@Override
	public Map<Long, Long> convertStatusIds(long[] ids, boolean isOldToNew) {
		return super.convertStatusIds(ids, isOldToNew);
	}

	@Override
	public long convertCommentId(long id, boolean isOldToNew) {
		return 100;
	}

	@Override
	public Map<Long, Long> convertCommentIds(List<Long> ids, boolean isOldToNew) {
		return super.convertCommentIds(ids, isOldToNew);
	}

	@Override
	public long convertStatusMaxId(long maxId, boolean isOldToNew) {
		return 100;
	}

	@Override
	public long convertStatusSinceId(long sinceId, boolean isOldToNew) {
		return 100;
	}

	@Override
	public long convertCommentMaxId(long maxId, boolean isOldToNew) {
		// The only override that depends on its input: for example 5 becomes 500.
		return maxId * 100;
	}

	@Override
	public long convertCommentSinceId(long sinceId, boolean isOldToNew) {
		return 100;
	}

	@Override
	public long getStatusApiIdAnyway(long uuid) {
		// Like the conversions, these lookups ignore their argument and always give 100.
		return 100;
	}

	@Override
	public long getStatusUuidAnyway(long apiId) {
		return 100;
	}

	@Override
	public long getCommentApiIdAnyway(long uuid) {
		return 100;
	}

	@Override
	public long getCommentUuidAnyway(long apiId) {
		return 100;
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
	 * Only constructs an instance and discards it.
	 */
	public static void main(String[] args) {
		new IdsMappingServiceMock();
	}
}
