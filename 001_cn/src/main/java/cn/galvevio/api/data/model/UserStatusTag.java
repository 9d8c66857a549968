/*
 * Holds the tags attached to one post of a user, with the post id and an update time, and renders
 * them as JSON for Cacheable. UserStatusTagPBUtil converts it to and from protobuf and carries
 * updateTime in the message's createAt field. The XML methods return null.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;

public class UserStatusTag implements Cacheable{

    private static final long serialVersionUID = 5059916631996428816L;
    private long uid;
    private long statusId;
    private long updateTime;
    private List<Mtag> tags;

    @Override
    public String toXml() {
        return null;
    }

    @Override
    public Element toXmlObj(String tag) {
        return null;
    }

    @Override
    public JsonBuilder toJsonObj() {
        // The tags key is always written. A null or empty tag list gives an empty array; otherwise
        // each Mtag adds its own JSON object, in list order.
        JsonBuilder jb = new JsonBuilder();
        jb.append("uid", uid);
        jb.append("statusId", statusId);
        jb.append("updateTime", updateTime);

        List<JsonBuilder> jbList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tags)) {
            for (Mtag tag : tags) {
                jbList.add(tag.toJsonObj());
            }
        }
        jb.appendJsonArr("tags", jbList);
        return jb.flip();
    }

    @Override
    public String toJson() {
        return toJsonObj().toString();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<Mtag> getTags() {
        return tags;
    }

    public void setTags(List<Mtag> tags) {
        this.tags = tags;
    }
}
