/*
 * Holds the tags a user attached to one favorited status, along with the time they were set. It
 * serializes only through toJson, which nests each tag's own JSON object in a "tags" array; the
 * XML methods and toJsonObj return null.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;

/**
 * 收藏和微博标签对照表。
 */
public class FavoriteTag implements Cacheable {

    private static final long serialVersionUID = 8004596086271925466L;

    // 用户uid
    private long uid;

    // 收藏的status的id
    private long statusId;

    // 与微博有关的标签列表
    private List<Tag> tags;

    // 本条收藏加标签的时间
    private long updateTime;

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

    /**
     * 标签ID和文本的列表
     * 
     * @return the tags
     */
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * @param tags
     *            the tags to set
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Returns null, as does toXmlObj; toJson is the only serialized form.
     */
    @Override
    public String toXml() {
        // 未实现
        return null;
    }

    @Override
    public Element toXmlObj(String tag) {
        // 未实现
        return null;
    }

    @Override
    public String toJson() {
        // The keys are written in the order uid, statusId, updateTime, tags.
        JsonBuilder jb = new JsonBuilder();
        jb.append("uid", this.uid);
        jb.append("statusId", this.statusId);
        jb.append("updateTime", this.updateTime);
        List<JsonBuilder> jbList = new ArrayList<JsonBuilder>();
        // A null or empty tag list still writes the tags key, passing an empty list of entries.
        if (CollectionUtils.isNotEmpty(tags)) {
            for (Tag tag : tags) {
                // Each tag's builder from toJsonObj is collected, and the whole list goes to
                // appendJsonArr at once.
                jbList.add(tag.toJsonObj());
            }
        }
        jb.appendJsonArr("tags", jbList);
        return jb.flip().toString();
    }

    @Override
    public JsonBuilder toJsonObj() {
        // 未实现
        return null;
    }

}
