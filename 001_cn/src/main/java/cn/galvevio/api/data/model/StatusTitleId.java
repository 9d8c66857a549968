/*
 * An immutable pair of a source code and an id within that source, with an optional objectId.
 * Equality and hashing use only source and id, so two instances that differ only in objectId are
 * equal.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;

public class StatusTitleId implements Serializable{
    private static final long serialVersionUID = -4497429435190965086L;
    public final int source;
    public final long id;

    /**
     * @param source 来源
     * @param id 对应来源的id
     */
    public StatusTitleId(int source, long id) {
        this.source = source;
        this.id = id;
    }
    
    
    /**
     * This is the only way to set objectId. There is no setter, and the two-argument form leaves
     * it null.
     */
    public StatusTitleId(int source, long id, String objectId) {
        this.source = source;
        this.id = id;
        this.objectId = objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusTitleId that = (StatusTitleId) o;

        if (id != that.id) return false;
        if (source != that.source) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = source;
        // The usual 31-multiplier hash, with the 64-bit id folded into an int. For example, source
        // 1 and id 5 give 31 + 5 = 36.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
    
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    
    
    
}
