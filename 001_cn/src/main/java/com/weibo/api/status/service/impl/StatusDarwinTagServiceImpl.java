/*
 * Keeps a tag list for each status in a memcache-backed store under "<id>.sdt", encoded as a
 * protobuf StatusDarwinTagVector. set parses the "results" array of a JSON string into tags and
 * stores the encoded vector. get decodes one entry and renders it as JSON, while
 * aggregateDarwinTags fetches the entries for many statuses in one call and writes the tags onto
 * each Status. delete drops the entry.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.model.StatusDarwinTagVectorPBUtil;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVector;
import cn.galvevio.api.data.protobuf.StatusDarwinTagVector.DarwinTag;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.status.service.StatusDarwinTagService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.stereotype.Service;

@Service("statusDarwinTagService")
public class StatusDarwinTagServiceImpl implements StatusDarwinTagService {
	/**
	 * Joined to the id with a dot, e.g. id 7 gives "7.sdt".
	 */
	private static final String KEY_SUFFIX = "sdt";

	@Resource
	private MemCacheStorage<byte[]> darwinTagCache;

	/**
	 * A single getMulti covers every status; a status with no cached value keeps its darwinTags
	 * unchanged.
	 */
	@Override
	public void aggregateDarwinTags(List<Status> statuses) {
		String[] keys = getKeys(statuses);
		Map<String, byte[]> result = darwinTagCache.getMulti(keys);
		// An empty reply skips the loop entirely.
		if (!result.isEmpty()) {
			for (Status status : statuses) {
				String key = getKey(status.id);
				byte[] value = result.get(key);
				if (value != null) {
					StatusDarwinTagVector statusDarwinTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(value);
					List<DarwinTag> darwinTags = statusDarwinTagVector.getDarwinTags();
					status.darwinTags = darwinTags;
				}
			}
		}
	}

	private String getKey(long id) {
		return new StringBuilder().append(id).append(".").append(KEY_SUFFIX).toString();
	}

	/**
	 * Keys follow the order of statuses, and a repeated status yields a repeated key.
	 */
	private String[] getKeys(List<Status> statuses) {
		List<String> keys = new ArrayList<String>();
		for (Status status : statuses) {
			keys.add(getKey(status.id));
		}
		return keys.toArray(new String[0]);
	}

	/**
	 * Each element of "results" must carry object_type, object_id and display_name. Any exception,
	 * from parsing or from the cache write, is rethrown as WeiboApiException with E_PARAM_ERROR.
	 * The returned flag comes from the cache set call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean set(long id, String darwinTagJson) {
		try {
			JsonWrapper wrapper = new JsonWrapper(darwinTagJson);
			JsonNode darwinTagNode = wrapper.getJsonNode("results");
			StatusDarwinTagVector statusDarwinTagVector = new StatusDarwinTagVector();
			List<DarwinTag> darwinTags = new ArrayList<DarwinTag>(darwinTagNode.size());
			for (int i = 0; i < darwinTagNode.size(); i++) {
				JsonNode item = darwinTagNode.getElementValue(i);
				String objectType = item.getFieldValue("object_type").getValueAsText();
				String objectId = item.getFieldValue("object_id").getValueAsText();
				String displayName = item.getFieldValue("display_name").getValueAsText();
				// An element without bd_object_type gets an empty string.
				String bdObjectType = item.getFieldValue("bd_object_type") == null ? "" : item.getFieldValue(
						"bd_object_type").getTextValue();
				DarwinTag darwinTag = new DarwinTag(objectType, objectId, displayName, bdObjectType);
				darwinTags.add(darwinTag);
			}
			statusDarwinTagVector.setDarwinTags(darwinTags);

			return darwinTagCache.set(getKey(id), StatusDarwinTagVectorPBUtil.toPB(statusDarwinTagVector));
		} catch (Exception e) {
			throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR);
		}
	}

	@Override
	public boolean delete(long id) {
		return darwinTagCache.delete(getKey(id));
	}

	/**
	 * A missing key and a stored but empty tag list both produce "result" with null.
	 */
	@Override
	public String get(long id) {
		JsonBuilder jb = new JsonBuilder();

		byte[] value = darwinTagCache.get(getKey(id));
		if (value != null) {
			StatusDarwinTagVector statusDarwinTagVector = StatusDarwinTagVectorPBUtil.parseFromPB(value);
			List<DarwinTag> darwinTags = statusDarwinTagVector.getDarwinTags();
			if (CollectionUtils.isEmpty(darwinTags)) {
				jb.appendJsonArr("result", null);
			} else {
				List<JsonBuilder> darwinTagJsons = new ArrayList<JsonBuilder>(darwinTags.size());
				for (DarwinTag darwinTag : darwinTags) {
					darwinTagJsons.add(darwinTag.toJsonObj());
				}
				jb.appendJsonArr("result", darwinTagJsons);
			}
		} else {
			jb.appendJsonArr("result", null);
		}
		return jb.flip().toString();
	}

}
