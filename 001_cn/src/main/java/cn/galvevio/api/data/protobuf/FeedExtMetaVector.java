/*
 * Keeps StatusExtMeta entries ordered by numeric id, plus two counters for the whole vector.
 * Callers change the list only through addOrUpdate. It sorts the list, edits the matching entry in
 * place or inserts a new one, turns the list newest-id-first, and trims expired entries and
 * anything past 200. Each entry serializes itself to JSON, writing BigInteger and protobuf byte
 * fields as text. parseJson rebuilds an entry from that JSON, and the vector's toJson nests the
 * entries under "metas".
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.commons.util.json.Jsonable;

import com.google.common.base.Function;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

public class FeedExtMetaVector implements Jsonable {
	private int interaction;
	private int interactionRate;
	private List<StatusExtMeta> statusExtMetas;

	/**
	 * Five days in milliseconds: 5 * 24 * 3600 * 1000 = 432,000,000. addOrUpdate subtracts this
	 * from now to get its cutoff.
	 */
	public static final long EXPIRE_TIME = 5 * 24 * 3600 * 1000L;
	
	private static final int VECTOR_SIZE_LIMIT = 200;
	
	public int getInteractionRate() {
		return interactionRate;
	}

	public void setInteractionRate(int interactionRate) {
		this.interactionRate = interactionRate;
	}

	/**
	 * Applies the changed fields of an update message (interaction, interactionRate, feature,
	 * mblogTags) to the entry for id, as the editor that wrote the message applied them.
	 */
	public FeedExtMetaVector addOrUpdate(long id, final JsonWrapper changes) {
		return addOrUpdate(id, new Function<StatusExtMeta, StatusExtMeta>() {
			@Override
			public StatusExtMeta apply(StatusExtMeta meta) {
				// Only keys present in the message are copied, so an absent key leaves the stored
				// value unchanged.
				if (changes.getJsonNode("interaction") != null) {
					meta.setInteraction(changes.getLong("interaction"));
				}
				if (changes.getJsonNode("interactionRate") != null) {
					meta.setInteractionRate(changes.getLong("interactionRate"));
				}
				if (changes.getJsonNode("feature") != null) {
					meta.setFeature(changes.getLong("feature"));
				}
				// A non-array mblogTags is ignored. An array replaces the whole tag list, so an
				// empty array clears it.
				JsonNode tags = changes.getJsonNode("mblogTags");
				if (tags != null && tags.isArray()) {
					List<Long> mblogTags = new ArrayList<Long>(tags.size());
					for (JsonNode tag : tags) {
						mblogTags.add(tag.getValueAsLong());
					}
					meta.setMblogTags(mblogTags);
				}
				return meta;
			}
		});
	}

	/**
	 * Edits the entry for id, creating it first when absent, and returns this. The editor's return
	 * value is discarded. On return the list runs by descending id, so each call re-sorts it
	 * before searching.
	 */
	public FeedExtMetaVector addOrUpdate(long id, Function<StatusExtMeta, ?> editor) {
		// Entries whose id is below the id UuidHelper derives for five days ago are cut off below.
		Date edge = new Date(System.currentTimeMillis() - EXPIRE_TIME);
		long minId = UuidHelper.getIdByDate(edge);

		// Covers both a null and an empty list, so a new vector gets a mutable list to insert
		// into.
		if (CollectionUtils.isEmpty(getStatusExtMetas())) {
			setStatusExtMetas(new ArrayList<StatusExtMeta>(1));
		}
		List<StatusExtMeta> statusExtMetas = getStatusExtMetas();
		// Binary search needs ascending order. compareTo looks only at id, so a probe carrying
		// just the id finds the stored entry.
		Collections.sort(statusExtMetas);
		StatusExtMeta targetStatusExtMeta = new StatusExtMeta();
		targetStatusExtMeta.setId(id);
		int position = Collections.binarySearch(statusExtMetas, targetStatusExtMeta);
		if (position >= 0) {
			statusExtMetas.get(position).update(editor);
		} else {
			targetStatusExtMeta.update(editor);
			// A miss returns -(insertionPoint) - 1, so Math.abs(position + 1) is the insertion
			// point: position -3 inserts at index 2. The editor runs first, so a new entry holds
			// only the id plus what the editor set.
			statusExtMetas.add(Math.abs(position + 1), targetStatusExtMeta);
		}
		// truncate
		Collections.reverse(statusExtMetas);
		int endPosition = statusExtMetas.size();
		for (int i=0; i<statusExtMetas.size(); i++) {
			if (statusExtMetas.get(i).getId() < minId) {
				endPosition = i;
				break;
			}
		}
		// truncate size limit
		endPosition = Math.min(endPosition, VECTOR_SIZE_LIMIT);
		if (endPosition < statusExtMetas.size()) {
			// subList is a view backed by the previous list, so the field is reassigned to that
			// view.
			statusExtMetas = statusExtMetas.subList(0, endPosition);
		}
		setStatusExtMetas(statusExtMetas);//rebind
		return this;
	}

	/**
	 * Sorting and binary search compare id alone, so two entries with the same id but different
	 * fields count as equal.
	 */
	public static class StatusExtMeta implements Comparable<StatusExtMeta>,
			Jsonable {
		private long uid;
		private long id;
		private BigInteger similarity;
		private String blockOid;
		private String blockTopicMd5;
		private BigInteger exposure;
		private int appid;
		private int[] bizIds;
		private long interaction;
		private boolean hasForeignUrl;
		private List<StatusExposureWrapper.StatusExposure> statusExposure;
		private long interactionRate;
		private List<Long> mblogTags;
		private long feature;

		public StatusExtMeta() {
		}

		public StatusExtMeta(long id, long uid, BigInteger similarity) {
			this.id = id;
			this.similarity = similarity;
			this.uid = uid;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public BigInteger getSimilarity() {
			return similarity;
		}

		public void setSimilarity(BigInteger similarity) {
			this.similarity = similarity;
		}

		public String getBlockOid() {
			return blockOid;
		}

		public void setBlockOid(String blockOid) {
			this.blockOid = blockOid;
		}

		public String getBlockTopicMd5() {
			return blockTopicMd5;
		}

		public void setBlockTopicMd5(String blockTopicMd5) {
			this.blockTopicMd5 = blockTopicMd5;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public BigInteger getExposure() {
			return exposure;
		}

		public void setExposure(BigInteger exposure) {
			this.exposure = exposure;
		}

		public List<StatusExposureWrapper.StatusExposure> getStatusExposure() {
			return statusExposure;
		}

		public void setStatusExposure(
				List<StatusExposureWrapper.StatusExposure> statusExposure) {
			this.statusExposure = statusExposure;
		}

		public int getAppid() {
			return appid;
		}

		public void setAppid(int appid) {
			this.appid = appid;
		}

		public int[] getBizIds() {
			return bizIds;
		}

		public void setBizIds(int[] bizIds) {
			this.bizIds = bizIds;
		}

		public long getInteraction() {
			return interaction;
		}

		public void setInteraction(long interaction) {
			this.interaction = interaction;
		}

		public boolean isHasForeignUrl() {
			return hasForeignUrl;
		}

		public void setHasForeignUrl(boolean hasForeignUrl) {
			this.hasForeignUrl = hasForeignUrl;
		}

		public long getInteractionRate() {
			return interactionRate;
		}

		public void setInteractionRate(long interactionRate) {
			this.interactionRate = interactionRate;
		}

		public List<Long> getMblogTags() {
			return mblogTags;
		}

		public void setMblogTags(List<Long> mblogTags) {
			this.mblogTags = mblogTags;
		}

		public long getFeature() {
			return feature;
		}

		public void setFeature(long feature) {
			this.feature = feature;
		}

		@Override
		public int compareTo(StatusExtMeta o) {
			return id < o.getId() ? -1 : (id == o.getId() ? 0 : 1);
		}

		/**
		 * The editor has to change the meta it is given in place; what it returns (e.g. the changed
		 * fields as JSON) is handed back to the caller.
		 */
		public <T> T update(Function<StatusExtMeta, T> editor){
			return editor.apply(this);
		}

		@Override
		public String toJson() {
			JsonBuilder json = new JsonBuilder();
			json.append("id", id);
			json.append("uid", uid);
			json.append("similarity",
					similarity != null ? similarity.toString() : null);
			json.append("interaction", interaction);
			json.append("blockOid",
					StringUtils.isNotBlank(blockOid) ? blockOid : "");
			json.append("blockTopicMd5",
					StringUtils.isNotBlank(blockTopicMd5) ? blockTopicMd5 : "");
			if (bizIds != null) {
				json.appendIntArr("biz_ids", bizIds);
				json.append("appid", appid);
			}
			json.append("hasForeignUrl", hasForeignUrl);
			// A non-empty exposure list becomes a raw JSON array of Exposure objects. An empty
			// list is written as its toString() text, and null stays null.
			if (CollectionUtils.isNotEmpty(statusExposure)) {
				JSONArray jsonArray = JSONArray
						.fromObject(getExposureList(statusExposure));
				json.appendJsonValue("exposure", jsonArray.toString());
			} else {
				json.append("exposure", statusExposure != null ? statusExposure
						.toString() : null);
			}
			return json.flip().toString();
		}

		/**
		 * Each protobuf exposure's bytes are read as a two's-complement BigInteger. Empty bytes
		 * give null instead, because new BigInteger of an empty array throws.
		 */
		public static List<Exposure> getExposureList(
				List<StatusExposureWrapper.StatusExposure> exposureList) {
			List<Exposure> expoList = new ArrayList<Exposure>();
			for (StatusExposureWrapper.StatusExposure exposure : exposureList) {
				Exposure expo = new Exposure(exposure.getType(),
						exposure.getExposure().isEmpty() ? null
								: new BigInteger(exposure.getExposure().toByteArray()));
				expoList.add(expo);
			}
			return expoList;
		}

		/**
		 * Reverses toJson for the fields it writes. Blank block strings leave those fields null,
		 * and each exposure node's "type" and "expo" go back into protobuf builders.
		 */
		public static StatusExtMeta parseJson(JsonWrapper json) {
			long id = json.getLong("id");
			long uid = json.getLong("uid");
			String similarity = json.getString("similarity");
			JsonNode exposure = json.getJsonNode("exposure");
			long interaction = json.getLong("interaction");
			boolean hasForeignUrl = json.getBoolean("hasForeignUrl");
			String oids = json.getString("blockOid");
			String topicMd5 = json.getString("blockTopicMd5");
			StatusExtMeta statusExtMeta = new StatusExtMeta();
			statusExtMeta.setId(id);
			statusExtMeta.setUid(uid);
			if (similarity != null) {
				statusExtMeta.setSimilarity(new BigInteger(similarity));
			}
			if (StringUtils.isNotBlank(oids)) {
				statusExtMeta.setBlockOid(oids);
			}
			if (StringUtils.isNotBlank(topicMd5)) {
				statusExtMeta.setBlockTopicMd5(topicMd5);
			}
			if (exposure != null) {
				List<StatusExposureWrapper.StatusExposure> exposureList = new ArrayList<StatusExposureWrapper.StatusExposure>();
				Iterator<JsonNode> iter = exposure.iterator();
				while (iter.hasNext()) {
					JsonNode node = iter.next();
					if (node != null) {
						StatusExposureWrapper.StatusExposure.Builder exp = StatusExposureWrapper.StatusExposure
								.newBuilder();
						exp.setType(node.get("type").getIntValue());
						// Without a big-integer expo the bytes stay unset, and getExposureList
						// then reads the value back as null.
						if (node.get("expo").getBigIntegerValue() != null) {
							exp.setExposure(ByteString.copyFrom(node.get("expo")
									.getBigIntegerValue().toByteArray()));
						}
						exposureList.add(exp.build());
					}
				}
				statusExtMeta.setStatusExposure(exposureList);
			}
			// An absent or empty biz_ids leaves bizIds null, so a later toJson again omits biz_ids
			// and appid.
			String[] bizIds = json.getStringArr("biz_ids");
			if (null != bizIds && bizIds.length > 0) {
				statusExtMeta.setBizIds(ArrayUtil.toRawIntArr(bizIds));
			}
			int appid = json.getInt("appid", 0);
			if (appid > 0) {
				statusExtMeta.setAppid(appid);
			}
			statusExtMeta.setInteraction(interaction);
			statusExtMeta.setHasForeignUrl(hasForeignUrl);
			return statusExtMeta;
		}
	}

	public List<StatusExtMeta> getStatusExtMetas() {
		return statusExtMetas;
	}

	public void setStatusExtMetas(List<StatusExtMeta> statusExtMetas) {
		this.statusExtMetas = statusExtMetas;
	}

	public int getInteraction() {
		return interaction;
	}

	public void setInteraction(int interaction) {
		this.interaction = interaction;
	}

	@Override
	public String toJson() {
		JsonBuilder json = new JsonBuilder();
		json.append("interaction", interaction);
		json.append("interactionRate", interactionRate);
		// Each entry is appended through its own toJson. A null list is written as null.
		json.appendArr(
				"metas",
				statusExtMetas != null ? statusExtMetas
						.toArray(new StatusExtMeta[statusExtMetas.size()])
						: null);
		return json.flip().toString();
	}
}
