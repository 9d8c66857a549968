/*
 * Holds the remarks one user has attached to other users, as two parallel arrays plus a count, and
 * is Serializable for storage. The shared INVALID_USER_REMARKS instance has a zero uid, empty
 * arrays and a zero count. toString renders every field in a compact brace form.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * 用户备注信息
 * 
 *
 */
public class UserRemarks implements Serializable {

    private static final long serialVersionUID = -6140396811266785049L;

    // 用来当在获取多个用户备注信息内如果时候该数据没有从数据库查出，则可以暂时选择该对象替代。由于该值是常量，获取重复使用。
    public static final UserRemarks INVALID_USER_REMARKS = new UserRemarks(0L, new long[] {}, new String[] {}, 0);

    /**
     * 用户id（备注的拥有者）
     */
    private long fromUid;

    /**
     * 备注所备注的用户id
     */
    private long[] toUids;

    /**
     * 备注信息（与toUids按顺序一一对应）
     */
    private String[] remarks;

    /**
     * 总数量
     */
    private int count;

    /**
     * toUids and remarks stay null and count stays 0; toString prints the null arrays as empty
     * brackets.
     */
    public UserRemarks(long fromUid) {
        this.fromUid = fromUid;
    }

    /**
     * The arrays are stored as given, not copied, and count is not checked against their lengths.
     */
    public UserRemarks(long fromUid, long[] toUids, String[] remarks, int count) {
        this.fromUid = fromUid;
        this.toUids = toUids;
        this.remarks = remarks;
        this.count = count;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long[] getToUids() {
        return toUids;
    }

    public void setToUids(long[] toUids) {
        this.toUids = toUids;
    }

    public String[] getRemarks() {
        return remarks;
    }

    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Output example: fromUid 1, count 2, toUids {5,9} and remarks {a,b} give
        // {fromUid:1,count:2,toUids:[5,9],remarks:[a,b]}.
        StringBuilder value = new StringBuilder(128);

        value.append("{");
        value.append("fromUid:").append(fromUid).append(",");
        value.append("count:").append(count).append(",");

        // 被备注的用户ID
        value.append("toUids:[");
        if (null != toUids && toUids.length > 0) {
            for (long toUid : toUids) {
                value.append(toUid).append(",");
            }
            // Drops the trailing comma left by the loop; the remarks block below does the same.
            // The length check means an empty array never trims the opening bracket.
            value.setLength(value.length() - 1);
        }
        value.append("],");

        // 备注信息
        value.append("remarks:[");
        if (null != remarks && remarks.length > 0) {
            for (String remark : remarks) {
                value.append(remark).append(",");
            }
            value.setLength(value.length() - 1);
        }
        value.append("]}");

        return value.toString();
    }

}
