/*
 * Counts reads of the objects attached to statuses by calling an HTTP endpoint. reads hands the
 * work to a shared pool and returns at once. The task maps each status id to its object ids and
 * builds a list of distinct objects and a list of object-to-time pairs. It sends both in one GET,
 * and the reply is checked only for logging.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.api.status.service.ObjectReadCountService;
import com.weibo.api.status.service.StatusObjectIdMappingService;
import com.weibo.api.status.task.StatusCountTaskExector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("objectReadCountService")
public class ObjectReadCountServiceImpl implements ObjectReadCountService {
	
	private static ApacheHttpClient  darwin_httpclient	=	new	ApacheHttpClient(50, 50, 50, 1024 * 1024);
	private static String DARWIN_OBJECT_URL =	"http://i.api.internal.example/2/darwin/object/trend_incr.json";
	@Resource
	private StatusObjectIdMappingService statusObjectIdMappingService;

	/**
	 * The URL and the HTTP client are static, so this setter changes the target for every
	 * instance, not just this one.
	 */
	public void setDarwinObjectUrl(String url) {
		DARWIN_OBJECT_URL = url;
	}

	@Override
	public void reads(final long uid, final long[] ids) {
		
		StatusCountTaskExector.objectReadCountPool.submit(new Runnable() {
			@Override
			public void run() {
				readObject(uid, ids);
			}
		});
	}
	/**
	 * Example: status A maps to [o1] and status B to [o1, o2]. objid gets o1 and o2 once each, in
	 * set order rather than input order. minfo gets o1~tA,o1~tB,o2~tB, with each status's creation
	 * time taken from its id, so a repeated object keeps one time per status. With no object ids
	 * at all, no request is made.
	 */
	private void readObject(long uid, long[] ids) {
		StringBuilder objectIdsSb = new StringBuilder();
		StringBuilder objectTimesSb = new StringBuilder();
		Set<String> objectIdSet = new HashSet<>();

		for (long id : ids) {
			long createTime = UuidHelper.getTimeFromId(id);
			List<String> objectIdList = statusObjectIdMappingService
					.getObjectIdList(id);
			for (String objectId : objectIdList) {
				objectIdSet.add(objectId);
				objectTimesSb.append(objectId).append("~").append(createTime)
						.append(",");
			}
		}

		// Drops the trailing comma left by the loop.
		if (objectTimesSb.length() != 0) {
			objectTimesSb.deleteCharAt(objectTimesSb.length() - 1);
		}
		for (String objectId : objectIdSet) {
			objectIdsSb.append(objectId).append(",");
		}
		if (objectIdsSb.length() != 0) {
			objectIdsSb.deleteCharAt(objectIdsSb.length() - 1);
			incrObjectReadCount(uid, objectIdsSb.toString(),
					objectTimesSb.toString());
		}
	}
	private void incrObjectReadCount(long uid, String objectIds,
			String objectTimes) {
		StringBuilder url = new StringBuilder(128);
		url.append(DARWIN_OBJECT_URL).append("?");
		url.append("objid=").append(objectIds);
		url.append("&fid=").append(uid);
		// ts is the current Unix time in seconds.
		url.append("&ts=").append(System.currentTimeMillis() / 1000);
		url.append("&minfo=").append(objectTimes);
		url.append("&name=read");

		// The reply only feeds logging. An empty reply, a status of error, or a reply that cannot
		// be parsed is logged as a warning; nothing is retried or reported to the caller.
		String	result	=	darwin_httpclient.getAsync(url.toString());
		if (StringUtils.isNotEmpty(result)) {
			try {
				JsonWrapper wrapper = new JsonWrapper(result);
				if ("error".equalsIgnoreCase(wrapper.get("status"))) {
					String errorMsg = wrapper.get("msg");

					ApiLogger.warn("ObjectReadCountService incrStatusObjectReadCount failed, uid:"	+ uid	+	", objectIds:" + objectIds +", errorMsg:" + errorMsg);
				}
			} catch (Exception e1) {
				ApiLogger.warn("ObjectReadCountService incrStatusObjectReadCount failed, uid="+ uid	+	", objectIds:"	+	objectIds	+	", result:"	+	result , e1);
			}
		} else {
			ApiLogger.warn("ObjectReadCountService incrStatusObjectReadCount get result empty, uid:" + uid	+	", objectIds:"	+	objectIds);
		}
	}
}
