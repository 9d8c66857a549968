/*
 * Models one private message between a sender and a recipient and converts it among several XML,
 * JSON and storage forms. XML comes from dom4j (toXmlObj, toXml) or a streaming generator
 * (toStaxXml); JSON comes in a legacy client form, a storage form (toJsonObj, toDBJson) and a
 * richer v4 form (toJsonObjV4, toJsonV4). parseJson reads the stored or legacy JSON back into a
 * new instance. getProps and parseProps are a separate pair that round-trips attachment ids,
 * location, type flags and extensions as a property string. Every method reads or writes the
 * public fields directly, so sender and recipient must be set before most serializers run.
 */
package cn.galvevio.dm.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.api.util.StaxXmlGenerator;
import cn.galvevio.dm.constant.DmBoxType;
import cn.galvevio.dm.constant.DmMediaType;
import cn.galvevio.dm.constant.DmSysType;
import cn.galvevio.dm.constant.DmType;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Extends BaseStatus, whose inherited id and mid fields are used throughout, and overrides its XML
 * and JSON serializers.
 */
public class DirectMessage extends BaseStatus {

    private static final long serialVersionUID = 3894581752346887977L;

    public enum DirectMessageType {
        to_me, by_me, with
    }

    /** 信息状态 */
    public byte msg_status = 0;
    /**
     * Carried unchanged into both JSON forms and the property string; parseJson and parseProps
     * default it to 0 when the key is absent.
     */
    public int burn_time = 0;

    /** 收件箱 */
    public static final byte TYPE_INBOX = 0;

    /** 发件箱 */
    public static final byte TYPE_OUTBOX = 1;
    /**
     * 消息来源
     */
    public PostSource postSource;
    /**
     * 发送时间
     */
    public Date created_at;

    /**
     * 文本信息
     */
    public String text;
    /**
     * 发件人
     */
    public SinaUser sender;
    /**
     * 收件人
     */
    public SinaUser recipient;
    /**
     * 发件人数据库记录ID
     */
    public long sender_id_db;
    /**
     * 收件人数据库记录ID
     */
    public long recipient_id_db;
    /**
     * 标识此私信是否为用户发送
     */
    public boolean isSend;
    /**
     * 信息读取字段
     */
    public boolean is_read;
    /**
     * 拦截状态
     */
    public byte state = 0;

    /**
     * api状态
     */
    public byte apiState = 3;
    /**
     * 附件列表
     */
    public List<Long> att_ids;

    /**
     * 随附微博ID
     */
    public long status_id;

    /**
     * 地理位置的 纬度
     */
    public String latitude;
    /**
     * 地理位置的 经度
     */
    public String longitude;

    public String annotationOfJson;

    /**
     * 长私信标记
     */
    public boolean isLargeDm;

    /**
     * 发送者IP
     */
    public int ip;

    public String rip = "";

    /**
     * 发信人信箱类型
     */
    public String sender_box_type = DmBoxType.DM.value();
    /**
     * 收信人信箱类型
     */
    public String receiver_box_type = DmBoxType.DM.value();
    /**
     * 内容（收发）信箱类型
     */
    public String content_box_type = DmBoxType.DM.value();

    /**
     * 私 信 类 型
     */
    public int dmType = DmType.DM.value();
    /**
     * Written only by the v4 JSON form as sys_type; neither parseJson nor parseProps reads it
     * back, so a parsed message keeps the UNKNOW default.
     */
    public int sysType = DmSysType.UNKNOW.value();

    /**
     * Compared with DmMediaType.ARTICLE in toJsonObjV4 to decide whether extensions become
     * page_info or ext_text; parseProps resets it to 0 when the key is absent.
     */
    public int media_type = DmMediaType.TEXT.value();

    /**
     * 扩展（自动回复等）
     */
    public String extensions;

    /**
     * 是否来自自动回复
     */
    public boolean fromAutoReply;

    /**
     * 是否匹配自定义关键字
     */
    public boolean matchKeyword;

    /**
     * 接收者是否开启了粉丝服务
     */
    public boolean isReceiverOpenFanService;

    public String spr;
    // 一键私信群发条数
    public int batch_count;

    // 网页卡片
    public Set<CardInfo> cardInfos;
    // 特殊来源标识
    public int specialSource;

    // 公开标记
    public boolean isPublic;

    // 原图ID
    public long oriImageId;

    // 是否保存敏感词规则成功
    public boolean saveKwOk = false;

    /**
     * Builds a dom4j element with scalar children first and nested sender and recipient elements
     * after. The geo child has three outcomes: both coordinates present and accepted by
     * Util.isLatitude and Util.isLongitude give a georss:point holding "lat lon"; both present but
     * rejected give no geo element; either one null gives an empty geo element.
     */
    @Override
    public Element toXmlObj(String root_tag) {
        Element el_root = DocumentHelper.createElement(root_tag);
        // created_at is optional in this form and omitted entirely when null.
        if (this.created_at != null) {
            el_root.addElement("created_at").setText(ApiUtil.formatDate(this.created_at, ""));
        }
        el_root.addElement("id").setText(String.valueOf(this.id));
        el_root.addElement("text").setText(this.text);
        el_root.addElement("sender_id").setText(String.valueOf(this.sender.id));
        el_root.addElement("recipient_id").setText(String.valueOf(this.recipient.id));
        el_root.addElement("sender_screen_name").setText(this.sender.screen_name);
        el_root.addElement("recipient_screen_name").setText(this.recipient.screen_name);
        el_root.addElement("msg_status").setText(String.valueOf(this.msg_status));
        if (this.sender != null) {
            el_root.add(this.sender.toXmlObj("sender"));
        }
        if (this.recipient != null) {
            el_root.add(this.recipient.toXmlObj("recipient"));
        }
        if (this.mid != null) {
            el_root.addElement("mid").setText(this.mid);
        }
        if (this.latitude != null && this.longitude != null) {
            if (Util.isLatitude(this.latitude) && Util.isLongitude(this.longitude)) {
                Element geo = el_root.addElement("geo");
                geo.addNamespace("georss", "http://www.georss.org/georss");
                Element point = geo.addElement("georss:point");
                point.setText(this.latitude + " " + this.longitude);
            }
        } else {
            el_root.addElement("geo");
        }
        return el_root;
    }

    /**
     * Serializes toXmlObj("direct_message") with two-space indentation starting one level deep, so
     * the fragment fits inside an enclosing document. An IOException is printed and whatever was
     * written so far is returned.
     */
    @Override
    public String toXml() {
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, new OutputFormat("  ", true));
        try {
            writer.setIndentLevel(1);
            writer.write(this.toXmlObj("direct_message"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Streams the same content as toXmlObj through StaxXmlGenerator and also includes the post
     * source. Nested sender, recipient and source fragments are inserted with writeRaw, and the
     * geo block follows the same three outcomes as the dom4j version.
     */
    @Override
    public String toStaxXml(String tag) {
        Writer out = new StringWriter(1024);
        StaxXmlGenerator gen = new StaxXmlGenerator(out);
        gen.startObject(tag);
        gen.write("created_at", ApiUtil.formatDate(this.created_at, ""));

        gen.write("id", String.valueOf(this.id));

        gen.write("text", this.text);
        gen.write("msg_status", this.msg_status);
        gen.write("sender_id", String.valueOf(this.sender.id));
        gen.write("recipient_id", String.valueOf(this.recipient.id));
        if (this.sender != null) {
            gen.write("sender_screen_name", String.valueOf(this.sender.screen_name));
            gen.writeRaw(this.sender.toStaxXml("sender"));
        }
        if (this.recipient != null) {
            gen.write("recipient_screen_name", String.valueOf(this.recipient.screen_name));
            gen.writeRaw(this.recipient.toStaxXml("recipient"));
        }

        // The source is written only when postSource is set; unlike toJsonObjV4, no default source
        // is substituted.
        if (this.postSource != null) {
            gen.writeRaw(this.postSource.toStaxXml("source"));
        }

        if (this.mid != null) {
            gen.write("mid", this.mid);
        }
        if (this.latitude != null && this.longitude != null) {
            if (Util.isLatitude(this.latitude) && Util.isLongitude(this.longitude)) {
                // The namespace declaration is written by hand because writeRaw bypasses the
                // generator; the coordinates reach this point only after the Util checks accept
                // them.
                gen.writeRaw("<geo xmlns:georss=\"http://www.georss.org/georss\"><georss:point>");
                gen.writeRaw(this.latitude).writeRaw(" ").writeRaw(this.longitude);
                gen.writeRaw("</georss:point></geo>");
            }
        } else {
            gen.writeRaw("<geo/>");
        }
        gen.endObject();

        return out.toString();
    }

    /**
     * The client-facing legacy JSON form, without the storage-only keys.
     */
    @Override
    public JsonBuilder toJsonObj() {
        return toJsonObj(false);
    }

    /**
     * @param toDBJson
     *            是否生成用于存储的json
     */
    public JsonBuilder toJsonObj(boolean toDBJson) {
        // With toDBJson true the output omits id, screen names and nested users, keeps the user
        // ids under the _db keys, and adds state, api_state, attachments and status_id, with the
        // source taken from toDBJsonObj. With false it embeds full sender and recipient objects.
        // Both share created_at, text, msg_status, send_type, the type fields, ip, burn_time and
        // oriImageId.
        JsonBuilder jb = new JsonBuilder();
        if (!toDBJson) {
            jb.append("id", this.id);
        }
        jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
        jb.append("text", this.text);

        jb.append("msg_status", this.msg_status);

        // send_type encodes isSend as 1 or 0; parseJson maps 0 back to false and any other value,
        // including a missing key, to true.
        if (this.isSend) {
            jb.append("send_type", 1);
        } else {
            jb.append("send_type", 0);
        }

        if (toDBJson) {
            // The _db ids come from the sender and recipient objects, not from the sender_id_db
            // and recipient_id_db fields, so both users must be set even for storage.
            jb.append("sender_id_db", this.sender.id);
            jb.append("recipient_id_db", this.recipient.id);

            jb.append("state", this.state);

            jb.append("api_state", this.apiState);
        } else {
            jb.append("sender_id", this.sender.id);
            jb.append("recipient_id", this.recipient.id);
            jb.append("sender_screen_name", this.sender.screen_name);
            jb.append("recipient_screen_name", this.recipient.screen_name);
            if (this.sender != null) {
                jb.append("sender", this.sender.toJsonObj());
            }
            if (this.recipient != null) {
                jb.append("recipient", this.recipient.toJsonObj());
            }
        }
        jb.append("mid", this.mid);
        jb.append("isLargeDm", this.isLargeDm);

        if (this.postSource != null) {
            jb.append("source", (toDBJson) ? this.postSource.toDBJsonObj() : this.postSource.toJsonObj());
        }
        if (toDBJson) {
            // Builds the id list as raw JSON text: for att_ids [3, 7] the buffer holds "[3, 7, "
            // and dropping the last two characters gives "[3, 7]". The size check matters because
            // with an empty list the buffer is only "[" and the substring end index would be
            // negative.
            if (att_ids != null && att_ids.size() > 0) {
                StringBuilder mentionBuf = new StringBuilder(32).append("[");
                for (long fid : att_ids) {
                    mentionBuf.append(fid).append(", ");
                }
                String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
                jb.append("att_ids", new JsonBuilder(rawMentions, true));
            }
            jb.append("status_id", this.status_id);
        }

        jb.append("dm_type", this.dmType);
        jb.append("media_type", this.media_type);
        jb.append("isLargeDm", this.isLargeDm);
        jb.append("ip", ip);
        jb.append("burn_time", burn_time);
        // extensions is embedded as raw JSON only when it is non-empty and not the literal "{}",
        // so an empty object produces no ext_text key.
        if (extensions != null && !extensions.isEmpty() && !StringUtils.equals(extensions, "{}")) {
            JsonBuilder middleParam = new JsonBuilder(extensions, true);
            jb.append("ext_text", middleParam);
        }
        jb.append("oriImageId", oriImageId);
        return jb.flip();
    }

    /**
     * 生成 to json v4
     * 
     * @param isDirectSerilaze
     *            是否直接序列化
     */
    public String toJsonV4(boolean isDirectSerilaze){
        // Always produces the client form (toDBJson false); isDirectSerilaze decides whether
        // sender and recipient objects are embedded.
        return toJsonObjV4(false, isDirectSerilaze).toString();
    }

    public JsonBuilder toJsonObjV4() {
        // Defaults to the client form with the nested user objects left out.
        return toJsonObjV4(false, true);
    }

    /**
     * （直接序列化时）sender和recipient不直接展示，而是后边客户端进行用户拼装
     * 
     * @param isDirectSerilaze
     */
    public JsonBuilder toJsonObjV4(boolean toDBJson, boolean isDirectSerilaze) {
        // Compared with toJsonObj, this form adds idstr and sys_type, a default source when
        // postSource is null, attachments and status_id in both modes, and geo, page_info or
        // ext_text, url_objects, matchKeyword and topublic. When isDirectSerilaze is true only the
        // user ids and screen names are written.
        JsonBuilder jb = new JsonBuilder();
        if (!toDBJson) {
            jb.append("id", this.id);
            jb.append("idstr", String.valueOf(this.id));
        }
        jb.append("created_at", ApiUtil.formatDate(this.created_at, ""));
        jb.append("text", this.text);
        jb.append("sys_type", this.sysType);
        jb.append("msg_status", this.msg_status);
        if (toDBJson) {
            jb.append("sender_id_db", this.sender.id);
            jb.append("recipient_id_db", this.recipient.id);
            jb.append("state", this.state);
            jb.append("api_state", this.apiState);
        } else {
            jb.append("sender_id", this.sender.id);
            jb.append("recipient_id", this.recipient.id);
            jb.append("sender_screen_name", this.sender.screen_name);
            jb.append("recipient_screen_name", this.recipient.screen_name);
            if (!isDirectSerilaze) {
                if (this.sender != null) {
                    jb.append("sender", this.sender.toJsonObjV4(false));
                }
                if (this.recipient != null) {
                    jb.append("recipient", this.recipient.toJsonObjV4(false));
                }
            }
        }
        jb.append("mid", this.mid);
        jb.append("isLargeDm", this.isLargeDm);
        if (this.postSource != null) {
            jb.append("source", this.postSource.toJsonObj());
        } else {
            jb.append("source", PostSource.defaultPostSource.toJsonObj());
        }
        if (att_ids != null && att_ids.size() > 0) {
            StringBuilder mentionBuf = new StringBuilder(32).append("[");
            for (long fid : att_ids) {
                mentionBuf.append(fid).append(", ");
            }
            String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
            jb.append("att_ids", new JsonBuilder(rawMentions, true));
        }
        jb.append("status_id", this.status_id);
        // geo has three outcomes: accepted coordinates give {"type": "Point", "coordinates": [lat,
        // lon]} as raw JSON, rejected ones leave the key out, and a missing coordinate writes geo
        // as null.
        if (this.latitude != null && this.longitude != null) {
            if (Util.isLatitude(this.latitude) && Util.isLongitude(this.longitude)) {
                String rawData = "{\"type\": \"Point\"," + "\"coordinates\": [" + this.latitude + ", " +
                        this.longitude + "]" + "}";
                jb.append("geo", new JsonBuilder(rawData, true));
            }
        } else {
            jb.append("geo", (String) null);
        }
        jb.append("dm_type", this.dmType);
        jb.append("media_type", this.media_type);
        jb.append("ip", ip);
        jb.append("burn_time", burn_time);
        // Article messages turn extensions into a page_info object via parsePageInfo; every other
        // media type passes extensions through as raw ext_text. Unlike toJsonObj, a "{}" string is
        // still emitted here.
        if (StringUtils.isNotEmpty(extensions)) {
            if (media_type == DmMediaType.ARTICLE.value()) {
                JsonBuilder pi = parsePageInfo(extensions);
                jb.append("page_info", pi);
            } else {
                JsonBuilder middleParam = new JsonBuilder(extensions, true);
                jb.append("ext_text", middleParam);
            }
        }
        // A null cardInfos set leaves url_objects out, while an empty set still writes the key
        // through appendJsonArr with a null list.
        if (cardInfos != null) {
            if (cardInfos.isEmpty()) {
                jb.appendJsonArr("url_objects", null);
            } else {
                List<JsonBuilder> cardJsons = new ArrayList<JsonBuilder>(cardInfos.size());
                for (CardInfo cardInfo : cardInfos) {
                    cardJsons.add(cardInfo.toJsonObj());
                }
                jb.appendJsonArr("url_objects", cardJsons);
            }
        }
        jb.append("matchKeyword", matchKeyword);
        // topublic is true only when receiver_box_type is exactly "1"; the field starts as
        // DmBoxType.DM.value().
        if (this.receiver_box_type.equals("1")) {
            jb.append("topublic", true);
        } else {
            jb.append("topublic", false);
        }
        jb.append("pushToMPS", false);
        jb.append("oriImageId", oriImageId);

        return jb.flip();
    }

    @Override
    public String toDBJson() {
        // The storage string is the toDBJson variant of toJsonObj, the form parseJson reads back.
        JsonBuilder jb = toJsonObj(true);

        return jb.toString();
    }

    public static DirectMessage parseJson(String json) {
        // Null or empty input returns null, as does any parse failure after it is logged.
        if (json == null || json.length() == 0) {
            return null;
        }

        JsonNode jsNode = null;
        try {
            // Trailing text after the last closing brace is cut off, so {"id":5}xx becomes
            // {"id":5} before parsing.
            if (!json.trim().endsWith("}")) {
                json = json.substring(0, json.lastIndexOf("}") + 1);
            }
            jsNode = (new JsonWrapper(json)).getRootNode();
        } catch (Exception ex) {
            ApiLogger.error(new StringBuilder(128).append("Error: when parse directMessage, dmsg=").append(json), ex);
            return null;
        }

        // Missing keys keep the field defaults or the fallbacks given here: dm_type 1, msg_status
        // and state 0, api_state 3. Only these keys are read; media type, extensions, location,
        // isLargeDm and the post source stay at their defaults.
        DirectMessage dmsg = new DirectMessage();
        dmsg.id = JsonUtil.getJsonLongValue(jsNode.get("id"), dmsg.id);
        dmsg.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"), dmsg.mid);
        dmsg.dmType = JsonUtil.getJsonIntValue(jsNode.get("dm_type"), 1);
        dmsg.msg_status = (byte) JsonUtil.getJsonIntValue(jsNode.get("msg_status"), 0);
        dmsg.burn_time = JsonUtil.getJsonIntValue(jsNode.get("burn_time"), 0);
        dmsg.text = JsonUtil.getJsonTextValue(jsNode.get("text"), dmsg.text);
        dmsg.created_at = JsonUtil.getJsonDateValue(jsNode.get("created_at"), dmsg.created_at);
        dmsg.sender = SinaUser.parseJson(jsNode.get("sender"));
        dmsg.recipient = SinaUser.parseJson(jsNode.get("recipient"));
        dmsg.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"), dmsg.mid);
        dmsg.state = (byte) JsonUtil.getJsonIntValue(jsNode.get("state"), 0);
        dmsg.sender_id_db = JsonUtil.getJsonLongValue(jsNode.get("sender_id_db"), dmsg.sender_id_db);
        dmsg.recipient_id_db = JsonUtil.getJsonLongValue(jsNode.get("recipient_id_db"), dmsg.recipient_id_db);
        dmsg.apiState = (byte) JsonUtil.getJsonIntValue(jsNode.get("api_state"), 3);
        // send_type defaults to 1 when absent, so a message without the key is treated as sent by
        // the user.
        int box = JsonUtil.getJsonIntValue(jsNode.get("send_type"), 1);
        if (box == 0) {
            dmsg.isSend = false;
        } else {
            dmsg.isSend = true;
        }

        dmsg.apiState = (byte) JsonUtil.getJsonIntValue(jsNode.get("api_state"), 3);

        // Each att_ids entry goes through Long.parseLong, so a non-numeric entry throws
        // NumberFormatException, which this method does not catch; att_ids stays null when no
        // values come back.
        List<String> fidsValues = JsonUtil.getJsonMultiValues(jsNode.get("att_ids"));
        if (fidsValues.size() > 0) {
            dmsg.att_ids = new ArrayList<Long>();

            for (String fid : fidsValues) {
                dmsg.att_ids.add(Long.parseLong(fid));
            }
        }
        dmsg.status_id = JsonUtil.getJsonLongValue(jsNode.get("status_id"), dmsg.status_id);

        return dmsg;
    }

    public DirectMessage createCopy() {
        // Copies by round-tripping through toJson and parseJson, then sets id, mid and postSource
        // from this instance; parseJson never reads a source. Fields parseJson does not read are
        // left at their defaults in the copy.
        DirectMessage dm = DirectMessage.parseJson(this.toJson());
        dm.id = this.id;
        dm.mid = this.mid;
        dm.postSource = this.postSource;
        return dm;
    }

    public String getProps() {
        // Packs the secondary attributes into a JSON string that parseProps reads back; any
        // exception is logged and yields an empty string, which parseProps treats as nothing to
        // read.
        try {
            JsonBuilder jb = new JsonBuilder();
            // Same "[a, b]" construction as in toJsonObj, written raw under the fids key.
            if (att_ids != null && att_ids.size() > 0) {
                StringBuilder mentionBuf = new StringBuilder(32).append("[");
                for (long fid : att_ids) {
                    mentionBuf.append(fid).append(", ");
                }
                String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
                jb.appendJsonValue("fids", rawMentions);
            }
            jb.append("status_id", this.status_id);
            jb.append("latitude", this.latitude);
            jb.append("longitude", this.longitude);
            jb.append("dm_type", this.dmType);
            jb.append("media_type", this.media_type);
            jb.append("isLargeDm", this.isLargeDm);
            jb.append("matchKeyword", this.matchKeyword);
            jb.append("oriImageId", oriImageId);
            jb.append("burn_time", burn_time);
            // Stored under extensions rather than ext_text, matching the key parseProps looks for.
            if (extensions != null && !extensions.isEmpty() && !StringUtils.equals(extensions, "{}")) {
                JsonBuilder middleParam = new JsonBuilder(extensions, true);
                jb.append("extensions", middleParam);
            }
            return jb.flip().toString();
        } catch (Exception e) {
            ApiLogger.error("DirectMessage getProps error", e);
            return "";
        }
    }

    public void parseProps(String json) {
        // Fills this instance in place from a getProps string. Empty input or a parse failure
        // leaves every field untouched. After a successful parse, att_ids is replaced only when
        // fids is present, and the other fields are overwritten, with absent keys giving 0, null,
        // false or dm_type 1.
        if (json == null || json.length() == 0) {
            return;
        }

        JsonNode jsNode = null;

        try {
            jsNode = (new JsonWrapper(json)).getRootNode();

        } catch (Exception ex) {
            ApiLogger.error(new StringBuilder(128).append("Error: when parse directMessage Props, Props=").append(json), ex);
            return;
        }
        JsonNode fids = jsNode.get("fids");
        if (fids != null) {
            Iterator<JsonNode> i = fids.getElements();
            att_ids = new ArrayList<Long>(fids.size());
            while (i.hasNext()) {
                JsonNode j = i.next();
                att_ids.add(Util.convertLong(j.getValueAsText()));
            }
        }
        status_id = JsonUtil.getJsonLongValue(jsNode.get("status_id"), 0);
        latitude = JsonUtil.getJsonTextValue(jsNode.get("latitude"), null);
        longitude = JsonUtil.getJsonTextValue(jsNode.get("longitude"), null);
        dmType = JsonUtil.getJsonIntValue(jsNode.get("dm_type"), 1);
        media_type = JsonUtil.getJsonIntValue(jsNode.get("media_type"), 0);
        burn_time = JsonUtil.getJsonIntValue(jsNode.get("burn_time"), 0);
        JsonNode ex = jsNode.get("extensions");
        if (ex == null) {
            extensions = null;
        } else {
            // extensions keeps the re-serialized JSON text of the node, so getProps can embed it
            // again as raw JSON.
            extensions = ex.toString();
        }
        isLargeDm = JsonUtil.getJsonBooleanValue(jsNode.get("isLargeDm"), false);
        matchKeyword = JsonUtil.getJsonBooleanValue(jsNode.get("matchKeyword"), false);
        oriImageId = JsonUtil.getJsonLongValue(jsNode.get("oriImageId"), 0);
    }

    /*
     * return v4 page_info json
     */
    public JsonBuilder parsePageInfo(String extensions) {
        // Builds the v4 page_info from an extensions string that holds an articles array;
        // recipient.id and this.id form page_id. A single article yields a type 4 object with its
        // fields at the top level. Any other count yields type 5 with a cards array whose first
        // entry is type 3 and supplies the top-level page_url, while later entries are type 9. Any
        // exception is logged and returns an empty builder.
        try {
            JsonWrapper jw = new JsonWrapper(extensions);
            JsonNode jn = jw.getJsonNode("articles");
            JsonBuilder ret = new JsonBuilder();
            if (jn != null) {
                Iterator<JsonNode> it = jn.getElements();
                // An empty articles array falls into the else branch and gives type 5 with an
                // empty cards array.
                if (jn.size() == 1) {
                    JsonNode one = it.next();
                    ret.append("type", 4);
                    ret.append("page_id", this.recipient.id + "_" + this.id);
                    ret.append("page_url", one.get("url").getTextValue());
                    // image is optional, but url, display_name and summary are not checked, so a
                    // missing one throws and is handled by the catch below.
                    if (one.get("image") != null) {
                        ret.append("page_pic", one.get("image").getTextValue());
                    }
                    ret.append("content1", one.get("display_name").getTextValue());
                    ret.append("content2", one.get("summary").getTextValue());
                } else {
                    int i = 1;
                    List<JsonBuilder> ja = new ArrayList<JsonBuilder>();
                    ret.append("type", 5);
                    ret.append("page_id", this.recipient.id + "_" + this.id);
                    while (it.hasNext()) {
                        JsonBuilder temp = new JsonBuilder();
                        JsonNode one = it.next();
                        if (i == 1) {
                            ret.append("page_url", one.get("url").getTextValue());
                            temp.append("type", 3);
                        } else {
                            temp.append("type", 9);
                        }

                        // Card ids append a 1-based index: with recipient id 42 and message id
                        // 100, two articles give 42_100_1 and 42_100_2 under the shared page_id
                        // 42_100.
                        temp.append("page_id", this.recipient.id + "_" + this.id + "_" + i);
                        temp.append("page_url", one.get("url").getTextValue());
                        if (one.get("image") != null) {
                            temp.append("page_pic", one.get("image").getTextValue());
                        }
                        temp.append("content1", one.get("display_name").getTextValue());
                        temp.append("content2", one.get("summary").getTextValue());
                        temp.flip();
                        ja.add(temp);
                        i++;
                    }
                    ret.appendJsonArr("cards", ja);
                }
            }
            return ret.flip();
        } catch (Exception e) {
            ApiLogger.error("parse PageInfo error ", e);
            return (new JsonBuilder().flip());
        }

    }

    public static void main(String[] args) {
        String extensions = "{\"articles\":[{\"display_name\":" +
                "\"两个故事\",\"summary\":" +
                "\"今天讲两个故事，分享给你。谁是公司？谁又是中国人？​\",\"image\":\"" +
                "http://storage.example/0JlIv.jpg\",\"url\":" +
                "\"http://articles.example/mediaprofile/article/detail?uid=1000000001&aid=983319\"}," +
                "{\"display_name\":\"" +
                "啊\",\"summary\":" +
                "\"哈哈哈\",\"image\":\"" +
                "http://images.example/0JlIv.jpg\",\"url\":" +
                "\"http://articles.example/mediapfile/artile/deail?uid=1000000002&aid=983\"}]}";
        // Prints a root object whose page_info is an empty flipped builder.
        JsonBuilder root = new JsonBuilder();
        JsonBuilder pageInfo = new JsonBuilder().flip();
        root.append("page_info", pageInfo);
        System.out.println(root.flip().toString());
    }

    /**
     * 获取发件人id，优先使用对象中的
     */
    public long getSendId() {
        // Prefers the sender object; when sender is null, falls back to sender_id_db, which
        // parseJson fills from the storage form.
        return sender != null ? sender.id : sender_id_db ;
    }
    
    /**
     * 获取收件人id，优先使用对象中的
     */
    public long getRecipientId() {
        // Prefers the recipient object; when recipient is null, falls back to recipient_id_db,
        // which parseJson fills from the storage form.
        return recipient != null ? recipient.id : recipient_id_db ;
    }
}
