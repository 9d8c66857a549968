/*
 * Translates status and comment ids between an old id scheme and a new one, using a shared mid
 * string as the bridge between them. Old id ↔ mid pairs are read from a string key-value store
 * (mappingStorage), with keys built by StorageAble for each mapping type. New id ↔ mid lookups go
 * through StatusService and CommentService. Single-id methods hand back the input id when a lookup
 * fails, while batch methods return a map from input id to converted id. The storage factory and
 * both services must be injected through the setters before any conversion is called.
 */
package cn.galvevio.api.data.service.impl2;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.service.CommentService;
import cn.galvevio.api.data.service.StatusService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;
import cn.galvevio.api.data.storage.StorageProxyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IdsMappingService {
	
	/**
	 * Resolves mids to new status ids and back. It is also asked for a nearby mid when a range
	 * boundary has no exact mapping.
	 */
	private StatusService statusService;
	private CommentService commentService;
	
	/**
	 * Key-value store holding old-id ↔ mid pairs as strings. It is filled only by
	 * setStorageProxyFactory, so it stays null until that setter runs.
	 */
	protected StorageProxy<String> mappingStorage;
	
	/**
	 * support both long and long[]
	 */
	public long convertStatusId(long statusId, boolean oldToNew) {
		// Delegates to the single-id parsers, which return statusId unchanged when either the mid
		// lookup or the id lookup fails.
		if(oldToNew) {
			return parserToNewStatusId(statusId);
		} else {
			return parserToOldStatusId(statusId);
		}
	}
	public Map<Long, Long> convertStatusId(List<Long> statusIds, boolean oldToNew) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		// Drops every id ≤ 0 and turns a null list into an empty one, so the size check below
		// cannot hit a null.
		statusIds = removeEmptyItem(statusIds);
		if(statusIds.size() <= 0) return result;
		if(oldToNew) {
			return parserToNewStatusIds(statusIds);
		} else {
			return parserToOldStatusIds(statusIds);
		}
	}
	public Map<Long, Long> convertStatusId(long[] statusIds, boolean oldToNew) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		// The array overload of removeEmptyItem returns null for null or empty input, which is why
		// null is checked here as well as length.
		statusIds = removeEmptyItem(statusIds);
		if(statusIds == null || statusIds.length <= 0) return result;
		if(oldToNew) {
			return parserToNewStatusId(statusIds);
		} else {
			return parserToOldStatusId(statusIds);
		}
	}
	public long convertCommetId(long commentId, boolean oldToNew) {
		// Comment ids count as already converted when isCommentUuidNewOldEqual holds. In that case
		// they come back unchanged in either direction.
		if(oldToNew) {
			return parserToNewCommentId(commentId);
		} else {
			return parserToOldCommentId(commentId);
		}
	}
	public Map<Long, Long> convertCommetId(List<Long> commentIds, boolean oldToNew) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		commentIds = removeEmptyItem(commentIds);
		if(commentIds.size() <= 0) return result;
		if(oldToNew) {
			return parserToNewCommentIds(commentIds);
		} else {
			return parserToOldCommentIds(commentIds);
		}
	}

	/**
	 * Converts a paging boundary id to the new scheme, accepting an id that may not itself exist.
	 * Values ≤ 0 pass through untouched, and so do ids already in the new format.
	 */
	public long convertStatusRangeId(long id, boolean isAsc) {
		if(id <= 0) return id;
		if(UuidHelper.isUuidAfterUpdate(id)) return id;
		
		// convertStatusId falls back to the input id on failure. A result that is still not
		// new-style therefore means the exact mapping was missing, and the code goes on to the
		// fallback below.
		long convertId = convertStatusId(id, true);
		if(UuidHelper.isUuidAfterUpdate(convertId)) return convertId;
		
		String mid = getOldStatusMidById(id);
		if(StringUtils.isBlank(mid)) {
			// With no stored mid for this exact id, StatusService supplies an alternative mid, and
			// isAsc is passed so the choice can depend on paging direction. A blank answer leaves
			// the id as it was.
			mid = this.statusService.getApproachMidById(id, isAsc);
		}
		if(StringUtils.isBlank(mid)) return id;
		
		convertId = getNewStatusIdByMid(mid);
		// A non-positive result from getIdByMid means no new id exists for the mid. The original
		// id is then returned so callers still get a usable bound.
		if(convertId <= 0) {
			ApiLogger.warn(new StringBuilder().append("idsMappingService convertStatusRangeId failed, id=").append(id)
					.append(" convertId=").append(convertId));
			return id;
		}
		
		return convertId;
	}

	/**
	 * Same range handling for comments. There is no separate exact-conversion attempt here,
	 * because the stored-mid lookup below already covers the exact case.
	 */
	public long convertCommentRangeId(long id, boolean isAsc) {
		if(id <= 0) return id;
		if(isCommentUuidNewOldEqual(id)) return id;
		
		String mid = getOldCommentMidById(id);
		if(StringUtils.isBlank(mid)) {
			mid = this.commentService.getApproachMidById(id, isAsc);
		}
		if(StringUtils.isBlank(mid)) return id;

		long convertId = getNewCommentIdByMid(mid);
		if(convertId <= 0) {
			ApiLogger.warn(new StringBuilder().append("IdsMappingService convertCommentRangeId failed, id=").append(id)
					.append(" convertId=").append(convertId));
			return id;
		}
		
		return convertId;
	}

	
	/**
	 * Returns null for null or empty input, but a zero-length array when the input only holds ids
	 * ≤ 0. Callers must handle both cases.
	 */
	private long[] removeEmptyItem(long[] ids) {
		if(ids == null || ids.length == 0) return null;
		List<Long> list = new ArrayList<Long>();
		for(long id : ids) {
			if(id > 0) {
				list.add(id);
			}
		}
		return listToArr(list);
	}
	/**
	 * Never returns null. Elements are unboxed to long, so the list must not contain null entries.
	 */
	private List<Long> removeEmptyItem(List<Long> ids) {
		List<Long> result = new ArrayList<Long>();
		if(ids == null || ids.size() == 0) return result;
		for(long id : ids) {
			if(id > 0) {
				result.add(id);
			}
		}
		return result;
	}
	
	/**
	 * Joins two lookups: old id → mid from the store, then mid → new id from StatusService. The
	 * first map is inverted to get back from mid to old id. Example: old 5 maps to mid "m1", and
	 * "m1" maps to new 9, so the result holds {5=9}.
	 */
	public Map<Long, Long> parserToNewStatusId(long[] oldStatusIds) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		if(oldStatusIds == null || oldStatusIds.length == 0) {
			return result;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Long id : oldStatusIds) {
			ids.add(id);
		}
		// 根据Status id 获取oldId2MidMap
		Map<Long, String> oldId2MidMap = getOldStatusMidsByIds(ids);
		// Either lookup coming back empty ends the batch with an empty map and a warning. There is
		// no per-id fallback to the input id as in the single-id methods.
		if (oldId2MidMap == null || oldId2MidMap.size() == 0) {
			ApiLogger.warn(new StringBuilder(120)
					.append(
							"idsMapping Service : parserToNewStatusId - getOldStatusMidsByIds ")
					.append("result is null, ids size:").append(ids.size()));
			return result;
		}
		// 根据Status mid 获取mid2NewIdMap
		List<String> mids = new ArrayList<String>(oldId2MidMap.values());
		Map<String, Long> mid2NewIdMap = 
			this.statusService.getidsBymids(mids);
		if (mid2NewIdMap == null || mid2NewIdMap.size() == 0) {
			ApiLogger.warn(new StringBuilder(120)
					.append(
							"idsMapping Service : parserToNewStatusId - getidsBymids ")
					.append("result is null, mids size:").append(mids.size()));
			return result;
		}
		// 根据Status mid 获取mid2OldIdMap
		Map<String, Long> mid2OldIdMap = new HashMap<String, Long>();
		// Inverting keeps only one old id per mid. If two old ids share a mid, the later entry in
		// iteration order wins.
		for (Map.Entry<Long, String> item: oldId2MidMap.entrySet()) {
			mid2OldIdMap.put(item.getValue(), item.getKey());
		}
		for (Map.Entry<String, Long> item: mid2NewIdMap.entrySet()) {
			result.put(mid2OldIdMap.get(item.getKey()), item.getValue());
		}
		return result;
	}

	/**
	 * Reverse join: new id → mid through StatusService, then mid → old id from the store. Ids ≤ 0
	 * are filtered out first.
	 */
	public Map<Long, Long> parserToOldStatusId(long[] newStatusId) {
		Map<Long, Long> result = new HashMap<Long, Long>();
		if (newStatusId == null || newStatusId.length == 0) {
			return result;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Long id : newStatusId) {
			if (id > 0) {
				ids.add(id);
			}
		}
		if (ids.size() == 0) {
			ApiLogger.warn(new StringBuilder(120)
					.append(
							"idsMapping Service : parserToOldStatusId - getMidsByIds ")
					.append("invalid params "));
			return result;
		}
		// If the service resolves none of the ids, the batch stops here. ids.get(0) is safe
		// because the empty case already returned above.
		Map<Long, String> newId2MidMap = 
			this.statusService.getMidsByIds(ids);
		if (newId2MidMap == null || newId2MidMap.size() == 0) {
			ApiLogger.warn(new StringBuilder(120)
					.append(
							"idsMapping Service : parserToOldStatusId - getMidsByIds ")
					.append("result is null, ids size:").append(ids.size())
					.append(" first:").append(ids.get(0)));
			return result;
		}
		List<String> mids = new ArrayList<String>(newId2MidMap.values());
		Map<String, Long> mid2OldIdMap = getOldStatusIdsByMids(mids);
		if (mid2OldIdMap == null || mid2OldIdMap.size() == 0) {
			ApiLogger.warn(new StringBuilder(120)
					.append(
							"idsMapping Service : parserToOldStatusId - getOldStatusIdsByMids ")
					.append("result is null, mids size:").append(mids.size()));
			return result;
		}
		// 根据Status mid 获取mid2NewIdMap
		Map<String, Long> mid2NewIdMap = new HashMap<String, Long>();
		for (Map.Entry<Long, String> item: newId2MidMap.entrySet()) {
			mid2NewIdMap.put(item.getValue(), item.getKey());
		}
		for (Map.Entry<String, Long> item: mid2OldIdMap.entrySet()) {
			result.put(mid2NewIdMap.get(item.getKey()), item.getValue());
		}
		return result;
	}

	public long parserToNewStatusId(long oldStatusId) {
		// Ids already in the new format need no mapping. Otherwise either failed lookup logs a
		// warning and returns oldStatusId, so callers always get a usable id.
		if(UuidHelper.isUuidAfterUpdate(oldStatusId)) return oldStatusId;
		
		String mid = getOldStatusMidById(oldStatusId);
		if(StringUtils.isBlank(mid)) {
			ApiLogger.warn(new StringBuilder(128)
				.append("IdsMappingService parserToNewStatusId mid is empty, oldId=")
				.append(oldStatusId)
			);
			return oldStatusId;
		}
		long newStatusId = this.statusService.getIdByMid(mid);
		if(newStatusId <= 0) {
			ApiLogger.warn(new StringBuilder(128)
				.append("IdsMappingService parserToNewStatusId getIdByMid failed, oldId=")
				.append(oldStatusId)
				.append(" newId=")
				.append(newStatusId)
			);
			return oldStatusId;
		}
		
		return newStatusId;
	}
	public Map<Long, Long> parserToNewStatusIds(List<Long> oldStatusIds) {
		// listToArr turns a null list into null, which parserToNewStatusId(long[]) treats the same
		// as an empty array.
		return parserToNewStatusId(listToArr(oldStatusIds));
	}
	public long parserToNewCommentId(long oldCommentId) {
		// Comment version of the single-id conversion. A blank mid or a non-positive new id both
		// fall back to oldCommentId.
		if(isCommentUuidNewOldEqual(oldCommentId)) return oldCommentId;
		
		String mid = getOldCommentMidById(oldCommentId);
		if(StringUtils.isBlank(mid)) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToNewCommentId mid is empty, oldId=")
					.append(oldCommentId)
				);
				return oldCommentId;
		}
		long newCommentId = this.commentService.getIdByMid(mid);
		if(newCommentId <= 0) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToNewCommentId getIdByMid failed, oldId=")
					.append(oldCommentId)
					.append(" newId=")
					.append(newCommentId)
				);
				return oldCommentId;
		}
		
		return newCommentId;
	}
	/**
	 * Already-new comment ids map to themselves. The rest are resolved in two batches: old id →
	 * mid from the store, then mid → new id from CommentService.
	 */
	public Map<Long, Long> parserToNewCommentIds(List<Long> oldCommentIds) {
		Map<Long, Long> map = new HashMap<Long, Long>();
		if (oldCommentIds == null || oldCommentIds.isEmpty()) {
			return map;
		}
		List<Long> oldIds = new ArrayList<Long>();
		for (Long l : oldCommentIds) {
			long commentId = l;
			if (isCommentUuidNewOldEqual(commentId)) {
				map.put(commentId, commentId);
			} else {
				oldIds.add(commentId);
			}
		}
		Map<Long, String> oldIdToMids = getOldCommentMidByIds(oldIds);
		Map<String, Long> midsToNewUuid = this.commentService.getIdsByMids(
				new ArrayList<String>(oldIdToMids.values()));

		for (Long l : oldIdToMids.keySet()) {
			long id = l;
			String mid = oldIdToMids.get(id);
			Long newUuid = midsToNewUuid.get(mid);
			// Ids whose mid has no new id are left out of the result rather than mapped to
			// themselves.
			if (newUuid == null)continue;
			map.put(id, newUuid);
		}
		return map;
	}
	public long parserToOldStatusId(long newStatusId) {
		// Reverse of the single-id status conversion. The mid comes from StatusService and the old
		// id from the store; on failure newStatusId is returned.
		if(UuidHelper.isUuidAfterUpdate(newStatusId)) return newStatusId;
		
		String mid = this.statusService.getMidById(newStatusId);
		if(StringUtils.isBlank(mid)) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToOldStatusId mid is empty, newId=")
					.append(newStatusId)
				);
				return newStatusId;
		}
		// getOldStatusIdByMid yields -1 when the store has no entry for the mid, so the ≤ 0 test
		// catches that miss.
		long oldStatusId = getOldStatusIdByMid(mid);
		if(oldStatusId <= 0) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToOldStatusId getOldStatusIdByMid failed, newId=")
					.append(newStatusId)
					.append(" oldId=")
					.append(oldStatusId)
				);
				return newStatusId;
		}
		
		return oldStatusId;
	}
	public Map<Long, Long> parserToOldStatusIds(List<Long> newStatusIds) {
		return parserToOldStatusId(listToArr(newStatusIds));
	}

	public long parserToOldCommentId(long newCommentId) {
		// Comment ids above the new-id threshold are identical in both schemes, so they return
		// unchanged.
		if(isCommentUuidNewOldEqual(newCommentId)) return newCommentId;
		
		String mid = this.commentService.getMidById(newCommentId);
		if(StringUtils.isBlank(mid)) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToOldCommentId mid is empty, newId=")
					.append(newCommentId)
				);
				return newCommentId;
		}
		long oldCommentId = getOldCommentIdByMid(mid);
		if(oldCommentId <= 0) {
			ApiLogger.warn(new StringBuilder(128)
					.append("IdsMappingService parserToOldCommentId getOldCommentIdByMid failed, newId=")
					.append(newCommentId)
					.append(" oldId=")
					.append(oldCommentId)
				);
				return newCommentId;
		}
		
		return oldCommentId;
	}
	/**
	 * Mirrors parserToNewCommentIds in reverse: new id → mid via CommentService, then mid → old id
	 * from the store. New ids with no stored old id are skipped.
	 */
	public Map<Long, Long> parserToOldCommentIds(List<Long> newCommentIds) {
		Map<Long, Long> map = new HashMap<Long, Long>();
		if (newCommentIds == null || newCommentIds.isEmpty()) {
			return map;
		}
		List<Long> newIds = new ArrayList<Long>();
		for (Long l : newCommentIds) {
			long newCommentId = l;
			if (isCommentUuidNewOldEqual(newCommentId)) {
				map.put(newCommentId, newCommentId);
			} else {
				newIds.add(newCommentId);
			}
		}
		Map<Long, String> newUuidToMid = this.commentService.getMidsByIds(newIds);
		Map<String, Long> midToId = getOldCommentIdByMid(
				new ArrayList<String>(newUuidToMid.values()));

		for (Long l : newUuidToMid.keySet()) {
			long newUuid = l;
			String mid = newUuidToMid.get(newUuid);
			Long id = midToId.get(mid);
			if (id == null) continue;
			map.put(newUuid, id);
		}
		return map;
	}
	
	/**
	 * Uses a mid the caller already has, so the store lookup is skipped. Unlike the one-argument
	 * form there is no fallback: whatever getIdByMid returns, even a value ≤ 0, is passed back.
	 */
	public long parserToNewStatusId(long oldStatusId, String mid) {
		if(UuidHelper.isUuidAfterUpdate(oldStatusId)) return oldStatusId;
		return this.statusService.getIdByMid(mid);
	}
	public long parserToNewStatusId(long oldStatusId, long mid) {
		// A numeric mid is formatted as its decimal string and then goes through the String
		// overload.
		return parserToNewStatusId(oldStatusId, String.valueOf(mid));
	}
	public long parserToNewCommentId(long oldCommentId, String mid) {
		if(isCommentUuidNewOldEqual(oldCommentId)) return oldCommentId;
		return this.commentService.getIdByMid(mid);
	}
	
	public long parserToOldStatusId(long newStatusId, String mid) {
		if(UuidHelper.isUuidAfterUpdate(newStatusId)) return newStatusId;
		// Returns getOldStatusIdByMid's result directly: 0 for a null mid, -1 when the store has
		// no entry.
		return getOldStatusIdByMid(mid);
	}
	public long parserToOldStatusId(long newStatusId, long mid) {
		return parserToOldStatusId(newStatusId, String.valueOf(mid));
	}
	public long parserToOldCommentId(long newCommentId, String mid) {
		if(isCommentUuidNewOldEqual(newCommentId)) return newCommentId;
		return getOldCommentIdByMid(mid);
	}
	
	/**
	 * Rewrites the status in place using its own mids, so no id → mid lookups are needed. When a
	 * retweet is attached, rt_id_db is converted and then copied into rt.id so the two stay equal.
	 */
	public void parserToNew(Status status) {
		if(status == null) return;
		
		status.id = parserToNewStatusId(status.id, status.mid);
		if(status.rt != null) {
			status.rt_id_db = parserToNewStatusId(status.rt_id_db, status.rt_mid_db);
			status.rt.id = status.rt_id_db;
		}
	}
	public void parserToNew(Comment comment) {
		if(comment == null) return;
		
		comment.id = parserToNewCommentId(comment.id, comment.mid);
		// The source status id is converted even when srcStatus is null. The nested object is only
		// updated when present.
		comment.src_status_id_db = parserToNewStatusId(comment.src_status_id_db, comment.src_status_mid_db);
		if(comment.srcStatus != null) {
			comment.srcStatus.id = comment.src_status_id_db;
		}
		if(comment.replyComment != null) {
			comment.replyComment.id = parserToNewCommentId(comment.replyComment.id, comment.replyComment.mid);
		}
	}
	
	public void parserToOld(Status status) {
		if(status == null) return;
		
		// In-place reverse conversion of a status and its retweet, following the same steps as
		// parserToNew.
		status.id = parserToOldStatusId(status.id, status.mid);
		if(status.rt != null) {
			status.rt_id_db = parserToOldStatusId(status.rt_id_db, status.rt_mid_db);
			status.rt.id = status.rt_id_db;
		}
	}
	public void parserToOld(Comment comment) {
		if(comment == null) return;
		
		// In-place reverse conversion of a comment, its source status id and any reply comment,
		// using the mids already stored on the comment.
		comment.id = parserToOldCommentId(comment.id, comment.mid);
		comment.src_status_id_db = parserToOldStatusId(comment.src_status_id_db, comment.src_status_mid_db);
		if(comment.srcStatus != null) {
			comment.srcStatus.id = comment.src_status_id_db;
		}
		if(comment.replyComment != null) {
			comment.replyComment.id = parserToOldCommentId(comment.replyComment.id, comment.replyComment.mid);
		}
	}
	
	public String getNewStatusMidById(long id){
		return this.statusService.getMidById(id);
	}
	
	public long getNewStatusIdByMid(String mid){
		return this.statusService.getIdByMid(mid);
	}
	
	public String getNewCommentMidById(long id) {
		// When CommentService has no mid for an id that passes isRecentlyId, the old mapping store
		// is tried as a second source.
		String mid = this.commentService.getMidById(id);
		if(isRecentlyId(id) && (mid == null || mid.isEmpty()))
			mid = getOldCommentMidById(id);
		return mid;
	}
	
	public long getNewCommentIdByMid(String mid) {
		return this.commentService.getIdByMid(mid);
	}
	
	
	public boolean isRecentlyId(long id) {
		// True only for ids UuidHelper accepts as valid and that are at or above the constant.
		if(UuidHelper.isValidId(id) && id >= 3390654119411722L)
			return true;
		return false;
	}
	
	/**
	 * Static, so callers can check whether a comment id needs mapping without a service instance.
	 */
	public static boolean isCommentUuidNewOldEqual(long id) {
		/**
		 *	所有大于3363475029491717的id均为新uuid
		 */
		return UuidHelper.isValidId(id) && id > 3363475029491717L;
	}

	/**
	 * Status_type
	 */
	public String getOldStatusMidById(long id) {
		// Looks up the mid stored for an old status id. New-style status ids skip the store and
		// return their own decimal string.
		return getBaseOldMidById(id, StorageAble.Type.mapping_id_mid_status);
	}
	
	public long getOldStatusIdByMid(String mid) {
		// A null mid gives 0, which callers can tell apart from the -1 returned when the store has
		// no entry.
		if(mid == null) return 0;
		return getBaseOldIdByMid(mid, StorageAble.Type.mapping_mid_id_status);
	}
	
	public Map<Long, String> getOldStatusMidsByIds(List<Long> ids) {
		return getBaseOldMidsByIds(ids, StorageAble.Type.mapping_id_mid_status);
	}
	
	public Map<String, Long> getOldStatusIdsByMids(List<String> mids) {
		Map<String, Long> result = new HashMap<String, Long>();
		// Null or empty input returns an empty map before any store call is made.
		if(mids == null || mids.size() == 0) return result;
		return getBaseOldIdsByMids(mids, StorageAble.Type.mapping_mid_id_status);
	}
	
	
	/**
	 * Comment_type
	 */
	public String getOldCommentMidById(long id) {
		// Comment ids always go to the store, with no new-id shortcut. A missing key gives
		// whatever mappingStorage.get returns for it.
		return getBaseOldMidById(id, StorageAble.Type.mapping_id_mid_comment);
	}
	
	public Map<Long, String> getOldCommentMidByIds(List<Long> ids) {
		return getBaseOldMidsByIds(ids, StorageAble.Type.mapping_id_mid_comment);
	}
	
	public long getOldCommentIdByMid(String mid) {
		// Returns -1 when the store holds no old comment id for the mid.
		return getBaseOldIdByMid(mid, StorageAble.Type.mapping_mid_id_comment);
	}
	
	public Map<String, Long> getOldCommentIdByMid(List<String> mids) {
		// Batch lookup of old comment ids by mid. Mids absent from the store are simply missing
		// from the map.
		return getBaseOldIdsByMids(mids, StorageAble.Type.mapping_mid_id_comment);
	}
	
	
	private String getBaseOldMidById(long id, StorageAble.Type storeType){
		// For status lookups, an id already in the new format acts as its own mid. Comment lookups
		// never take this shortcut.
		if(StorageAble.Type.mapping_id_mid_status == storeType && UuidHelper.isUuidAfterUpdate(id)) return String.valueOf(id);

		String mStoreKey = StorageAble.getCacheKey(id, storeType);
		return this.mappingStorage.get(mStoreKey);		
	}
   
	private long getBaseOldIdByMid(String mid, StorageAble.Type storeType){   	
		long id = Util.convertLong(mid);//put mid as id, in order to reuse it on Compatible situation
		// For status mids, a mid whose numeric value is a new-style id is returned as that number
		// without reading the store.
		if(StorageAble.Type.mapping_mid_id_status == storeType && UuidHelper.isUuidAfterUpdate(Util.convertLong(mid))) return id;
		
		String mStoreKey = StorageAble.getCacheKey(mid, storeType);
		String idStr = this.mappingStorage.get(mStoreKey);
		// A missing or unparseable stored value becomes -1. Only a positive id counts as found;
		// anything else is logged and returns -1.
		id = Util.convertLong(idStr, -1);
		if(id > 0) return id;
		
		ApiLogger.info(new StringBuilder(32).append("Unexist baseStatus, type=").append(storeType).append(",mid=").append(mid));
		
		return -1;
	}
   
	private Map<String, Long> getBaseOldIdsByMids(List<String> mids, StorageAble.Type storeType){   
		List<String> noMappingMids = new ArrayList<String> ();
		List<String> mappingMids = new ArrayList<String> ();
		
		// For status mappings, the mids are split in two. Those that parse to new-style ids bypass
		// the store, and the rest are fetched in one getMulti call.
		if(StorageAble.Type.mapping_mid_id_status == storeType) {
			for (String mid : mids) {
				if(UuidHelper.isUuidAfterUpdate(Util.convertLong(mid)))
					noMappingMids.add(mid);
				else
					mappingMids.add(mid);
			}
		} else {
			// For comment mappings the caller's list is used directly. It is only read, never
			// modified.
			mappingMids = mids;
		}
		
		String[] keys = new String[mappingMids.size()];

		for(int i = 0; i < mappingMids.size(); i++){	
			keys[i] = StorageAble.getCacheKey(mappingMids.get(i), storeType);
		}
		
		Map<String, String> keyValues = this.mappingStorage.getMulti(keys);
		
		Map<String, Long> ids = new HashMap<String, Long>(keyValues.size());
		for(Map.Entry<String, String> entry : keyValues.entrySet()){
			String key = entry.getKey();
			// Store keys come back prefixed by type. getSqlKey strips them back to the bare mid so
			// the result is keyed the same way as the input.
			String mid = StorageAble.getSqlKey(key);
			// Stored values are parsed with Long.parseLong, so a non-numeric value throws instead
			// of being skipped.
			ids.put(mid, Long.parseLong(keyValues.get(key)));
		}
		
		// Bypassed mids are added last, each mapped to its own numeric value.
		for(String mid : noMappingMids) {
			ids.put(mid, Util.convertLong(mid));
		}
		
		return ids;
	}
	
	/**
	 * Mirror of getBaseOldIdsByMids for id → mid. New-style status ids are added at the end with
	 * their decimal string as the mid.
	 */
	private Map<Long, String> getBaseOldMidsByIds(List<Long> ids, StorageAble.Type storeType){   
		List<Long> noMappingIds = new ArrayList<Long> ();
		List<Long> mappingIds = new ArrayList<Long> ();
		if(StorageAble.Type.mapping_id_mid_status == storeType) {
			for (long id : ids) {
				if(UuidHelper.isUuidAfterUpdate(id))
					noMappingIds.add(id);
				else
					mappingIds.add(id);
			}
		} else {
			mappingIds = ids;
		}
		String[] keys = new String[mappingIds.size()];
		for(int i = 0; i < mappingIds.size(); i++){	
			keys[i] = StorageAble.getCacheKey(mappingIds.get(i).longValue(), storeType);
		}
		Map<String, String> keyValues = this.mappingStorage.getMulti(keys);
		
		Map<Long, String> mids = new HashMap<Long, String>(keyValues.size());
		for(Map.Entry<String, String> entry : keyValues.entrySet()){
			// The key's type prefix is stripped and the remainder parsed back to the numeric id,
			// so the map is keyed by id.
			String id = StorageAble.getSqlKey(entry.getKey());
			mids.put(Long.parseLong(id), entry.getValue());
		}
		for(long id : noMappingIds) {
			mids.put(id, String.valueOf(id));
		}
		
		return mids;
	}    
	
    private long[] listToArr(List<Long> list) {
    	// Returns null, not an empty array, for a null list. Elements are unboxed, so null entries
    	// are not allowed.
    	if(list == null) return null;
    	long[] arr = new long[list.size()];
    	int i = 0;
    	for (long l : list) {
			arr[i++] = l;
		}
    	return arr;
    }

	
	public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
		// Only the mapping proxy is kept from the factory. All old-id lookups depend on this
		// setter having been called.
		this.mappingStorage = storageProxyFactory.getMappingStorageProxy();
	}
	
	public StatusService getStatusService() {
		return statusService;
	}

	public void setStatusService(StatusService statusService) {
		this.statusService = statusService;
	}
	
	public CommentService getCommentService() {
		return commentService;
	}

	public void setCommentService(CommentService commentService) {
		this.commentService = commentService;
	} 
}
