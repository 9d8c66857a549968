/*
 * Converts status meta lists to and from the protobuf MetaGroupItem byte form, and builds
 * ListMetaStatusVectorItem values from a Status. Each serializer starts from the default
 * MetaGroupItem, sets a reserved marker and appends one meta entry per list item, in list order.
 * The parser does the reverse and puts the rebuilt items into a SortedObjectVector. The reserved
 * marker is written but never read back by the parser, so a caller that needs it must read it
 * another way.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.ListMetaStatusVectorItem;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.protobuf.MetaGroupItemValue;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.status.service.impl.ListMetaStatusServiceImpl;

import java.util.List;

public class GroupMetaItemPBUtil {

	/**
	 * Every field comes from the status itself: list id, author id as s_uid, flag, status id, and
	 * rtid from getRtId().
	 */
	public static ListMetaStatusVectorItem statusToListMetaStatusVectorItem(Status status) {
		ListMetaStatusVectorItem item = new ListMetaStatusVectorItem();
		item.list_id = status.list_id;
		item.s_uid = status.author.id;
		item.flag = status.flag;
		item.status_id = status.id;
		item.rtid = status.getRtId();
		return item;
	}

	/**
	 * List id, s_uid, flag and status id are kept from oldItem, and only rtid is taken from the
	 * given status, so the result keeps the old item's identity with a refreshed rtid.
	 */
	public static ListMetaStatusVectorItem buildListMetaStatusVectorItem(Status status, ListStatusVectorItem oldItem) {
		ListMetaStatusVectorItem item = new ListMetaStatusVectorItem();
		item.list_id = oldItem.list_id;
		item.s_uid = oldItem.s_uid;
		item.flag = oldItem.flag;
		item.status_id = oldItem.status_id;
		item.rtid = status.getRtId();
		return item;
	}
	
	public static byte[] metaStatusVectorToByteArray(SortedObjectVector<ListStatusVectorItem> vector) {
		// Building from the default instance leaves every field not set here at its protobuf
		// default.
		MetaGroupItemValue.MetaGroupItem metaItem = MetaGroupItemValue.MetaGroupItem.getDefaultInstance();
		MetaGroupItemValue.MetaGroupItem.Builder itemBuilder = metaItem.toBuilder();
		// 1 表示 normal
		itemBuilder.setReserved(1);
		// A null or empty vector still yields a valid message that holds only the reserved value
		// and no meta entries.
		if (vector != null && vector.getLen() > 0) {
			// Only the occupied items returned by getActualItems are written, in the vector's
			// order.
			ListStatusVectorItem[] items = vector.getActualItems();
			for (ListStatusVectorItem item : items) {
				itemBuilder.addMeta(item.buildGroupStatusMeta());
			}
		}
		return itemBuilder.build().toByteArray();
	}
	/**
	 * 序列化; 返回的数据无content时, reserved 设为4
	 * @param groupMetaWrapper
	 * @return
	 */
	public static byte[] metaStatusVectorToByteArray(ListMetaStatusServiceImpl.GroupMetaWrapper groupMetaWrapper) {
		List<ListStatusVectorItem> vector = groupMetaWrapper.getMetaList();
		MetaGroupItemValue.MetaGroupItem metaItem = MetaGroupItemValue.MetaGroupItem.getDefaultInstance();
		MetaGroupItemValue.MetaGroupItem.Builder itemBuilder = metaItem.toBuilder();
		
		// A missing-content flag on the wrapper changes only the reserved value (4 instead of 1);
		// the meta entries are written the same way in both cases.
		if (groupMetaWrapper.isIscontentMissed()) {
			itemBuilder.setReserved(4);//4表示:statusSet无content
		}else {
			itemBuilder.setReserved(1);
		}
		
		// Unlike the vector overload, this one walks a plain List, so every element in it is
		// written.
		if (vector != null && vector.size() > 0) {
			for (ListStatusVectorItem item : vector) {
				itemBuilder.addMeta(item.buildGroupStatusMeta());
			}
		}
		return itemBuilder.build().toByteArray();
	}

	/**
	 * Returns null for a null or empty buffer and for bytes that fail protobuf parsing (after
	 * logging the error), so callers must handle null as well as an empty vector.
	 */
	public static SortedObjectVector<ListStatusVectorItem> metaStatusVectorFromByteArray(byte[] buf) {
		if(buf == null || buf.length == 0)
			return null;
		try {
			MetaGroupItemValue.MetaGroupItem metaItem = MetaGroupItemValue.MetaGroupItem.parseFrom(buf);
			// Each element is rebuilt as a ListMetaStatusVectorItem, whatever subtype was
			// serialized, and the array is sized exactly to the meta count.
			ListMetaStatusVectorItem[] items = new ListMetaStatusVectorItem[metaItem.getMetaCount()];
			for (int i = 0; i < metaItem.getMetaCount(); i++) {
				items[i] = new ListMetaStatusVectorItem();
				items[i].fromGroupStatusMeta(metaItem.getMeta(i));
			}
			return new SortedObjectVector<ListStatusVectorItem>(items);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.error("Invalid PB format of meta item.");
		}
		return null;
	}

}
