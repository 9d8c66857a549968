/*
 * Holds one topic post: the poster's uid and mid, the uid and mid of an original post, topic and
 * signature strings, and an optional embedded Status. TopicStatusPBUtil fills it from a protobuf
 * message through the setters. Its data is read back as a JSON object or string, or as a debug
 * string from toString. The XML methods required by Cacheable return null, so only the JSON forms
 * carry data.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;

import com.google.common.base.Objects;

import org.dom4j.Element;

/**
 * 话题微博
 */
public class TopicStatus implements Cacheable {
    private long uid;
    private long mid;
    /**
     * A value of zero or less means there is no original post. toJsonObj then omits the original
     * ids, and TopicStatusPBUtil leaves them unset.
     */
    private long oriUid;
    private long oriMid;
    private String topics;
    private String textSignature;
    private String pictureSignature;
    /**
     * The embedded post may be null. The JSON output skips it, and toString writes an empty string
     * in its place.
     */
    private Status status;
    
    public TopicStatus(){
    }

   
    public long getUid() {
        return uid;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }
    public long getMid() {
        return mid;
    }
    public void setMid(long mid) {
        this.mid = mid;
    }
    public long getOriUid() {
        return oriUid;
    }
    public void setOriUid(long oriUid) {
        this.oriUid = oriUid;
    }
    public long getOriMid() {
        return oriMid;
    }
    public void setOriMid(long oriMid) {
        this.oriMid = oriMid;
    }
    public String getTopics() {
        return topics;
    }
    public void setTopics(String topics) {
        this.topics = topics;
    }
    public String getTextSignature() {
        return textSignature;
    }
    public void setTextSignature(String textSignature) {
        this.textSignature = textSignature;
    }
    public String getPictureSignature() {
        return pictureSignature;
    }
    public void setPictureSignature(String pictureSignature) {
        this.pictureSignature = pictureSignature;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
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
    public String toJson() {
        return toJsonObj().toString();
    }

    @Override
    public JsonBuilder toJsonObj() {
        // mid and uid are always written, the original ids only when positive, the three strings
        // as they stand, and status only when present. For example, mid 10, uid 3 and oriMid 0
        // give an object with no oriMid key.
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.append("mid", mid).append("uid", uid);
        if (oriMid > 0) {
            jsonBuilder.append("oriMid", oriMid);
        }
        if (oriUid > 0) {
            jsonBuilder.append("oriUid", oriUid);
        }
        jsonBuilder.append("topics", topics);
        jsonBuilder.append("textSignature", textSignature);
        jsonBuilder.append("pictureSignature", pictureSignature);
        if (status != null) {
            jsonBuilder.append("status", status.toJsonObj());
        }
        return jsonBuilder.flip();
    }

    @Override
    public String toString() {
        // Unlike toJsonObj, every numeric field is listed here, zeros included, and the status
        // appears as its JSON string.
        return Objects.toStringHelper(this).add("uid", uid).add("mid", mid).add("oriUid", oriUid).add("oriMid", oriMid)
                .add("topics", topics).add("textSignature", textSignature).add("pictureSignature", pictureSignature)
                .add("status", status != null ? status.toJson() : "").toString();
    }

}
