package cn.galvevio.api.data.model;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.JsonBuilder;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.dom4j.Element;

/**
 * 用户收藏的微博。
 */
public class Favorite implements Cacheable {

    private static final long serialVersionUID = -8221221956921466532L;

    /**
     * 收藏这条微博的用户id
     */
    private long uid;

    /** 用户收藏的微博id，参见Status。 **/
    private long statusId;

    /**
     * 收藏的时间
     */
    private Date time;

    /**
     * 收藏时添加的标签id列表
     */
    private long[] tagIds;

    /**
     * 收藏这条微博的用户信息
     */
    private SinaUser user;

    /**
     * 相关联的微博
     */
    private Status status;

    /**
     * 收藏的微博所加的标签
     */
    private List<Tag> tags;
    
    private String mid;

    /**
     * @return the uid
     */
    public long getUid() {
        return uid;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * @return the statusId
     */
    public long getStatusId() {
        return statusId;
    }

    /**
     * @param statusId
     *            the statusId to set
     */
    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    /**
     * @return the time
     */
    public Date getTime() {
        return time;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * @return the tagIds
     */
    public long[] getTagIds() {
        return tagIds;
    }

    /**
     * @param tagIds
     *            the tagIds to set
     */
    public void setTagIds(long[] tagIds) {
        this.tagIds = tagIds;
    }

    /**
     * @return the user
     */
    public SinaUser getUser() {
        return user;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(SinaUser user) {
        this.user = user;
    }

    /**
     * @return the status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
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
     * @return mid
     */
    public String getMid() {
        return mid;
    }

    /**
     * @param mid
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    @Override
    public String toXml() {
        // didn't support

        return null;
    }

    @Override
    public Element toXmlObj(String tag) {
        // didn't support

        return null;
    }

    @Override
    public String toJson() {
        JsonBuilder jb = new JsonBuilder();
        jb.append("uid", uid);
        jb.append("statusId", statusId);
        // A missing time becomes an empty string rather than omitting the field.
        jb.append("favoritedTime", this.time == null ? "" : toGMT(this.time));
        StringBuilder tagIdsStr = new StringBuilder("[");
        if (tagIds != null) {
            for (int i = 0; i < tagIds.length; i++) {
                tagIdsStr.append(tagIds[i]);
                // This compares against the builder length, not against tagIds.length - 1, so a
                // comma is usually appended after every element. The deleteCharAt call below then
                // removes the last character.
                if (i != tagIdsStr.length() - 1) {
                    tagIdsStr.append(",");
                }
            }
            if (tagIds.length > 0) {
                // This strips the final character, expected to be the trailing comma, before the
                // closing bracket.
                tagIdsStr.deleteCharAt(tagIdsStr.length() - 1);
            }
        }
        tagIdsStr.append("]");
        // The tag list is passed as a prebuilt string, not built up as a JSON array by
        // JsonBuilder.
        jb.append("tagIds", tagIdsStr.toString());

        jb.flip();
        return jb.toString();
    }

    @Override
    public JsonBuilder toJsonObj() {
        // didn't support

        return null;
    }

    // 2011-01-14 00:00:00 (GMT+8)
    private final static long deadline = 1294934400000L;
    // 8小时的毫秒数
    private final static long h8 = 28800000L;

    private String toGMT(Date date) {
        long d = date.getTime();
        // Times before the deadline are shifted forward 8 hours before formatting, so they print 8
        // hours later than later records do. For example, a time of 0 prints as 16:00 in GMT+8.
        if (d < deadline) {
            date = new Date(d + h8);
        }
        Locale aLocale = Locale.ENGLISH;

        // A new SimpleDateFormat is built on each call, which avoids sharing the non-thread-safe
        // formatter. Using English symbols keeps the day and month names locale-independent.
        DateFormat fmt =
                new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", new DateFormatSymbols(aLocale));
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        return fmt.format(date);
    }

}
