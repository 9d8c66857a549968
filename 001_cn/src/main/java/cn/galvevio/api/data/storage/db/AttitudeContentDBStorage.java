/*
 * Builds protobuf bytes for attitudes read from AttitudeShardDao for keys ending in .cap, one key
 * at a time through get or many through getMulti. Each raw attitude passes through
 * loadAttitudeAttach, which fills its author from SinaUserService and its source status from
 * StatusContentService, with StatusContentAssemble adding that status's user and retweet data,
 * before AttitudePBUtil serializes it. Writes, deletes and CAS calls report true without storing,
 * and getCas returns null. All four collaborators are set through setters and must be in place
 * before any read.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.AttitudePBUtil;
import cn.galvevio.api.data.service.SinaUserService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.data.status.service.StatusContentAssemble;
import com.weibo.api.data.status.service.StatusContentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttitudeContentDBStorage extends StorageAble<byte[]> {

	private AttitudeShardDao attitudeShardDao;
	private SinaUserService sinaUserService;
	private StatusContentService statusContentService;
	private StatusContentAssemble statusContentAssemble;

	@Override
	public byte[] get(String key){
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug(new StringBuilder(32).append("Load Attitude Content from db, key=").append(key));
		}
		String sqlKey = getSqlKey(key);
		// A sql key of "0" returns null with a warning and no database call; any suffix other than
		// .cap throws IllegalArgumentException.
		if("0".equals(sqlKey)){
			ApiLogger.warn(new StringBuilder(64).append("Warn: attitude content sql key is zero:").append(key));
			return null;
		}
		if(key.endsWith(".cap")){
			return getAttitudePB(sqlKey);
		}
		throw new IllegalArgumentException("Error: unsupport type for get attitude content, key=" + key);
	}

	@Override
	public Map<String, byte[]> getMulti(String[] keys) {
		// An empty key array gives null, not an empty map, and is logged as an error.
		if (keys.length == 0) {
			ApiLogger.error("Load Attitude Contents from db, keys.length = 0");
			return null;
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load Attitude Contents from db, keys=").append(Arrays.asList(keys)));
		}
		String[] sqlKeys = getSqlKeys(keys);
		// Suffix and type come from keys[0] alone and are applied to every key, so a batch must
		// share one suffix; result keys are rebuilt as the attitude id plus that suffix.
		String keySuffix = getKeySuffix(keys[0]);
		if(keys[0].endsWith(".cap")) {
			return getAttitudesPB(sqlKeys, keySuffix);
		}
		throw new IllegalArgumentException("Error: unsupport type for get attitude content, keys=" + Arrays.asList(keys));
	}

	@Override
	public boolean set(String key, byte[] value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key, byte[] value) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	@Override
	public CasValue<byte[]> getCas(String key) {
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<byte[]> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<byte[]> value,
			Date expdate) {
		return true;
	}

	private byte[] getAttitudePB(String idStr) {
		// Returns null both when the dao finds no row and when loadAttitudeAttach returns null;
		// the not-found line is logged in either case.
		long id = Util.convertLong(idStr);
		Attitude attitude = attitudeShardDao.getRawAttitude(id);
		if(attitude!=null){
			attitude = loadAttitudeAttach(attitude);
			if(attitude!=null){
				return AttitudePBUtil.toPB(attitude);
			}else{
				ApiLogger.info(new StringBuilder(64).append("Attitude - Load attch for attitude false, id=").append(idStr));
			}
		}
		ApiLogger.info(new StringBuilder(64).append("Not fount attitude, id=").append(idStr));
		return null;
	}

	private Map<String, byte[]> getAttitudesPB(String[] attitudeIds, String keySuffix) {
		long[] ids = ApiUtil.toRawLongArr(attitudeIds);
		List<Attitude> attitudes = null;
		List<Attitude> rawAttitudes = attitudeShardDao.getRawAttitudes(ids);
		// A null or empty dao result leaves attitudes null, so an empty map is returned; ids with
		// no row are simply absent from the map.
		if(rawAttitudes!=null && rawAttitudes.size()>0){
			attitudes = loadAttachForAttitudes(rawAttitudes);
		}
		Map<String, byte[]> attitudeMap = new HashMap<String, byte[]>();
		if(attitudes != null){
			for(Attitude attitude : attitudes){
				attitudeMap.put(attitude.id + keySuffix, AttitudePBUtil.toPB(attitude));
			}
		}
		return attitudeMap;
	}

	private List<Attitude> loadAttachForAttitudes(List<Attitude> bareAttitudes) {
		// Keeps an attitude only when loadAttitudeAttach returns non-null; each kept entry is the
		// same instance, filled in place.
		List<Attitude> attitudes = new ArrayList<Attitude>(bareAttitudes.size());
		for(Attitude attitude : bareAttitudes){
			if(loadAttitudeAttach(attitude)!=null){
				attitudes.add(attitude);
			}
		}
		return attitudes;
	}

	public void setAttitudeShardDao(AttitudeShardDao attitudeShardDao) {
		this.attitudeShardDao = attitudeShardDao;
	}

	public void setSinaUserService(SinaUserService sinaUserService) {
		this.sinaUserService = sinaUserService;
	}

	public StatusContentService getStatusContentService() {
		return statusContentService;
	}

	public void setStatusContentService(StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	public StatusContentAssemble getStatusContentAssemble() {
		return statusContentAssemble;
	}

	public void setStatusContentAssemble(StatusContentAssemble statusContentAssemble) {
		this.statusContentAssemble = statusContentAssemble;
	}
	
	/**
	 * Fills a missing author and source status in place and returns the same object; null comes
	 * back only for a null input. Each lookup runs only when its field is null and its db id is
	 * positive, so an already filled attitude makes no calls. An exception from the services is
	 * logged with the ids, and the attitude is still returned, possibly incomplete.
	 */
	public Attitude loadAttitudeAttach(Attitude attitude){
		if(attitude==null){
			return null;
		}
		try {
			if (attitude.author == null && attitude.uid_db > 0l) {
				attitude.author = sinaUserService.getBareSinaUser(attitude.uid_db, true);
			}
			if(attitude.srcStatus == null && attitude.src_status_id_db>0l){
				//load the source status and attach its user and retweet info
				attitude.srcStatus = statusContentService.get(attitude.src_status_id_db);
				statusContentAssemble.assembleUser(attitude.srcStatus);
				statusContentAssemble.assembleRt(attitude.srcStatus);
			}
			// A null status after the lookup is only logged; the method then reaches the
			// incomplete-result log below.
			if(attitude.srcStatus == null){
				ApiLogger.warn("AttitudeContentDBStorage loadAttitudeAttach  attitude.srcStatus is null, attitude id: "+attitude.id+", srcStatus id: "+attitude.src_status_id_db);
			}
			if (attitude.author != null && attitude.srcStatus != null) {
				return attitude;
			}
		} catch (Exception e) {
			ApiLogger.warn(new StringBuilder(256).append("Error: when load attitude assist info, attitudeId:")
					.append(attitude.id).append(", authorId:").append(attitude.uid_db)
					.append(", srcStatusId=").append(attitude.src_status_id_db), e);
		}
		ApiLogger.info(new StringBuilder(128).append("Info - loadAttitudeAssistInfo false, cmtid:")
				.append(attitude.id).append(" author:").append(attitude.author).append(", srcStatus")
				.append(attitude.srcStatus).append(", author.id=").append(attitude.uid_db)
				.append(", srcStatus.id=").append(attitude.src_status_id_db));
		return attitude;
	}
}
