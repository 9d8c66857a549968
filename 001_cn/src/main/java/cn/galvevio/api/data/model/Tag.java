/*
 * A cacheable tag that keeps an id, its text, a usage count and a hashkey, with JSON output in two
 * shapes. Tags can be sorted by count.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.Util;

import org.dom4j.Element;

public class Tag implements Cacheable, Comparable<Tag> {

    private static final long serialVersionUID = -6810593328830503621L;

    private long id;
    private String content;
    private long count;
    private String hashkey;

    public Tag() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getHashkey() {
        return hashkey;
    }

    public void setHashkey(String hashkey) {
        this.hashkey = hashkey;
    }

    /**
     * Both XML forms return null, so only the JSON forms produce output.
     */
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
        return this.toJsonV4(false);
    }

    /**
     * Writes id, the content under the key "tag", and count. When escape is true, the content goes
     * through Util.toEscChar. toJson uses the unescaped form.
     */
    public String toJsonV4(boolean escape) {
        JsonBuilder jb = new JsonBuilder();
        jb.append("id", this.id);
        jb.append("tag", escape ? Util.toEscChar(this.content) : this.content);
        jb.append("count", this.count);
        jb.flip();
        return jb.toString();
    }

    @Override
    public JsonBuilder toJsonObj() {
        JsonBuilder jb = new JsonBuilder();
        jb.append("id", this.id);
        jb.append("tag", this.content);
        return jb.flip();
    }

    /**
     * Orders by count ascending, and tags with equal counts by content in reverse lexical order.
     */
    public int compareTo(Tag another) {
        return this.count != another.count ? (int) (this.count - another.count) : -this.content
                .compareTo(another.content);
    }

}
