/*
 * Per-uid inbox kept as a MetaItem protobuf: plain and cas add and delete, whole-item set and get.
 * A separate page variant is read as a Future, which the caller resolves later.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.protobuf.MetaItemValue;

import java.util.concurrent.Future;

public interface MetaInboxVectorService {

	public boolean casAddInboxMetaVector(long uid , Status st);
	
	public boolean addInboxMetaVector(long uid, Status st);
	
	public boolean delInboxMetaVector(long uid, long si);
	
	boolean casDelInboxMetaVector(long uid, long si);

	boolean setInboxMetaVector(long uid, MetaItemValue.MetaItem mvt);
	
	MetaItemValue.MetaItem getInboxMetaVector(long uid);
	
	boolean casAddInboxPageMetaVector(long uid, Status st);

	boolean casDelInboxPageMetaVector(long uid, long si);
	
	Future<MetaItemValue.MetaItem> getInboxPageMetaVector(long uid);
}
