/*
 * Models one direct message between two users and renders it as dom4j XML, streamed StAX XML, an
 * API JSON form, a V4 JSON form, or a DB JSON form; toDBJson and toString both return the DB form
 * from toJsonObj(true). parseJson reads the JSON keys back and uses a default for each key that is
 * absent, and createCopy runs toJsonV4 and then parseJson to build a new instance. The DB form
 * drops id and nested users but keeps storage fields (sender_id_db, recipient_id_db, state,
 * api_state, att_ids, status_id). Only id, mid, state and apiState decide equals and hashCode.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.util.StaxXmlGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DirectMessage extends BaseStatus {

    private static final long serialVersionUID = 3894581752346887977L;

    /*INBOX, OUTBOX*/
    public static final byte TYPE_INBOX = 0;
    public static final byte TYPE_OUTBOX = 1;

    public static enum DirectMessageType {
        to_me, by_me, with
    };

    public Date created_at;

    public String text;

    public PostSource postSource;

    public SinaUser sender;

    public SinaUser recipient;

    public boolean isSend;

    /**
     * Written to the DB JSON only when sender is null; otherwise sender.id goes under
     * sender_id_db.
     */
    public long sender_id_db; // for db field

    public long recipient_id_db; // for db field

    public boolean is_read;
    
    public byte state = TYPE_INBOX;

    /**
     * The default of 3 matches parseJson's fallback for api_state.
     */
    public byte apiState = 3;

    /**
     * Written as a raw JSON array under att_ids; a null or empty list leaves the key out.
     */
    public List<Long> att_ids; // for db field

    public long status_id; // for db field

    public String latitude;

    public String longitude;

    /**
     * This default of 1, and mediaType's 0, match parseJson's fallbacks for dm_type and
     * media_type.
     */
    public int dmType = 1;

    public int mediaType = 0;
    
    /**
     * Held as JSON object text and embedded under ext_text by both JSON serializers, which write
     * "{}" when it is null.
     */
    public String extensions;

    public boolean isLargeDm;

    @Override
    public Element toXmlObj(String objName) {
        Element xmlObj = DocumentHelper.createElement(objName);
        // created_at is skipped here when null, whereas toStaxXml always writes it.
        if (created_at != null)
            xmlObj.addElement("created_at").setText(
                    ApiUtil.formatDate(created_at, ""));
        xmlObj.addElement("id").setText(String.valueOf(id));
        xmlObj.addElement("text").setText(text);
        if (sender != null)
            xmlObj.addElement("sender_id").setText(String.valueOf(sender.id));
        if (recipient != null)
            xmlObj.addElement("recipient_id").setText(String.valueOf(recipient.id));
        if (sender != null)
            xmlObj.addElement("sender_screen_name").setText(sender.screen_name);
        if (recipient != null)
            xmlObj.addElement("recipient_screen_name").setText(recipient.screen_name);
        if (postSource != null)
            xmlObj.addElement("source").add(postSource.toXmlObj(null));
        if (sender != null)
            xmlObj.add(sender.toXmlObj("sender"));
        if (recipient != null)
            xmlObj.add(recipient.toXmlObj("recipient"));

        if (mid != null) {
            xmlObj.addElement("mid").setText(mid);
        }

        return (xmlObj);
    }

    @Override
    public String toXml() {
        StringWriter strw = new StringWriter();
        XMLWriter writer = new XMLWriter(strw, new OutputFormat("  ", true));
        try {
            // Output uses two-space indents starting one level in; an IOException is only printed,
            // so the returned string may be partial or empty.
            writer.setIndentLevel(1);
            writer.write(toXmlObj("direct_message"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strw.toString();
    }

    /**
     * <xml field="json-field-name">...<xml>
     * 
     * @param field
     */
    @Override
    public String toStaxXml(String field) {
        Writer strw = new StringWriter(1024);
        StaxXmlGenerator stax = new StaxXmlGenerator(strw);
        stax.startObject(field);

        stax.write("created_at", ApiUtil.formatDate(created_at, ""));
        stax.write("id", String.valueOf(id));
        stax.write("text", text);
        if (sender != null)
            stax.write("sender_id", String.valueOf(sender.id));
        if (recipient != null)
            stax.write("recipient_id", String.valueOf(recipient.id));

        if (sender != null) {
            stax.write("sender_screen_name", String.valueOf(sender.screen_name));
            stax.writeRaw(sender.toStaxXml("sender"));
        }
        if (recipient != null) {
            stax.write("recipient_screen_name", String.valueOf(recipient.screen_name));
            stax.writeRaw(recipient.toStaxXml("recipient"));
        }

        // A null postSource is replaced on this object with PostSource.defaultPostSource, so later
        // serializations of the same instance also see the default.
        if (postSource == null) {
            postSource = PostSource.defaultPostSource;
        }
        stax.writeRaw(postSource.toStaxXml("source"));

        if (mid != null) {
            stax.write("mid", mid);
        }

        stax.endObject();
        return strw.toString();
    }

    @Override
    public JsonBuilder toJsonObj() {
        return toJsonObj(false);
    }

    public String toString() {
        return toDBJson();
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof DirectMessage) {
            DirectMessage o = (DirectMessage)object;
            // Two messages are equal only if both have the same mid; two null mids match.
            return id == o.id 
                && (mid == null ? o.mid == null : mid.equals(o.mid))
                && state == o.state
                && apiState == o.apiState;
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = 17;
        // The cast keeps only the low 32 bits of id; hashing the same four fields that equals
        // compares keeps equal messages on equal hashes.
        result = 37 * result + (int) id;
        result = 37 * result + (mid == null ? 0 : mid.hashCode());
        result = 37 * result + state;
        result = 37 * result + apiState;
        return result;
    }

    /**
     * With forDbField true the output drops id and nested users, adds the storage fields and uses
     * postSource.toDBJsonObj; with false it is the API form with nested sender and recipient
     * objects.
     */
    public JsonBuilder toJsonObj(boolean forDbField) {
        JsonBuilder jobj = new JsonBuilder();
        if (!forDbField) {
            jobj.append("id", id);
        }
        jobj.append("created_at", ApiUtil.formatDate(created_at, ""));
        jobj.append("text", text);
        if (isSend) {
            jobj.append("send_type", 1);
        } else {
            jobj.append("send_type", 0);
        }
        if (forDbField) {
            // Falls back to the stored *_id_db values when the user objects are absent.
            jobj.append("sender_id_db", sender != null ? sender.id : sender_id_db);
            jobj.append("recipient_id_db", recipient != null ? recipient.id : recipient_id_db);
            jobj.append("state", state);
            jobj.append("api_state", apiState);
        } else {
            if (sender != null) {
                jobj.append("sender_id", sender.id);
            }
            if (recipient != null) {
                jobj.append("recipient_id", recipient.id);
            }
            if (sender != null) {
                jobj.append("sender_screen_name", sender.screen_name);
            }
            if (recipient != null) {
                jobj.append("recipient_screen_name", recipient.screen_name);
            }
            if (sender != null) {
                jobj.append("sender", sender.toJsonObj());
            }
            if (recipient != null) {
                jobj.append("recipient", recipient.toJsonObj());
            }
        }

        jobj.append("mid", mid);

        // source
        if (postSource != null) {
            jobj.append("source", (forDbField) ? postSource.toDBJsonObj() : postSource.toJsonObj());
        }

        if (forDbField) {
            if(att_ids != null && att_ids.size() > 0) {
                // Builds "[1, 2]" for att_ids [1, 2]: each id is followed by ", ", then the last
                // two characters are cut before the closing bracket.
                StringBuilder mentionBuf = new StringBuilder(32).append("[");
                for(long fid : att_ids) {
                    mentionBuf.append(fid).append(", ");
                }
                String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
                jobj.append("att_ids", new JsonBuilder(rawMentions, true));
            }
            
            jobj.append("status_id", status_id);
        }

        // When both coordinates are set and Util accepts them, geo is a GeoJSON Point, e.g.
        // latitude "39.9" and longitude "116.4" give {"type":"Point","coordinates":[39.9, 116.4]};
        // if either is null geo is written as null, and if both are set but rejected no geo key is
        // written.
        if (latitude != null && longitude != null) {
            if (Util.isLatitude(latitude) == true && Util.isLongitude(longitude) == true) {
                String rawData = "{\"type\":\"Point\",\"coordinates\":[" + latitude
                    + ", " + longitude + "]}";
                jobj.append("geo", new JsonBuilder(rawData, true));
            }
        } else {
            jobj.append("geo", (String)null);
        }

        jobj.append("dm_type", dmType);
        jobj.append("media_type", mediaType);
        
        // A null extensions still yields an empty object under ext_text, so readers always find
        // that key.
        JsonBuilder extJob = new JsonBuilder(extensions == null ? "{}" : extensions, true);
        jobj.append("ext_text", extJob);

        return jobj.flip();
    }

    public String toJsonV4(boolean trimUser, boolean htmlEscape) {
        return toJsonObjV4(false, trimUser, htmlEscape).toString();
    }

    public JsonBuilder toJsonObjV4(boolean htmlEscape) {
        return toJsonObjV4(false, true, htmlEscape);
    }

    /**
     * Unlike toJsonObj, this form adds idstr, always writes a source (the default one when
     * postSource is null) and writes att_ids and status_id outside the DB form too; trimUser drops
     * only the nested user objects, keeping ids and screen names, and htmlEscape applies to text
     * and is passed to the user serializers.
     */
    public JsonBuilder toJsonObjV4(boolean forDbField, boolean trimUser, boolean htmlEscape) {
        JsonBuilder jobj = new JsonBuilder();
        if (!forDbField) {
            jobj.append("id", id);
        }
        jobj.append("created_at", ApiUtil.formatDate(created_at, ""));
        jobj.append("text", htmlEscape ? Util.toEscChar(text) : text);
        if (isSend) {
            jobj.append("send_type", 1);
        } else {
            jobj.append("send_type", 0);
        }
        // Both branches read sender.id and recipient.id directly, so sender and recipient must be
        // non-null before this is called.
        if (forDbField) {
            jobj.append("sender_id_db", sender.id);
            jobj.append("recipient_id_db", recipient.id);
            jobj.append("state", state);
            jobj.append("api_state", apiState);
        } else {
            jobj.append("sender_id", sender.id);
            jobj.append("recipient_id", recipient.id);
            jobj.append("sender_screen_name", sender.screen_name);
            jobj.append("recipient_screen_name", recipient.screen_name);
            if (!trimUser) {
                if (sender != null) {
                    jobj.append("sender", sender.toJsonObjV4(htmlEscape));
                }
                if (recipient != null) {
                    jobj.append("recipient", recipient.toJsonObjV4(htmlEscape));
                }
            }
        }

        jobj.append("mid", mid);
        jobj.append("idstr", String.valueOf(id));

        // source
        if (postSource != null) {
            jobj.append("source", postSource.toJsonObj());
        } else {
            jobj.append("source", PostSource.defaultPostSource.toJsonObj());
        }

        if(att_ids != null && att_ids.size() > 0) {
            StringBuilder mentionBuf = new StringBuilder(32).append("[");
            for(long fid : att_ids) {
                mentionBuf.append(fid).append(", ");
            }
            String rawMentions = mentionBuf.substring(0, mentionBuf.length() - 2) + "]";
            jobj.append("att_ids", new JsonBuilder(rawMentions, true));
        }
        
        jobj.append("status_id", status_id);

        // Same geo rules as in toJsonObj.
        if (latitude != null && longitude != null) {
            if (Util.isLatitude(latitude) == true && Util.isLongitude(longitude) == true) {
                String rawData = "{\"type\":\"Point\",\"coordinates\":[" + latitude
                    + ", " + longitude + "]}";
                jobj.append("geo", new JsonBuilder(rawData, true));
            }
        } else {
            jobj.append("geo", (String)null);
        }

        jobj.append("dm_type", dmType);
        jobj.append("media_type", mediaType);

        JsonBuilder extJob = new JsonBuilder(extensions == null ? "{}" : extensions, true);
        jobj.append("ext_text", extJob);

        return jobj.flip();
    }

    /**
     * Adds state and api_state, which the non-DB V4 output leaves out, then flips again before
     * rendering; trimSender is passed as trimUser, so it drops both nested users, not only the
     * sender.
     */
    public String toJsonWithState(boolean trimSender) {
        JsonBuilder jobj = toJsonObjV4(false, trimSender, false);
        jobj.append("state", state);
        jobj.append("api_state", apiState);
        jobj.flip();
        return jobj.toString();
    }

    @Override
    public String toDBJson() {
        JsonBuilder jobj = toJsonObj(true);
        return jobj.toString();
    }

    /**
     * Returns null for null or empty input and for text Jackson cannot parse, logging the error;
     * otherwise each field falls back to its default when its key is missing.
     */
    public static DirectMessage parseJson(final String dmSrc) {
        if (dmSrc == null || dmSrc.length() == 0)
            return (null);

        JsonNode jsNode = null;
        try {
            //trim the unexpected tail char
            String dmsg = dmSrc;
            // Cuts trailing text after the last closing brace, e.g. "{\"id\":1}xyz" becomes
            // "{\"id\":1}"; whitespace after the brace is kept, since only the check trims.
            if(!dmSrc.trim().endsWith("}")) {
                dmsg = dmsg.substring(0, dmsg.lastIndexOf("}") + 1);
            }
            ObjectMapper objMapper = new ObjectMapper();
            JsonParser jsParser = new JsonFactory().createJsonParser(new StringReader(dmsg));
            jsNode = objMapper.readTree(jsParser);
        } catch (Exception ex) {
            ApiLogger.error(new StringBuilder(128)
                    .append("Error: when parse directMessage, dmsg=").append(dmSrc), ex);
        }

        if (jsNode == null)
            return (null);

        DirectMessage dmsg = new DirectMessage();
        dmsg.id = JsonUtil.getJsonLongValue(jsNode.get("id"), dmsg.id);
        dmsg.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"), dmsg.mid);
        dmsg.dmType = JsonUtil.getJsonIntValue(jsNode.get("dm_type"), 1);
        dmsg.mediaType = JsonUtil.getJsonIntValue(jsNode.get("media_type"), 0);
        dmsg.text = JsonUtil.getJsonTextValue(jsNode.get("text"), dmsg.text);
        dmsg.created_at = JsonUtil.getJsonDateValue(jsNode.get("created_at"), dmsg.created_at);
        dmsg.sender = SinaUser.parseJson(jsNode.get("sender"));
        dmsg.recipient = SinaUser.parseJson(jsNode.get("recipient"));
        dmsg.postSource = PostSource.parseJson(jsNode.get("source"));

        // for db field
        dmsg.mid = JsonUtil.getJsonTextValue(jsNode.get("mid"), dmsg.mid);
        dmsg.state = (byte)JsonUtil.getJsonIntValue(jsNode.get("state"), TYPE_INBOX);
        dmsg.sender_id_db = JsonUtil.getJsonLongValue(jsNode.get("sender_id_db"),
            dmsg.sender_id_db);
        dmsg.recipient_id_db = JsonUtil.getJsonLongValue(jsNode.get("recipient_id_db"),
            dmsg.recipient_id_db);
        dmsg.apiState = (byte)JsonUtil.getJsonIntValue(jsNode.get("api_state"), 3);
        JsonNode extNode = jsNode.get("ext_text");
        // An object-valued ext_text is kept as its JSON text, which is how toJsonObj writes it;
        // otherwise JsonUtil's text value is used, with null as the fallback.
        dmsg.extensions = (extNode != null && extNode.isObject()) ? extNode.toString()
            : JsonUtil.getJsonTextValue(extNode, null);
        
        // send_type 0 clears isSend; any other value, or a missing key (fallback 1), sets it,
        // mirroring the 1/0 the serializers write.
        int box = JsonUtil.getJsonIntValue(jsNode.get("send_type"), 1);
        if (box == 0) {
            dmsg.isSend = false;
        } else {
            dmsg.isSend = true;
        }

        dmsg.apiState = (byte)JsonUtil.getJsonIntValue(jsNode.get("api_state"), 3);

        List<String> fidsValues = JsonUtil.getJsonMultiValues(jsNode.get("att_ids"));
        // att_ids is built only when values are present, so an empty or absent array leaves it
        // null; each entry must parse as a long, and because this runs outside the try, a bad
        // entry throws NumberFormatException to the caller.
        if(fidsValues.size() > 0) {
            dmsg.att_ids = new ArrayList<Long>();
            for(String fid : fidsValues) {
                dmsg.att_ids.add(Long.parseLong(fid));
            }
        }

        dmsg.status_id = JsonUtil.getJsonLongValue(jsNode.get("status_id"), dmsg.status_id);

        return (dmsg);
    }

    /**
     * create a lossy copy of this direct message
     */
    public DirectMessage createCopy() {
        // The untrimmed, unescaped V4 JSON carries nested users, att_ids and status_id, but no
        // state, api_state or *_id_db keys, so the copy gets the defaults for those (TYPE_INBOX,
        // 3, 0); latitude, longitude, is_read and isLargeDm are not read back either.
        String jsonSrc = toJsonV4(false, false);
        DirectMessage dm = parseJson(jsonSrc);
        // must init the id
        dm.id = id;
        dm.mid = mid;
        dm.postSource = postSource;
        return dm;
    }
}
