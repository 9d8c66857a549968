/*
 * JSON-serializable request naming comments to move to the trash for one user, given as a single
 * cid, an array of cids or an all-comments flag. toJson writes all four fields whichever
 * constructor was used, and toString returns the same JSON.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

public class CommentTrash implements Jsonable {
    public CommentTrash(long uid, long cid) {
        this.uid = uid;
        this.cid = cid;
    }

    public CommentTrash(long uid, boolean isAll) {
        this.uid = uid;
        // The boolean is stored as 1 or 0, so it is emitted as a number under is_all.
        this.isAll = isAll ? 1 : 0;
    }

    public CommentTrash() {
    }

    @Override
    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        json.append("uid", uid);
        json.append("cid", cid);
        json.appendLongArr("cids", cids);
        json.append("is_all", this.isAll);
        return json.flip().toString();
    }
    
    public String toString() {
        return toJson();
    }

    private long uid;

    private long cid;

    /**
     * Left null unless setCids is called; the constructors fill only uid, cid or isAll.
     */
    private long[] cids;

    private int isAll;

    public static final String commentTrashToMe = "cttm";

    /**
     * 获取
     * 
     * @return uid
     */

    public long getUid() {
        return uid;
    }

    /**
     * 设置
     *
     */

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * 获取
     * 
     * @return cid
     */

    public long getCid() {
        return cid;
    }

    /**
     * 设置
     *
     */

    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * 获取
     * 
     * @return cids
     */

    public long[] getCids() {
        return cids;
    }

    /**
     * 设置
     *
     */

    public void setCids(long[] cids) {
        this.cids = cids;
    }

    /**
     * 获取
     * 
     * @return isAll
     */

    public int getIsAll() {
        return isAll;
    }

    /**
     * 设置
     *
     */

    public void setIsAll(int isAll) {
        this.isAll = isAll;
    }

}
