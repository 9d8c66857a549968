/*
 * Mutable, serializable list entry identified by status_id alone. Ordering, equality and hashing
 * all use that single field, so two items with different flags, owners or lists still count as
 * duplicates in sets and sort as equal. It converts to and from the protobuf group meta and also
 * builds a plain status meta, omitting uid when it is not positive.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.MetaGroupItemValue;
import cn.galvevio.api.data.protobuf.MetaItemValue;

import java.io.Serializable;

public class ListStatusVectorItem implements Comparable<ListStatusVectorItem>, Serializable
{

	private static final long serialVersionUID = 1071482210648000084L;
	public long status_id;
    public long s_uid;
    public long list_id;
    public long flag;

    public ListStatusVectorItem()
    {
		super();
    }
    @Override
    public String toString()
    {
	JsonBuilder jb = new JsonBuilder(128);
	jb.append("status_id", this.status_id);
	jb.append("s_uid", this.s_uid);
	jb.append("list_id", this.list_id);
	jb.append("flag", this.flag);
	return jb.flip().toString();
    }
    @Override
    public int compareTo(ListStatusVectorItem o)
    {
        // Explicit comparisons instead of subtraction yield -1, 0 or 1 for any two long ids
        // without overflow.
        if (this.status_id == o.status_id)
            return 0;
        else if (this.status_id > o.status_id)
            return 1;
        else
            return -1;
    }
    
    /**
     * equals and hashCode both depend on status_id alone, so items that are equal under equals
     * hash the same in hash-based collections.
     */
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof ListStatusVectorItem) {
            return this.status_id == ((ListStatusVectorItem)o).status_id;
        } else return false;
    }
    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, as Long.hashCode does. For example, status_id
        // 0x100000001 hashes to 1 ^ 1 = 0.
        return (int)(this.status_id ^ (this.status_id >>> 32));
    }
	public MetaItemValue.MetaItem.StatusMeta buildStatusMeta() {
		MetaItemValue.MetaItem.StatusMeta.Builder metaBuilder = MetaItemValue.MetaItem.StatusMeta.newBuilder();
		metaBuilder.setMid(status_id);
		// A uid of 0 or less is not written, which leaves the protobuf field unset.
		if(s_uid > 0) metaBuilder.setUid(s_uid);
		metaBuilder.setFlag(flag);
		return metaBuilder.build();
	}

    public MetaGroupItemValue.MetaGroupItem.GroupStatusMeta buildGroupStatusMeta()
    {
	MetaGroupItemValue.MetaGroupItem.GroupStatusMeta.Builder metaBuilder = MetaGroupItemValue.MetaGroupItem.GroupStatusMeta.newBuilder();
	metaBuilder.setMid(status_id);
	if(s_uid > 0) metaBuilder.setUid(s_uid);
	metaBuilder.setFlag(flag);
	// list_id travels in the groupid field of the group meta.
	metaBuilder.setGroupid(list_id);
	return metaBuilder.build();
    }
	public void fromGroupStatusMeta(MetaGroupItemValue.MetaGroupItem.GroupStatusMeta statusMeta) {
		// Reads every field back, including a uid that buildGroupStatusMeta may have left unset.
		this.s_uid = statusMeta.getUid();
		this.status_id = statusMeta.getMid();
		this.flag = statusMeta.getFlag();
		this.list_id = statusMeta.getGroupid();
	}
}
