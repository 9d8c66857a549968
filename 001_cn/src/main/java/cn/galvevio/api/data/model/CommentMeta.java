/*
 * Plain mutable holder pairing a comment id with a user id and a one-byte vflag; the constructor
 * sets all three fields, and each getter or setter reads or writes one field with no checks.
 */
package cn.galvevio.api.data.model;

public class CommentMeta {
    @Override
    public String toString() {
        // The string form lists all three fields, but equals and hashCode are not overridden, so
        // two instances with equal fields still compare unequal.
        return "CommentMeta [cmt_id=" + cmt_id + ", uid=" + uid + ",vflag="
                + vflag + "]";
    }

    public CommentMeta(long cmt_id, long uid, byte vflag) {
        super();
        this.cmt_id = cmt_id;
        this.uid = uid;
        this.vflag = vflag;
    }

    public long getCmt_id() {
        return cmt_id;
    }

    public void setCmt_id(long cmt_id) {
        this.cmt_id = cmt_id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getVflag() {
        return vflag;
    }

    public void setVflag(byte vflag) {
        this.vflag = vflag;
    }

    private long cmt_id;
    private long uid;
    private byte vflag;

}
