/*
 * Stores and reads a status's object-id list through StatusObjectIdMappingDao, always under the
 * single field name STATUS_OBJECT_ID_MAPPING_FILED. Writes skip the DAO for empty input, and reads
 * turn a missing entry into an empty list.
 */
package com.weibo.api.status.service.impl;

import com.weibo.api.status.dao.StatusObjectIdMappingDao;
import com.weibo.api.status.service.StatusObjectIdMappingService;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service("statusObjectIdMappingService")
public class StatusObjectIdMappingServiceImpl implements StatusObjectIdMappingService {

	public static final String STATUS_OBJECT_ID_MAPPING_FILED = "oidl";

	@Resource
	private StatusObjectIdMappingDao statusObjectIdMappingDao;

	@Override
	public boolean addObjectIdList(long statusId, List<String> objectIdList) {
		// A null or empty list counts as success without touching storage, so an empty list is
		// never written.
		if (CollectionUtils.isEmpty(objectIdList)) {
			return true;
		}
		return statusObjectIdMappingDao.add(statusId, STATUS_OBJECT_ID_MAPPING_FILED, objectIdList);
	}

	@Override
	public List<String> getObjectIdList(long statusId) {
		List<String> objectIdList = statusObjectIdMappingDao.get(statusId, STATUS_OBJECT_ID_MAPPING_FILED);
		if (objectIdList == null) {
			return Collections.emptyList();
		}
		return objectIdList;
	}

}
