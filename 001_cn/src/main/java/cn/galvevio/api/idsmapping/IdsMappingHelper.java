/*
 * Translates status and comment ids between an old and a new numbering, deciding whether to
 * convert, and in which direction, from three flags: whether request ids are new, whether the
 * client accepts new ids, and whether response ids are new. Single request ids named since_id or
 * max_id go to range-specific conversions, and other ids go to plain id conversion, all through
 * the injected IdsDirectMappingService, which must be set before any conversion reaches it. In the
 * old-to-new status direction, valid ids below FIX_STATUS_ID are left as they are. List conversion
 * keeps the caller's order and drops ids that do not map to a positive value.
 */
package cn.galvevio.api.idsmapping;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdsMappingHelper {
	
	private static final String MAX_ID = "max_Id";//注意是大写I
	private static final String SINCE_ID = "since_id";
	/**
	 * Used by isFixStatusId to pick status ids that pass through unchanged in the old-to-new
	 * direction.
	 */
	private static final long FIX_STATUS_ID = 3341731757555714L;//小于此值的有效id无需旧转新
	protected IdsDirectMappingService idsDirectMappingService = null;
	/**
	 * Defaults: request ids are old, accepted ids are new and response ids are old, so by default
	 * request ids convert old to new whenever the request accepts new ids.
	 */
	private boolean requestIdIsNewId = false;
	private boolean acceptIdIsNewId = true;
	private boolean responseIdIsNewId = false;
	
	public long convertRequestId( RequestInfo requestInfo, long paramId) {
		// A null request or a non-positive id is returned as is, before any flag or service is
		// consulted.
		if (null == requestInfo || paramId <= 0) {
			return paramId;
		}
		if (!isNeedToConvertRequestId(requestInfo)) {
			return paramId;
		}
		// The status bypass applies only in the old-to-new direction; in the new-to-old direction
		// every positive status id goes to the service.
		if (requestInfo.paramType == Type.STATUS && isRequestIdOldToNew() && isFixStatusId(paramId)) {
			return paramId;
		}
		return convertRequestId(requestInfo.paramType, requestInfo.paramName, paramId, isRequestIdOldToNew());
	}
	
	public long convertResponseId(ResponseInfo.Node node, long paramId) {
		if (null == node || paramId <= 0) {
			return paramId;
		}
		// Unlike the request path, this decision ignores the node and depends only on helper-wide
		// flags.
		if (!isNeedToConvertResponseId()) {
			return paramId;
		}
		return convertResponseId(node.type, node.name, paramId, isResponseIdOldToNew());
	}
	
	/**
	 * The direction comes from the response setting only; when no conversion is needed, each id
	 * maps to itself.
	 */
	public Map<Long, Long> convertResponseIdBatch(Type type, List<Long> paramIds) {
		// Passing a null type routes convertIdMap to its identity branch, so each id maps to
		// itself.
		if (!isNeedToConvertResponseId()) {
			return convertIdMap(null, paramIds, false);
		}
		return convertIdMap(type, paramIds, isResponseIdOldToNew());
	}

	/**
	 * @param requestInfo
	 * @param ids 要转换的id集合
	 * @return 返回一个List，其中的id已经按指定方向转换，转换失败的id被略去；全部失败时返回原id集合
	 */	
	public List<Long> convertRequestIdListIgnoreFailedId(RequestInfo requestInfo, List<Long> ids) {
		// A null or empty list is returned as the same object, not a copy.
		if (null == requestInfo || null == ids || 0 == ids.size()) {
			return ids;
		}
		if (!isNeedToConvertRequestId(requestInfo)) {
			return ids;
		}
		Map<Long, Long> convertedIdMap = null;
		Map<Long, Long> tempconvertedIdsMap = new HashMap<Long, Long>();
		List<Long> tempparamIds = new ArrayList<Long>();
		// Status ids are split so that fixed ids skip the service and only the rest are sent for
		// conversion.
		if (requestInfo.paramType == Type.STATUS) {
			if (isRequestIdOldToNew() && (null != ids)) {
				Iterator<Long> it = ids.iterator();
				while ( it.hasNext() ) {
					long paramId = it.next();
	    			if (isFixStatusId(paramId)) {
	    				tempconvertedIdsMap.put(paramId, paramId);
	    			} else {
	    				tempparamIds.add(paramId);
	    			}
	    		}
	    	} else {
	    		tempparamIds.addAll(ids);
	    	}
	   		convertedIdMap = convertIdMap(requestInfo.paramType, tempparamIds, isRequestIdOldToNew());
	   		// Fixed ids, mapped to themselves, are merged back so that the lookup in input order
	   		// finds them too.
	   		convertedIdMap.putAll(tempconvertedIdsMap);
		} else {
			convertedIdMap = convertIdMap(requestInfo.paramType, ids, isRequestIdOldToNew());
		}

		if (null != convertedIdMap && 0 != convertedIdMap.size()) {
			List<Long> result = getMapValuesByListOrder(convertedIdMap, ids);
			// An empty result means no id converted to a positive value, so the original list is
			// returned in place of an empty one.
			if (null == result || 0 == result.size()) {
				return ids;
			} else {
				return result;
			}
		} else {
			//此处只记录日志
			ApiLogger.warn("###########convertIdList error return null,type="+requestInfo.paramType+" ids="
					+ids+" oldToNew="+isRequestIdOldToNew());
			// Conversion failure does not throw; the caller gets the unconverted ids back.
			return ids;
		}
	}
	
	//有效且 id < FIX_STATUS_ID
	private boolean isFixStatusId (long id) {
		return UuidHelper.isValidId(id) && id < FIX_STATUS_ID;
	}
	
	private long convertRequestId(Type paramType, String paramName, long paramId, boolean isOldToNew) {
		long convertedId = paramId;
		if (paramType == Type.STATUS) {
			// Since and max parameters go to range conversions; any other parameter name of the
			// same type goes to plain id conversion.
			if ( paramName.equalsIgnoreCase(SINCE_ID)) {
				convertedId = getMatchStatusSinceId(paramId, isOldToNew);
			} else if (paramName.equalsIgnoreCase(MAX_ID)) {
				convertedId = getMatchStatusMaxId(paramId, isOldToNew);
			} else {
				convertedId = idsDirectMappingService.convertStatusId(paramId, isOldToNew);
			}
		} else if (paramType == Type.COMMENT) {
			if ( paramName.equalsIgnoreCase(SINCE_ID)) {
				convertedId = getMatchCommentSinceId(paramId, isOldToNew);
			} else if (paramName.equalsIgnoreCase(MAX_ID)) {
				convertedId = getMatchCommentMaxId(paramId, isOldToNew);
			} else {
				convertedId = idsDirectMappingService.convertCommentId(paramId, isOldToNew);
			}
		} else {
			// Types other than STATUS and COMMENT keep the id unchanged.
			convertedId = paramId;
		}
		return convertedId;
	}
	
	/**
	 * Public overload that takes the direction explicitly and skips the null, positivity and
	 * need-to-convert checks made by the node-based overload.
	 */
	public long convertResponseId(Type paramType, String paramName, long paramId, boolean isOldToNew) {
		long convertedId = paramId;
		if (paramType == Type.STATUS) {
			convertedId = idsDirectMappingService.convertStatusId(paramId, isOldToNew);
		} else if (paramType == Type.COMMENT) {
			convertedId = idsDirectMappingService.convertCommentId(paramId, isOldToNew);
		} else {
			convertedId = paramId;
		}
		return convertedId;
	}

	public Map<Long, Long> convertIdMap(Type type, List<Long> paramIds, boolean isOldToNew) {
		// A null list gives null, while an empty list with an unhandled type gives an empty map.
		if (null == paramIds){
			return null;
		}
		Map<Long, Long> convertedIdsMap = null;
		if (type == Type.STATUS) {
			convertedIdsMap = idsDirectMappingService.convertStatusIds(paramIds, isOldToNew);
		} else if (type == Type.COMMENT) {
			convertedIdsMap = idsDirectMappingService.convertCommentIds(paramIds, isOldToNew);
		} else {
			// Unhandled types, including null, get an identity map without calling the service.
			convertedIdsMap =  new HashMap<Long, Long>();
			if (paramIds.size() > 0) {
				for (Long l : paramIds) {
					convertedIdsMap.put(l, l);
				}
			}
			return convertedIdsMap;
		}

		return convertedIdsMap;
	}
	
	//在原列表中顺序取出转换后的id，如果转换id后再过滤掉无法转换的，会导致原请求的排序被改变
	private List<Long> getMapValuesByListOrder(Map<Long, Long> map, List<Long> list){
		List<Long> result = new ArrayList<Long>();
		for (Long l : list) {
			Long value = map.get(l);
			if (null != value && value > 0) {
				result.add(value);
			}
		}
		return result;
	}
	
	private long getMatchStatusSinceId(long sinceId, boolean isOldToNew){

			return idsDirectMappingService.convertStatusSinceId(sinceId, isOldToNew);

	}
	
	private long getMatchStatusMaxId(long maxId, boolean isOldToNew){

			return idsDirectMappingService.convertStatusMaxId(maxId, isOldToNew);

	}
	
	private long getMatchCommentSinceId(long sinceId, boolean isOldToNew){

			return idsDirectMappingService.convertCommentSinceId(sinceId, isOldToNew);

	}
	
	private long getMatchCommentMaxId(long maxId, boolean isOldToNew){

			return idsDirectMappingService.convertCommentMaxId(maxId, isOldToNew);

	}
	
	//如果新旧状态不一致需要转换
	private boolean isNeedToConvertRequestId(RequestInfo requestInfo){
		// Conversion is needed only when the kind of id the request carries differs from the kind
		// the client accepts.
		return ( (requestIdIsNewId == isAcceptIdIsNewId(requestInfo)) ? false : true);
	}
	
	//请求id是否需要旧转新
	private boolean isRequestIdOldToNew(){
		// Request ids marked new convert new to old; otherwise they convert old to new.
		if (requestIdIsNewId) { //请求id是新id，
			return false;//新转旧
		}
		return true;//旧转新
	}
	
	private boolean isAcceptIdIsNewId(RequestInfo requestInfo){
		// A request that does not accept new ids forces false; otherwise the helper-wide
		// acceptIdIsNewId decides, so the result is true only if both are true.
		if (!requestInfo.acceptParamIsNewId){
			return requestInfo.acceptParamIsNewId;
		}
		return acceptIdIsNewId;
	}
	
	private boolean isNeedToConvertResponseId(){

		// With the defaults (accept new, response old) response ids are converted.
		return (acceptIdIsNewId == responseIdIsNewId) ? false : true;
	}
	
	private boolean isResponseIdOldToNew(){
		// With the defaults responseIdIsNewId is false, so this returns false and response ids are
		// converted new to old.
		if (responseIdIsNewId) { //响应id是新id，
			return true;//请求旧转新
		}
		return false;//请求新转旧
	}

	public IdsDirectMappingService getIdsDirectMappingService() {
		return idsDirectMappingService;
	}

	public void setIdsDirectMappingService(
			IdsDirectMappingService idsDirectMappingService) {
		this.idsDirectMappingService = idsDirectMappingService;
	}

	public void setRequestIdIsNewId(boolean requestIdIsNewId) {
		this.requestIdIsNewId = requestIdIsNewId;
	}

	public void setAcceptIdIsNewId(boolean acceptIdIsNewId) {
		this.acceptIdIsNewId = acceptIdIsNewId;
	}

	public void setResponseIdIsNewId(boolean responseIdIsNewId) {
		this.responseIdIsNewId = responseIdIsNewId;
	}

}
