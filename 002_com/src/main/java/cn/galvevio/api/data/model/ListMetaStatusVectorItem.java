/*
 * Extends the list status item with an rtid field and carries it through toString, both protobuf
 * builders and the group-meta reader, otherwise matching the base behaviour.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.protobuf.MetaGroupItemValue;
import cn.galvevio.api.data.protobuf.MetaItemValue;

public class ListMetaStatusVectorItem extends ListStatusVectorItem
{

	private static final long serialVersionUID = 4961805069623021650L;
	public long rtid;

    public ListMetaStatusVectorItem()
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
	jb.append("rtid", this.rtid);
	return jb.flip().toString();
    }

    @Override
	public MetaItemValue.MetaItem.StatusMeta buildStatusMeta() {
		// Unlike the base class, this sets uid even when s_uid is 0 or negative.
		MetaItemValue.MetaItem.StatusMeta.Builder metaBuilder = MetaItemValue.MetaItem.StatusMeta.newBuilder();
		metaBuilder.setMid(status_id);
		metaBuilder.setUid(s_uid);
		metaBuilder.setFlag(flag);
		metaBuilder.setRtid(rtid);
		return metaBuilder.build();
	}
    @Override
	public MetaGroupItemValue.MetaGroupItem.GroupStatusMeta buildGroupStatusMeta()
    {
	MetaGroupItemValue.MetaGroupItem.GroupStatusMeta.Builder metaBuilder = MetaGroupItemValue.MetaGroupItem.GroupStatusMeta.newBuilder();
	metaBuilder.setMid(status_id);
	// As in the base class, uid is left unset when s_uid is not positive.
	if(s_uid > 0) metaBuilder.setUid(s_uid);
	metaBuilder.setFlag(flag);
	metaBuilder.setRtid(rtid);
	metaBuilder.setGroupid(list_id);
	return metaBuilder.build();
    }
    @Override
	public void fromGroupStatusMeta(MetaGroupItemValue.MetaGroupItem.GroupStatusMeta statusMeta) {
    	// The base call fills the four shared fields first, so only rtid is read here.
    	super.fromGroupStatusMeta(statusMeta);
    	this.rtid = statusMeta.getRtid();
	}
}
