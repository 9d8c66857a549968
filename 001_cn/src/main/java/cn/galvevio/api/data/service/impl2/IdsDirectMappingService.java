/*
 * Converts status and comment ids between api ids and uuids through a storage proxy, with one
 * StorageAble mapping type per direction and id kind. Single-id lookups reject non-positive input,
 * return ids that the UuidHelper checks mark as the same in both forms, read one key, and fall
 * back to the input when the stored value is missing or not positive. Batch lookups split ids into
 * pass-through ones and ones to look up, fetch the latter in one getMulti via convertIds, and
 * merge. The "Anyway" methods accept either form, and range (max/since) ids are handed to
 * IdsMappingService only in the old-to-new direction. A lookup miss returns the input id instead
 * of raising an error.
 */
package cn.galvevio.api.data.service.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdsDirectMappingService {
	
	private IdsMappingService idsMappingService;
	private StorageProxyFactory storageProxyFactory;	
	/**
	 * oldToNew true means api id to uuid and false means uuid to api id; every convert method in
	 * this class uses that meaning.
	 */
	public long convertStatusId(long statusId,boolean oldToNew){
		if (oldToNew){
			return getStatusUuidByApiId(statusId);
		}
		return getStatusApiIdByUuid(statusId);
	}
	public Map<Long, Long> convertStatusIds(List<Long> statusIds,
			boolean oldToNew) {
		return convertStatusIds(ArrayUtil.toLongArr(statusIds), oldToNew);
	}
	/**
	 * The mapping type picks the direction; the returned map can lack ids whose keys were not
	 * found, so callers must handle absent entries.
	 */
	public Map<Long, Long> convertStatusIds(long[] statusIds,boolean oldToNew){
		if (oldToNew){
			return convertStatusIds(statusIds, StorageAble.Type.mapping_apiid_uuid_status);
		}
		return convertStatusIds(statusIds, StorageAble.Type.mapping_uuid_apiid_status);
	}
	public long convertCommentId(long commentId, boolean oldToNew) {
		if(oldToNew){
			return getCommentUuidByApiId(commentId);
		}
		return getCommentApiIdByUuid(commentId);
	}
	public Map<Long, Long> convertCommentIds(List<Long> commentIds,
			boolean oldToNew) {
		if (oldToNew){
			return convertCommentIds(commentIds, StorageAble.Type.mapping_apiid_uuid_comment);
		}
		return convertCommentIds(commentIds, StorageAble.Type.mapping_uuid_apiid_comment);
	}
	
	/**
	 * Only old-to-new goes through IdsMappingService, with false marking a max id and true a since
	 * id; new-to-old returns the value unchanged.
	 */
	public long convertStatusMaxId(long max_id, boolean oldToNew) {
		if (oldToNew){
			return idsMappingService.convertStatusRangeId(max_id,false);
		}
		return max_id;
	}
	public long convertStatusSinceId(long since_id, boolean oldToNew) {
		if (oldToNew){
			return idsMappingService.convertStatusRangeId(since_id,true);
		}
		return since_id;
	}
	
	public long convertCommentMaxId(long max_id, boolean oldToNew) {
		if (oldToNew){
			return idsMappingService.convertCommentRangeId(max_id,false);
		}
		return max_id;
	}
	public long convertCommentSinceId(long since_id, boolean oldToNew) {
		if (oldToNew){
			return idsMappingService.convertCommentRangeId(since_id,true);
		}
		return since_id;
	}
	
	/**
	 * 将输入的statusid转换为apiid, 输入可能是apiid/uuid
	 */
	public long getStatusApiIdAnyway(long statusId) {
		if (!this.isValidParmId(statusId, "statusId")) {
			return statusId;
		}
		// Only valid uuids outside the same-in-both-forms range are looked up; anything else is
		// taken to be an api id already.
		if (UuidHelper.isValidId(statusId) && !this.isStatusUuidNewOldEqual(statusId)) {
			return getStatusApiIdByUuid(statusId);			
		}
		return statusId;
	}
	
	/**
	 * 将数组中的id转换为apiid, 数组中的id可能是apiid/uuid
	 */
	public long[] getStatusApiIdsAnyway(long[] statusIds) {
		if (statusIds == null || statusIds.length == 0) {
			return statusIds;
		}
		
		// The result is filled in two passes, pass-through ids first and then looked-up ones, so
		// mixed input changes order: input [A kept, B mapped, C kept] yields [A, C, B'].
		long[] result = new long[statusIds.length];
		List<Long> mappingIds = new ArrayList<Long>();
		int index = 0;
		for (long id : statusIds) {
			if (isStatusUuidNewOldEqual(id)) {
				result[index++] = id;
			} else {
				//只有uuid支持批量获取所以api id也要统一收集获取不能直接放入array中
				mappingIds.add(id);
			}
		}
		
		// 获取映射id
		if (mappingIds.size() == 0) {
			return result;
		}
		// With false, convertStatusIds maps ids that are not valid uuids to themselves instead of
		// looking them up.
		Map<Long, Long> mappingResult = convertStatusIds(mappingIds, false);
		//mapping出错或者mapping结果为空
		if (mappingResult == null || mappingResult.size() == 0) {
			// 这里不抛出异常，为了保证原始id返回
			for (long id : mappingIds) {
				result[index++] = id;
			}
			
			ApiLogger.warn(new StringBuilder()
				.append("===IdsDirectMappingService getStatusApiIdsAnyway mapping result is null, allSize=")
				.append(statusIds.length)
				.append(" mappingSize=")
				.append(mappingIds.size()));
			
			return result;
		}		
		
		// 获取映射id
		for (Long long1 : mappingIds) {
			long id = long1.longValue();
			//转换到api id
			if (mappingResult.containsKey(id)) {
				result[index++] = mappingResult.get(id);
			} else {
				//若结果中没有该id,则将输入值返回
				result[index++] = id;
			}
		}
		
		// 结果数量和预期不符, 返回转换后的结果
		if (mappingResult.size() != mappingIds.size()) {
			ApiLogger.warn(new StringBuilder()
			.append("===IdsDirectMappingService getStatusApiIdsAnyway mapping exceptedSize=")
			.append(mappingIds.size())
			.append(" realSize=")
			.append(mappingResult.size()));
		}
		
		// 预期返回的和真实返回的id数量不符
		if (statusIds.length != result.length) {
			ApiLogger.error("===IdsDirectMappingService getStatusApiIdsAnyway input size not equals to output size");
		}
		
		return result;
	}
	
	/**
	 * Same rules as getStatusApiIdsAnyway, but keyed by input id, so order does not matter and
	 * duplicate ids collapse to one entry; empty input returns the shared immutable empty map.
	 */
	public Map<Long, Long> getStatusApiIdsAnywayMap(long[] statusIds) {
		if (statusIds == null || statusIds.length == 0) {
			return Collections.EMPTY_MAP;
		}
		
		Map<Long, Long> result = new HashMap<Long, Long>(statusIds.length);		
		List<Long> mappingIds = new ArrayList<Long>();
		for (long id : statusIds) {
			if (isStatusUuidNewOldEqual(id)) {
				result.put(id, id);
			} else {
				//只有uuid支持批量获取所以api id也要统一收集获取不能直接放入array中
				mappingIds.add(id);
			}
		}
		
		// 获取映射id
		if (mappingIds.size() == 0) {
			return result;
		}
		Map<Long, Long> mappingResult = convertStatusIds(mappingIds, false);
		//mapping出错或者mapping结果为空
		if (mappingResult == null || mappingResult.size() == 0) {
			// 这里不抛出异常，为了保证原始id返回
			for (long id : mappingIds) {
				result.put(id, id);
			}
			
			ApiLogger.warn(new StringBuilder()
				.append("===IdsDirectMappingService getStatusApiIdsAnyway mapping result is null, allSize=")
				.append(statusIds.length)
				.append(" mappingSize=")
				.append(mappingIds.size()));
			
			return result;
		}
		
		// 获取映射id
		for (Long long1 : mappingIds) {
			//转换到api id
			long id = long1.longValue();
			if (mappingResult.containsKey(id)) {
				result.put(id, mappingResult.get(id));
			} else {
				//若结果中没有该id,则将输入值返回
				result.put(id, id);
			}
		}
		
		return result;
	}
	
	/**
	 * 将输入的statusid转换为uuid, 输入可能是apiid/uuid
	 */
	public long getStatusUuidAnyway(long statusId) {
		if (!this.isValidParmId(statusId, "statusId")) {
			return statusId;
		}
		
		// Any id that is not a valid uuid is looked up as an api id; valid uuids come back
		// unchanged.
		if (!UuidHelper.isValidId(statusId)) {
			return getStatusUuidByApiId(statusId);			
		}		
		return statusId;
	}
	
	/**
	 * 将对应statusid转换为uuid, 输入可能是apiid/uuid
	 */
	public List<Long> getStatusUuidsAnyway(List<Long> statusIds) {
		// If the array result is null or empty, the caller's list is returned itself, null
		// included.
		long[] mappingResult = getStatusUuidsAnyway(ArrayUtil.toLongArr(statusIds));
		if (mappingResult == null || mappingResult.length == 0) {
			return statusIds;
		}
		
		List<Long> result = new ArrayList<Long>();
		for (long id : mappingResult) {
			result.add(id);
		}
		return result;
	}
	
	/**
	 * 将对应statusid转换为uuid, 输入可能是apiid/uuid
	 */
	public long[] getStatusUuidsAnyway(long[] statusIds) {
		if (statusIds == null || statusIds.length == 0) {
			return statusIds;
		}
		
		long[] result = new long[statusIds.length];
		List<Long> mappingIds = new ArrayList<Long>();
		int index = 0;
		for (long id : statusIds) {
			// Unlike the api-id batch, the split here is by UuidHelper.isValidId, not by the
			// same-in-both-forms check.
			if (UuidHelper.isValidId(id)) {
				result[index++] = id;
			} else {
				//只有uuid支持批量获取所以api id也要统一收集获取不能直接放入array中
				mappingIds.add(id);
			}
		}
		
		// 获取映射id
		if (mappingIds.size() == 0) {
			return result;
		}
		Map<Long, Long> mappingResult = convertStatusIds(mappingIds, true);
		//mapping出错或者mapping结果为空
		if (mappingResult == null || mappingResult.size() == 0) {
			// 这里不抛出异常，为了保证原始id返回
			for (long id : mappingIds) {
				result[index++] = id;
			}
			
			ApiLogger.warn(new StringBuilder()
				.append("===IdsDirectMappingService getStatusUuidsAnyway mapping result is null, allSize=")
				.append(statusIds.length)
				.append(" mappingSize=")
				.append(mappingIds.size()));
			
			return result;
		}		
		
		// 获取映射id
		for (Long long1 : mappingIds) {
			long id = long1.longValue();
			if (mappingResult.containsKey(id)) {
				result[index++] = mappingResult.get(id);
			} else {
				//若结果中没有该id,则将输入值返回
				result[index++] = id;
			}
		}
		
		// 结果数量和预期不符, 返回转换后的结果
		if (mappingResult.size() != mappingIds.size()) {
			ApiLogger.warn(new StringBuilder()
			.append("===IdsDirectMappingService getStatusUuidsAnyway mapping exceptedSize=")
			.append(mappingIds.size())
			.append(" realSize=")
			.append(mappingResult.size()));
		}
		
		
		// 预期返回的和真实返回的id数量不符
		if (statusIds.length != result.length) {
			ApiLogger.error("===IdsDirectMappingService getStatusUuidsAnyway input size not equals to output size");
		}
		
		return result;
	}
	
	/**
	 * 将输入的commentid转换为apiid, 输入可能是apiid/uuid
	 */
	public long getCommentApiIdAnyway(long commentId) {
		if (!this.isValidParmId(commentId, "commentId")) {
			return commentId;
		}
		// Same rule as for statuses, but the same-in-both-forms test is the comment version.
		if (UuidHelper.isValidId(commentId) && !this.isCommentUuidNewOldEqual(commentId)) {
			return getCommentApiIdByUuid(commentId);			
		}
		return commentId;
	}
	
	/**
	 * 将输入的commentid转换为uuid
	 */
	public long getCommentUuidAnyway(long commentId) {
		if (!this.isValidParmId(commentId, "commentId")) {
			return commentId;
		}
		
		// Valid uuids pass through; anything else is looked up as an api id, and a miss returns it
		// unchanged.
		if (UuidHelper.isValidId(commentId)){
			return commentId;
		} else {
			return this.getCommentUuidByApiId(commentId);
		}		
	}
	
	private long getStatusApiIdByUuid(long statusUuid) {
		//参数错误，直接返回
		if (!this.isValidParmId(statusUuid, "status uuid")) {
			return statusUuid;
		}
		
		//新老uuid都可用
		if (this.isStatusUuidNewOldEqual(statusUuid)) {
			return statusUuid;
		}

		//非合法uuid，返回原值
		if(!UuidHelper.isValidId(statusUuid)) {
			// 不支持的uuid
			ApiLogger.warn(String.format("getStatusApiIdByUuid got a invalid uuid = %s", statusUuid));
			return statusUuid;
		}		
		
		String key = StorageAble.getCacheKey(statusUuid, StorageAble.Type.mapping_uuid_apiid_status);
		Long apiId = getIdsMappingStorageProxy().get(key);
						
		//验证获得的ID合理性
		if (apiId == null || !this.isValidConvertedId(statusUuid, apiId, "status uuid")) {
			return statusUuid;
		}
		return apiId;
	}
	
	private long getStatusUuidByApiId(long statusApiId) {
		//参数错误，直接返回
		if (!this.isValidParmId(statusApiId, "status apiId")) {
			return statusApiId;
		}
		
		//新老uuid都可用
		if (this.isStatusUuidNewOldEqual(statusApiId)) {
			return statusApiId;
		}
		
		String key = StorageAble.getCacheKey(statusApiId, StorageAble.Type.mapping_apiid_uuid_status);
		Long uuid = getIdsMappingStorageProxy().get(key);
		
		//验证获得的ID合理性
		if (uuid == null || !this.isValidConvertedId(statusApiId, uuid, "status apiId")) {
			return statusApiId;
		}
		
		//转换结果为合法uuid, 直接返回
		if (UuidHelper.isValidId(uuid)) {
			return uuid;
		}
		
		// 转换结果不是合法uuid, 返回原始id
		return statusApiId;
	}
	
	private long getCommentApiIdByUuid(long commentUuid) {
		//参数错误，直接返回
		if (!this.isValidParmId(commentUuid, "comment uuid")) {
			return commentUuid;
		}
		
		//新老uuid都可用
		if (this.isCommentUuidNewOldEqual(commentUuid)) {
			return commentUuid;
		}
		
		String key = StorageAble.getCacheKey(commentUuid, StorageAble.Type.mapping_uuid_apiid_comment);
		Long apiId = getIdsMappingStorageProxy().get(key);
		
		//验证获得的ID合理性
		if (apiId == null || !this.isValidConvertedId(commentUuid, apiId, "comment uuid")) {
			return commentUuid;
		}
		
		return apiId;
	}
	
	private long getCommentUuidByApiId(long commentApiId) {
		//参数错误，直接返回
		if (!this.isValidParmId(commentApiId, "comment apiId")) {
			return commentApiId;
		}
		
		//新老uuid都可用
		if (this.isCommentUuidNewOldEqual(commentApiId)) {
			return commentApiId;
		}
		
		String key = StorageAble.getCacheKey(commentApiId, StorageAble.Type.mapping_apiid_uuid_comment);
		Long uuid = getIdsMappingStorageProxy().get(key);
		
		//验证获得的ID合理性
		if (uuid == null || !this.isValidConvertedId(commentApiId, uuid, "comment apiId")) {
			return commentApiId;
		}
		
		return uuid;
	}
	
	private Map<Long, Long> convertStatusIds(long[] statusIds, StorageAble.Type storeType) {
		
		Map<Long, Long> result = new HashMap<Long, Long>();
		
		//参数不合理
		if (statusIds == null || statusIds.length == 0) {
			return result;
		}
		
		List<Long> mappingIds = new ArrayList<Long>();
		List<Long> invalidIds = new ArrayList<Long>();
		
		for (Long long1 : statusIds) {
			Long id = long1.longValue();
			
			//新老uuid都可用
			if (this.isStatusUuidNewOldEqual(id)) {
				result.put(id, id);
			} else {
				// Only in the uuid-to-api-id direction are non-uuid ids mapped to themselves and
				// kept out of the lookup.
				if (StorageAble.Type.mapping_uuid_apiid_status.equals(storeType) && !UuidHelper.isValidId(id)) {
					result.put(id, id);
					invalidIds.add(id);
				} else {
					mappingIds.add(id);
				}
			}
		}
		
		if (mappingIds.size() > 0) {
			// Ids that the lookup did not find are absent from result, unless convertIds got
			// nothing back and mapped them all to themselves.
			Map<Long, Long> mappingResult = convertIds(mappingIds, storeType);
			if (mappingResult != null && mappingResult.size() > 0) {				
				result.putAll(mappingResult);				
			}
		}
		return result;
	}
	
	private Map<Long, Long> convertCommentIds(List<Long> commentIds, StorageAble.Type storeType) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		
		//参数不合理
		if (commentIds == null || commentIds.size() == 0) {
			return result;
		}
		
		List<Long> mappingIds = new ArrayList<Long>();		
		for (Long id : commentIds) {
			if (isCommentUuidNewOldEqual(id)) {
				result.put(id, id);
			} else {
				mappingIds.add(id);
			}
		}
		
		if (mappingIds.size() > 0) {
			Map<Long, Long> mappingResult = convertIds(mappingIds, storeType);
			if (mappingResult != null && mappingResult.size() > 0) {				
				result.putAll(mappingResult);
			}
		}
		return result;
	}
	
	//若映射结果为空, 会返回原始id
	private Map<Long, Long> convertIds(List<Long> ids, StorageAble.Type storeType) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		if (ids == null || ids.size() == 0) {
			return result;
		}
		
		String[] keys = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			keys[i] = StorageAble.getCacheKey(ids.get(i), storeType);
		}
		
		// One batched read covers every key; keys[i] is built from ids.get(i).
		Map<String, Long> keyValues = getIdsMappingStorageProxy().getMulti(keys);

		//若结果为空则直接返回
		if (keyValues == null || keyValues.size() == 0) {
			// When nothing comes back, each id maps to itself; when some come back, only the found
			// ids appear.
			for (Long id : ids) {
				result.put(id, id);
			}
			return result;
		}
		
		for (Map.Entry<String, Long> entry : keyValues.entrySet()) {
			// getSqlKey turns the cache key back into the id text, which is parsed to use as the
			// map key.
			String id = StorageAble.getSqlKey(entry.getKey());
			result.put(Long.parseLong(id), entry.getValue());
		}
		
		return result;
	}
	
	private boolean isStatusUuidNewOldEqual(long statusId) {
		if (UuidHelper.isUuidAfterUpdate(statusId)) {
			return true;
		}
		return false;
	}
	
	private boolean isCommentUuidNewOldEqual(long commentId) {
		// Comment ids count as the same in both forms only when they are valid uuids above this
		// fixed threshold; status ids use UuidHelper.isUuidAfterUpdate instead.
		if (UuidHelper.isValidId(commentId) && commentId > 3363475029491717l) {
			return true;
		}		
		return false;
	}
	
	//检查转换前id合理性
	private boolean isValidParmId(long id, String errorLogInfo) {
		// Only zero and negative ids are rejected; callers then return the input unchanged.
		if (id <= 0) {
			return false;
		}
		return true;
	}
	
	//检查转换后id合理性
	private boolean isValidConvertedId(long originalId, long convertedId, String errorLogInfo) {
		// Any positive converted value is accepted; originalId is not compared against it.
		if (convertedId <= 0) {
			//转换后id不合理
			return false;
		}
		return true;
	}
	
	/**
	 * The proxy is fetched from the factory on each call, so the factory must be set before any
	 * conversion.
	 */
	private StorageProxy<Long> getIdsMappingStorageProxy() {
		return storageProxyFactory.getIdsMappingStorageProxy();
	}
	
	
	public IdsMappingService getIdsMappingService() {
		return idsMappingService;
	}
	public void setIdsMappingService(IdsMappingService idsMappingService) {
		this.idsMappingService = idsMappingService;
	}
	public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
		this.storageProxyFactory = storageProxyFactory;
	}
}
