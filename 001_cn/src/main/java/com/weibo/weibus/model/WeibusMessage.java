/*
 * Models one bus message and converts it to and from JSON text and a protobuf byte form. toJson
 * and toPb write only fields with meaningful values, such as positive numbers and present strings,
 * and parserJson and parserPb read them back into a new instance. parserStringToJsonNode is the
 * shared JSON reader: toJson uses it to decide whether basicData and data are embedded as nested
 * JSON or as quoted strings, and parserJson uses it to read the whole message. The QueueMessage
 * overload of parserJson also copies the queue position onto the parsed message.
 */
package com.weibo.weibus.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.weibus.protobuf.WeibusMessageWrap;
import com.weibo.weibus.queue.model.QueueMessage;
import com.weibo.weibus.utils.WeibusLogger;

import java.io.StringReader;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Weibus消息结构
 * 
 */
public class WeibusMessage {

	private String type;
	private String event;
	private int idcId;
	private long bizId;
	private long uid;
	private long ctime;
	private String basicData;
	private String data;
	private String checksum;
	/**
	 * -1 marks no position; both encoders write it only when positive, and parserJson falls back
	 * to -1 when pos is absent.
	 */
	private long position = -1l;

	public WeibusMessage() {
	}

	public WeibusMessage(String type, String event, String data) {
		this.type = type;
		this.event = event;
		this.data = data;
	}

	public WeibusMessage(String type, String event, String basicData, String data) {
		this.type = type;
		this.event = event;
		this.basicData = basicData;
		this.data = data;
	}
	
	public WeibusMessage(String type, String event, String basicData, String data, long bizId, Date createdAt) {
		this(type, event, basicData, data);
		this.bizId = bizId;
		// createdAt must be non-null here; its epoch milliseconds become ctime.
		this.ctime = createdAt.getTime();
	}

	public String toJson() {
		// A message with a null or empty type or event yields null rather than partial JSON, and
		// validate logs which field was missing.
		if (!validate()) {
			return null;
		}

		JsonBuilder jb = new JsonBuilder();
		jb.append("type", type);
		jb.append("event", event);

		// Zero or negative numbers are left out, so after parserJson, which falls back to 0, an
		// unset field and a zero field look the same.
		if (bizId > 0) {
			jb.append("bizid", bizId);
		}
		if (idcId > 0) {
			jb.append("idcid", idcId);
		}
		if (uid > 0) {
			jb.append("uid", uid);
		}
		if (ctime > 0) {
			jb.append("ctime", ctime);
		}
		if (basicData != null && !basicData.isEmpty()) {
			// When the text parses into a node it is embedded as a nested value, otherwise it is
			// written as a quoted string; for example data {"a":1} is written as an object, not as
			// the string "{\"a\":1}".
			if(parserStringToJsonNode(basicData)!=null) {
				jb.appendJsonValue("basicData", basicData);
			} else {
				jb.append("basicData", basicData);
			}
		}

		if (data != null && !data.isEmpty()) {
			if(parserStringToJsonNode(data)!=null) {
				jb.appendJsonValue("data", data);
			} else {
				jb.append("data", data);
			}
		}

		if (checksum != null && !checksum.isEmpty()) {
			jb.append("checksum", checksum);
		}
		
		// Both position 0 and the -1 default are omitted.
		if (position > 0) {
			jb.append("pos", position);
		}

		return jb.flip().toString();
	}

	/**
	 * Short log form with type, event, bizid and any non-empty payloads; idcId, uid, ctime,
	 * checksum and position are not shown.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("type=").append(type);
		sb.append(",event=").append(event);
		sb.append(",bizid=").append(bizId);
		if (basicData != null && !basicData.isEmpty()) {
			sb.append(",basicdata=").append(basicData);
		}
		if (data != null && !data.isEmpty()) {
			sb.append(",data=").append(data);
		}
		return sb.toString();
	}

	public static WeibusMessage parserJson(QueueMessage queueMsg) {
		if (queueMsg != null && queueMsg.getData() != null) {
			// String.valueOf turns the queue payload into text; the queue position is copied only
			// when parsing succeeds, and it replaces any pos read from the JSON.
			WeibusMessage msg = parserJson(String.valueOf(queueMsg.getData()));
			if (msg != null) {
				msg.setPosition(queueMsg.getPosition());
			}
			return msg;
		}
		return null;
	}
	
	public static WeibusMessage parserJson(String jsonMsg) {
		JsonNode jsNode = parserStringToJsonNode(jsonMsg);
		if ( jsNode != null ) {
			WeibusMessage message = new WeibusMessage();

			// Missing type, event and checksum use the "" fallback passed in, missing numbers use
			// 0, and missing basicData or data become null, so a parsed message can fail validate
			// when it is later passed to toJson.
			message.type = JsonUtil.getJsonTextValue(jsNode.get("type"), "");
			message.event = JsonUtil.getJsonTextValue(jsNode.get("event"), "");
			message.idcId = JsonUtil.getJsonIntValue(jsNode.get("idcid"), 0);

			message.bizId = JsonUtil.getJsonLongValue(jsNode.get("bizid"), 0);
			message.uid = JsonUtil.getJsonLongValue(jsNode.get("uid"), 0);
			message.ctime = JsonUtil.getJsonLongValue(jsNode.get("ctime"), 0);

			// toString on the node gives back JSON text, so a nested object round-trips as JSON,
			// while a string value is read as its plain text without quotes.
			message.basicData = jsNode.get("basicData") != null ? (jsNode.get("basicData").isTextual()
					? jsNode.get("basicData").getTextValue() : jsNode.get("basicData").toString()) : null;
			message.data = jsNode.get("data") != null ? (jsNode.get("data").isTextual()
					? jsNode.get("data").getTextValue() : jsNode.get("data").toString()) : null;

			message.checksum = JsonUtil.getJsonTextValue(jsNode.get("checksum"), "");

			// An absent pos falls back to -1, matching the field's initial value.
			message.position = JsonUtil.getJsonLongValue(jsNode.get("pos"), -1);

			return message;
		} else {
			return null;
		}
	}
	
	public static JsonNode parserStringToJsonNode(String jsonMsg) {
		// Null or empty input returns null without logging.
		if (jsonMsg != null && !jsonMsg.isEmpty()) {
			try {
				// cut off anything after the last closing brace
				if (!jsonMsg.trim().endsWith("}")) {
					// For example {"a":1}xyz is cut to {"a":1}; trim is used only for the check,
					// so whitespace after a final brace is kept.
					jsonMsg = jsonMsg.substring(0, jsonMsg.lastIndexOf("}") + 1);
				}
				// A new ObjectMapper and JsonFactory are built on each call; any parse exception
				// is logged with the input text and turned into a null return.
				return new ObjectMapper().readTree(new JsonFactory()
				.createJsonParser(new StringReader(jsonMsg)));
			} catch (Exception e) {
				WeibusLogger.error(new StringBuilder(128).append("[weibus] parse message json error, jsonStr=")
				.append(jsonMsg), e);
			}
		}
		return null;
	}

	public byte[] toPb() {
		WeibusMessageWrap.WeibusMessage.Builder builder = WeibusMessageWrap.WeibusMessage.newBuilder();

		// Generated protobuf setters reject null, so type and event must be set before toPb is
		// called.
		builder.setType(type);
		builder.setEvent(event);

		if (idcId > 0) {
			builder.setIdcid(idcId);
		}
		if (bizId > 0) {
			builder.setBizId(bizId);
		}
		if (uid > 0) {
			builder.setUid(uid);
		}
		if (ctime > 0) {
			builder.setCtime(ctime);
		}

		// Unlike toJson, empty strings are still written here; only null is skipped, since the
		// protobuf setters reject it.
		if (basicData != null) {
			builder.setBasicData(basicData);
		}
		if (data != null) {
			builder.setData(data);
		}
		if (checksum != null) {
			builder.setChecksum(checksum);
		}
		if (position > 0) {
			builder.setPosition(position);
		}
		
		return builder.build().toByteArray();
	}
	
	public static WeibusMessage parserPb(byte[] bytes) {
		if (bytes != null) {
			try {
				// Malformed bytes raise InvalidProtocolBufferException, which is logged as a
				// warning and leads to a null return.
				WeibusMessageWrap.WeibusMessage pb = WeibusMessageWrap.WeibusMessage.parseFrom(bytes);
				if (pb == null) {
					return null;
				}
				WeibusMessage message = new WeibusMessage();
				message.type = pb.getType();
				message.event = pb.getEvent();
				message.idcId = pb.getIdcid();

				message.bizId = pb.getBizId();
				message.uid = pb.getUid();
				message.ctime = pb.getCtime();

				message.basicData = pb.getBasicData();
				message.data = pb.getData();
				message.checksum = pb.getChecksum();
				message.position = pb.getPosition();

				return message;
			} catch (InvalidProtocolBufferException e) {
				WeibusLogger.warn("unexpected protobuf msg: ", e);
			}
		}

		return null;
	}

	private boolean validate() {
		if (type == null || type.isEmpty()) {
			WeibusLogger.error("invalid weibus message type");
			return false;
		}

		if (event == null || event.isEmpty()) {
			WeibusLogger.error("invalid weibus message event");
			return false;
		}

		return true;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getIdcId() {
		return idcId;
	}

	public void setIdcId(int idcId) {
		this.idcId = idcId;
	}

	public long getBizId() {
		return bizId;
	}

	public void setBizId(long bizId) {
		this.bizId = bizId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getBasicData() {
		return basicData;
	}

	public void setBasicData(String basicData) {
		this.basicData = basicData;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * Standalone entry point that prints a fixed test string after Java escaping with escapeJava
	 * and again after JsonUtil.toJsonStr.
	 */
	public static void main(String[] args) {
		String test = "\ufffd\ufffd\ufffd\ufffd";
			test = StringEscapeUtils.escapeJava(test);
			System.out.println(test);
			System.out.println(JsonUtil.toJsonStr(test));
	
	}

}
