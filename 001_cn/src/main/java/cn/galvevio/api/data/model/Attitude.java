/*
 * Models one like (attitude) on a status, a comment or another object, and converts it to and from
 * JSON. toJsonObjV4 builds the newer API layout and toJsonObj the older one. With toDBJson true,
 * either method writes a storage form that swaps the nested user and status for their ids.
 * toDBJson and toString both produce the older storage form, and parseJson reads storage or API
 * JSON back. Identity rests on id and mid.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Element;

public class Attitude extends BaseStatus {

	private static final long serialVersionUID = -8550937832473387774L;

	public String type;

	public String last_attitude;

	public SinaUser author;

	/**
	 * Author id from storage JSON; getAuthorId uses it only when author is null.
	 */
	public long uid_db;

	public Date created_at;

	public Status srcStatus;

	/**
	 * Storage id of the liked status or comment, filled by parseJson from the storage key.
	 */
	public long src_status_id_db;

	public long src_status_mid_db;

	public Comment srcComment;

	public int source;

	public byte vflag = 0;

	public long old_id = 0;

	public String object_id;

	/**
	 * JSON text of the liked object, embedded in V4 API output only.
	 */
	public String object;

	public int object_type;

	/**
	 * 记录已赞的用户列表
	 * */
	public Set<Long> statusLatestAttitudeUids;

	/**
	 * 被赞对象的作者Uid
	 */
	public long targetUid;

	/**
	 * 表示赞过的赞类型
	 */
	private int attitudeType;

	/**
	 * 提醒开关
	 */
	public boolean isRemind = true;

	/**
	 * 降级时构造的赞（未落库），不计数、不写缓存
	 */
	private boolean fromDegrade;

	/**
	 * 写库时查到的同一对象上的旧赞，供写缓存时删除
	 */
	private transient List<Attitude> oldLikes;

	/**
	 * All these V4 shortcuts include the status, comment and object references and never write
	 * storage form.
	 */
	public String toJsonV4(boolean trimUser, boolean htmlEscape) {
		return toJsonObjV4(true, false, trimUser, htmlEscape).toString();
	}

	public String toJsonV4(boolean trimUser, boolean htmlEscape, boolean appendStatusLatestAttitudeUids) {
		return toJsonObjV4(true, false, trimUser, htmlEscape, appendStatusLatestAttitudeUids).toString();
	}

	public String toJsonV4(boolean trimUser, boolean htmlEscape, boolean appendStatusLatestAttitudeUids, boolean withCommonAttitude, int attitudeType) {
		return toJsonObjV4(true, false, trimUser, htmlEscape, appendStatusLatestAttitudeUids, withCommonAttitude, attitudeType).toString();
	}

	public JsonBuilder toJsonObjV4(boolean includeStatusRef, boolean toDBJson, boolean trimUser, boolean htmlEscape) {
		return toJsonObjV4(includeStatusRef, toDBJson, trimUser, htmlEscape, false);
	}

	public JsonBuilder toJsonObjV4(boolean includeStatusRef, boolean toDBJson, boolean trimUser, boolean htmlEscape, boolean appendStatusLatestAttitudeUids) {
		return toJsonObjV4(includeStatusRef, toDBJson, trimUser, htmlEscape, appendStatusLatestAttitudeUids, false, 0);
	}

	/**
	 * Key order is id, created_at, attitude, attitude_type, last_attitude (an empty string when
	 * null), then the base class's post-source keys. The author becomes uid_db in storage mode, a
	 * bare uid when trimUser is set, or else a full user object. In storage mode the status and
	 * comment references shrink to src_status_id_db plus src_status_mid_db, and mid is written
	 * only when non-null.
	 */
	public JsonBuilder toJsonObjV4(boolean includeStatusRef, boolean toDBJson, boolean trimUser, boolean htmlEscape, boolean appendStatusLatestAttitudeUids, boolean withCommonAttitude, int attitudeType) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", this.id);
		jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
		jb.append("attitude", this.type);
		setJsonBuilderAttitudeType(jb);
		if (this.last_attitude != null) {
			jb.append("last_attitude", this.last_attitude);
		} else {
			jb.append("last_attitude", "");
		}
		super.appendDisplayPostSource(jb);

		if (this.author != null) {
			if (toDBJson) {
				jb.append("uid_db", this.author.id);
			} else if (trimUser) {
				jb.append("uid", this.author.id);
			} else {
				jb.append("user", this.author.toJsonObjV4(htmlEscape));
			}
		}
		// The liker uid set goes only into API output, never into storage, and only when it has at
		// least one entry.
		if (appendStatusLatestAttitudeUids) {
			if (!toDBJson) {
				if (this.statusLatestAttitudeUids != null && this.statusLatestAttitudeUids.size() > 0) {
					// The uid set is written under "uids" as a JSON array of uids.
					jb.appendLongList("uids", new ArrayList<Long>(this.statusLatestAttitudeUids));
				}
			}
		}

		if (includeStatusRef) {
			if (srcStatus != null) {
				if (toDBJson) {
					jb.append("src_status_id_db", this.srcStatus.id);
					if (srcStatus.mid != null)
						jb.append("src_status_mid_db", srcStatus.mid);
				} else {
					jb.append("status", this.srcStatus.toJsonObjV4(trimUser, htmlEscape));
				}
			}
			if (srcComment != null) {
				if (toDBJson) {
					jb.append("src_status_id_db", this.srcComment.id);
					if (srcComment.mid != null)
						jb.append("src_status_mid_db", srcComment.mid);
				} else {
					jb.append("comment", this.srcComment.toJsonObjV4(includeStatusRef, toDBJson, trimUser, htmlEscape));
				}
			}
			// Emitted only for API output, as a nested value built from the object text.
			if(this.object != null) {
				if(!toDBJson) {
					jb.append("object", new JsonBuilder(this.object, true));
				}
			}
		}

		return jb.flip();
	}

	private void setJsonBuilderAttitudeType(JsonBuilder jb) {
		jb.append("attitude_type", getAttitudeType());
	}

	@Override
	public JsonBuilder toJsonObj() {
		return toJsonObj(true, false);
	}

	public JsonBuilder toJsonObj4Firehose() {
		return toJsonObj(true, false, true);
	}

	public JsonBuilder toJsonObj(boolean includeRef, boolean toDBJson) {
		return toJsonObj(includeRef, toDBJson, false);
	}

	/**
	 * Older layout: it uses the key type instead of attitude and has no last_attitude or
	 * attitude_type. postSource is written in its storage or API form to match the mode. Firehose
	 * mode changes only how the status is rendered. Storage mode also appends the numeric source
	 * and the ip at the end.
	 */
	public JsonBuilder toJsonObj(boolean includeRef, boolean toDBJson, boolean toFirehose) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", this.id);
		jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
		jb.append("type", this.type);
		if (this.postSource != null) {
			jb.append("source", toDBJson ? this.postSource.toDBJsonObj() : this.postSource.toJsonObj());
		}

		if (this.author != null) {
			if (toDBJson) {
				jb.append("uid_db", this.author.id);
			} else {
				jb.append("user", this.author.toJsonObj());
			}
		}

		if (includeRef) {
			if (srcStatus != null) {
				if (toDBJson) {
					jb.append("src_status_id_db", this.srcStatus.id);
					if (srcStatus.mid != null)
						jb.append("src_status_mid_db", srcStatus.mid);
				} else {
					jb.append("status", toFirehose ? this.srcStatus.toJsonObjForFirehose() : this.srcStatus.toJsonObj());
				}
			}
		}
		if (toDBJson) {
			jb.append("source", this.source);
			jb.append("ip", this.ip);
		}
		return jb.flip();
	}

	public JsonBuilder toJsonObjV4(boolean htmlEscape) {
		return toJsonObjV4(true, false, true, htmlEscape);
	}

	/**
	 * The storage form always includes the reference ids.
	 */
	@Override
	public String toDBJson() {
		JsonBuilder jb = toJsonObj(true, true);
		return jb.toString();
	}

	public static Attitude parseJson(String jsonStr) {
		return parseJson(jsonStr, false);
	}

	/**
	 * Null or empty text gives null. If the trimmed text does not end in '}', everything after the
	 * last '}' is cut off, so '{"id":5}xyz' becomes '{"id":5}'. Text with no '}' at all becomes
	 * empty, because lastIndexOf gives -1 and the cut ends at 0. Parse errors are logged and
	 * return null.
	 */
	public static Attitude parseJson(String jsonStr, boolean returnDeletedContent) {
		if (jsonStr == null || jsonStr.length() == 0)
			return null;
		JsonNode jsNode = null;
		try {
			if (!jsonStr.trim().endsWith("}"))
				jsonStr = jsonStr.substring(0, jsonStr.lastIndexOf("}") + 1);
			jsNode = new ObjectMapper().readTree(new JsonFactory().createJsonParser(new StringReader(jsonStr)));
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("Error: parse attitude json error, jsonStr=").append(jsonStr), e);
			e.printStackTrace();
			return null;
		}
		return parseJson(jsNode, returnDeletedContent);
	}

	/**
	 * Each field starts from a fresh object's default and keeps that default when its key is
	 * absent. Both API keys (user, status) and storage keys (uid_db, src_status_id_db,
	 * src_status_mid_db) are read, so either form fills what it carries.
	 */
	public static Attitude parseJson(JsonNode jsNode, boolean returnDeletedContent) {
		if (jsNode == null)
			return null;
		Attitude attitude = new Attitude();
		attitude.id = JsonUtil.getJsonLongValue(jsNode.get("id"), attitude.id);
		attitude.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"), attitude.mid);
		attitude.type = JsonUtil.getJsonTextValue(jsNode.get("type"), attitude.type);
		attitude.postSource = PostSource.parseJson(jsNode.get("source"));
		attitude.author = SinaUser.parseJson(jsNode.getFieldValue("user"));
		attitude.uid_db = JsonUtil.getJsonLongValue(jsNode.getFieldValue("uid_db"), attitude.uid_db);
		attitude.mid = JsonUtil.getJsonTextValue(jsNode.getFieldValue("mid"), attitude.mid);
		attitude.ip = JsonUtil.getJsonTextValue(jsNode.getFieldValue("ip"), attitude.ip);
		JsonNode createAtNode = jsNode.getFieldValue("created_at");
		if (createAtNode != null)
			attitude.created_at = ApiUtil.parseDate(createAtNode.getTextValue(), attitude.created_at);
		attitude.srcStatus = Status.parseJson(jsNode.getFieldValue("status"));
		attitude.src_status_id_db = JsonUtil.getJsonLongValue(jsNode.getFieldValue("src_status_id_db"), attitude.src_status_id_db);
		// The mid is read as text and turned into a long with NumberUtils.toLong, which gives 0
		// for non-numeric text. When the key is missing, the fallback is the current value's text,
		// "0".
		attitude.src_status_mid_db = NumberUtils.toLong(JsonUtil.getJsonTextValue(jsNode.getFieldValue("src_status_mid_db"), String.valueOf(attitude.src_status_mid_db)));
		attitude.source = JsonUtil.getJsonIntValue(jsNode.getFieldValue("source"), attitude.source);
		return attitude;
	}

	@Override
	public String toString() {
		return toDBJson();
	}

	@Override
	public boolean equals(Object obj) {
		// Matches hashCode, which uses the same two fields.
		if (obj == null || !(obj instanceof Attitude))
			return false;
		Attitude cmt = (Attitude) obj;
		// Equal only when ids match and the mids are equal or both null.
		return (this.id == cmt.id) && (this.mid == null ? cmt.mid == null : this.mid.equals(cmt.mid));
	}

	/**
	 * Compares id, type, creation time, source status id and author id. type, created_at,
	 * srcStatus and author must be non-null on this object and on the other.
	 */
	public boolean equalsAllFields(Object obj) {
		if (obj == null || !(obj instanceof Attitude))
			return false;
		Attitude att = (Attitude) obj;
		return (this.id == att.id && this.type.equals(att.type)
				&& this.created_at.getTime() == att.created_at.getTime()
				&& this.srcStatus.id == att.srcStatus.id
				&& this.author.id == att.author.id);
	}

	@Override
	public int hashCode() {
		int result = 17;
		// The cast keeps only the low 32 bits of id, so ids that differ only in their high bits
		// share a hash but still compare unequal.
		result = 37 * result + (int) this.id;
		// A null mid contributes 0.
		result = 37 * result + (this.mid == null ? 0 : this.mid.hashCode());
		return result;
	}

	@Override
	public String toXml() {
		return null;
	}

	@Override
	public Element toXmlObj(String tag) {
		return null;
	}

	@Override
	public String toStaxXml(String name) {
		return null;
	}

	public boolean isFromDegrade() {
		return fromDegrade;
	}

	public List<Attitude> getOldLikes() {
		return oldLikes;
	}

	public void setOldLikes(List<Attitude> oldLikes) {
		this.oldLikes = oldLikes;
	}

	public int getAttitudeType() {
		return attitudeType;
	}

	public void setAttitudeType(int attitudeType) {
		this.attitudeType = attitudeType;
	}

	/**
	 * Prefers the embedded author's id and falls back to uid_db. For example, storage JSON parsed
	 * with uid_db 42 and no user gives 42.
	 */
	public long getAuthorId() {
		long uid = uid_db;
		if(this.author != null) {
			uid= this.author.id;
		}
		return uid;
	}

	/**
	 * Owner of the liked object: the status author first, then the comment author, and only then
	 * the stored targetUid.
	 */
	public long getTargetAuthorId() {
		if(this.srcStatus != null) {
			return this.srcStatus.getAuthorId();
		} else if(this.srcComment != null) {
			return this.srcComment.getAuthorId();
		} else {
			return targetUid;
		}
	}

	@Override
	public PostSource getPostSource() {
		return postSource;
	}
}
