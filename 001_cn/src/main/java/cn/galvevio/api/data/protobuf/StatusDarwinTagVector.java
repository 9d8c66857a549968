/*
 * Holds the two tag lists of a status, Darwin tags and hot-weibo tags. Each tag renders itself as
 * a JsonBuilder object through toJsonObj. A Darwin tag writes its optional fields only when they
 * are set. A hot-weibo tag always writes its strings and leaves out only a missing weight.
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 微博的标签：达尔文标签和热微博标签。与 pb 的互转见 cn.galvevio.api.data.model.StatusDarwinTagVectorPBUtil。
 */
public class StatusDarwinTagVector {
	/**
	 * Both lists stay null until their setters are called, so callers must check for null before
	 * iterating.
	 */
	private List<DarwinTag> darwinTags;
	private List<HotWeiboTag> hotWeiboTags;

	public List<DarwinTag> getDarwinTags() {
		return darwinTags;
	}

	public void setDarwinTags(List<DarwinTag> darwinTags) {
		this.darwinTags = darwinTags;
	}

	public List<HotWeiboTag> getHotWeiboTags() {
		return hotWeiboTags;
	}

	public void setHotWeiboTags(List<HotWeiboTag> hotWeiboTags) {
		this.hotWeiboTags = hotWeiboTags;
	}

	/**
	 * 达尔文标签
	 */
	public static class DarwinTag {
		private String objectType;
		private String objectId;
		private String displayName;
		/** 标签对象的分类，如 movie；没有时为 "" */
		private String bdObjectType = "";
		/**
		 * Weight and objPos are boxed so that null can mean absent, and toJsonObj leaves absent
		 * ones out.
		 */
		private Double weight;
		/** 标签在微博中的位置 */
		private Double objPos;

		public DarwinTag() {
		}

		/**
		 * bdObjectType is stored as given, so passing null replaces the "" default. toJsonObj
		 * treats null and "" the same.
		 */
		public DarwinTag(String objectType, String objectId, String displayName, String bdObjectType) {
			this.objectType = objectType;
			this.objectId = objectId;
			this.displayName = displayName;
			this.bdObjectType = bdObjectType;
		}

		public DarwinTag(String objectType, String objectId, String displayName, String bdObjectType, Double weight,
				Double objPos) {
			this(objectType, objectId, displayName, bdObjectType);
			this.weight = weight;
			this.objPos = objPos;
		}

		public String getObjectType() {
			return objectType;
		}

		public void setObjectType(String objectType) {
			this.objectType = objectType;
		}

		public String getObjectId() {
			return objectId;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getBdObjectType() {
			return bdObjectType;
		}

		public Double getWeight() {
			return weight;
		}

		public Double getObjPos() {
			return objPos;
		}

		/**
		 * bd_object_type, weight and obj_pos are written only when they are set.
		 */
		public JsonBuilder toJsonObj() {
			JsonBuilder json = new JsonBuilder();
			json.append("object_type", objectType);
			json.append("object_id", objectId);
			json.append("display_name", displayName);
			// isNotEmpty skips both null and "". For example, a tag with bdObjectType "" and no
			// numbers outputs only object_type, object_id and display_name.
			if (StringUtils.isNotEmpty(bdObjectType)) {
				json.append("bd_object_type", bdObjectType);
			}
			if (weight != null) {
				// doubleValue unboxes only after the null check, so an unset weight cannot throw
				// here.
				json.append("weight", weight.doubleValue());
			}
			if (objPos != null) {
				json.append("obj_pos", objPos.doubleValue());
			}
			return json.flip();
		}
	}

	/**
	 * 热微博标签
	 */
	public static class HotWeiboTag {
		private String tagId;
		private String tagType;
		private String tagName;
		/** 0.0 ~ 1.0 */
		private Double tagWeight;
		private String tagSchema;

		public HotWeiboTag(String tagId, String tagType, String tagName, Double tagWeight, String tagSchema) {
			this.tagId = tagId;
			this.tagType = tagType;
			this.tagName = tagName;
			this.tagWeight = tagWeight;
			this.tagSchema = tagSchema;
		}

		public String getTagId() {
			return tagId;
		}

		public String getTagType() {
			return tagType;
		}

		public String getTagName() {
			return tagName;
		}

		public Double getTagWeight() {
			return tagWeight;
		}

		public String getTagSchema() {
			return tagSchema;
		}

		/**
		 * Uses the field names of the input JSON, so what is set reads back the same.
		 */
		public JsonBuilder toJsonObj() {
			JsonBuilder json = new JsonBuilder();
			json.append("tagId", tagId);
			json.append("tagType", tagType);
			json.append("tagName", tagName);
			// The weight is the only optional key. The string fields are passed to append even
			// when null.
			if (tagWeight != null) {
				json.append("tagWeight", tagWeight.doubleValue());
			}
			json.append("tagSchema", tagSchema);
			return json.flip();
		}
	}
}
