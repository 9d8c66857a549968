/*
 * Keeps each user's inbox meta vector as a serialized MetaItem protobuf in memcache, under a main
 * key and a page key that are both derived from the uid. Writers read the bytes, parse them, add
 * or remove one status by its id and write the result back. They do this either with a plain get
 * and set, or with a compare-and-set loop that falls back to the plain path once its passes run
 * out. The add and delete paths never create a missing entry; only setInboxMetaVector and the page
 * read write one from scratch. The page read runs on a shared static pool and returns a Future.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.util.InboxVectorUtil;
import cn.galvevio.api.data.protobuf.MetaItemValue;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.util.MetaItemPBUtil;
import cn.galvevio.api.data.util.StatusMetaUtil;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.MetaInboxVectorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MetaInboxVectorServiceImpl implements MetaInboxVectorService {
	/**
	 * Injected through the setter; every method reads and writes through it, so it must be set
	 * before any call.
	 */
	private MemCacheStorage<byte[]> inboxMetaVectorMemcacheStorage;

	public MemCacheStorage<byte[]> getInboxMetaVectorMemcacheStorage() {
		return inboxMetaVectorMemcacheStorage;
	}

	public void setInboxMetaVectorMemcacheStorage(MemCacheStorage<byte[]> inboxMetaVectorMemcacheStorage) {
		this.inboxMetaVectorMemcacheStorage = inboxMetaVectorMemcacheStorage;
	}

	@Override
	public boolean addInboxMetaVector(long uid, Status status){
		String key = InboxVectorUtil.getMetaInboxVectorKey(uid);
		return addInboxMetaVector(key, status);
	}

	/**
	 * A plain read-modify-write with no version check, unlike the CAS path. It returns false when
	 * the entry is missing or empty, when the status id is already present, or when parsing or
	 * building throws. Only a successful set returns true, so a caller cannot tell a duplicate
	 * from a failure.
	 */
	public boolean addInboxMetaVector(String key,Status status){
		boolean success=false;
		long mid = status.id;
		byte[] metaBytes = inboxMetaVectorMemcacheStorage.get(key);
		if(metaBytes==null || metaBytes.length==0)
			return success;
		try {
			MetaItemValue.MetaItem metaItem = MetaItemPBUtil.toItem(metaBytes);
			//本地重复验证
			if (MetaItemPBUtil.metaItemContains(metaItem, mid))
			{
				return success;
			}
			
			metaItem = MetaItemPBUtil.addItem(metaItem, 
					StatusMetaUtil.buildStatusMeta(status), 
					2000);
       	 success = inboxMetaVectorMemcacheStorage.set(key, metaItem.toByteArray());
		} catch (Exception e) {
			ApiLogger.error("Invalid PB format of meta item.");
		}
		return success;
	}
	
	
	@Override
	public boolean casAddInboxMetaVector(long uid, Status status) {
		String  key = InboxVectorUtil.getMetaInboxVectorKey(uid);
		return casAddInboxMetaVector(uid, key, status);
	}
	
	@Override
	public boolean casAddInboxPageMetaVector(long uid, Status status) {
		String  key = InboxVectorUtil.getMetaInboxPageVectorKey(uid);
		return casAddInboxMetaVector(uid, key, status);
	}
	
	/**
	 * Shared by the main and page keys. Each pass takes the value with its CAS token, adds the
	 * status and calls cas; a cas that loses to another writer leaves success false, and the next
	 * pass fetches afresh. A missing key counts as success with nothing written. A value that
	 * parses to null or is empty, or an id already present, returns false at once, while a parse
	 * exception is only logged and the loop tries again.
	 */
	private boolean casAddInboxMetaVector(long uid,String key,Status status){
		long mid = status.id;
		long flag = status.flag;
		int tryTime = 0;
		boolean  success = false;
       // tryTime++ compares the value before incrementing, so with a CAS_TIME of 3 the body runs
       // for tryTime 0, 1 and 2, three passes.
       while(success == false&& tryTime++ < Constants.CAS_TIME ){	
       	CasValue<byte[]> inboxVectorCas = inboxMetaVectorMemcacheStorage.getCas(key);
       	if(inboxVectorCas!= null){
				byte[] metaBytes = inboxVectorCas.getValue();
				try {
					MetaItemValue.MetaItem metaItem = MetaItemPBUtil.toItem(metaBytes);
					if (metaItem == null || metaBytes.length==0)
						return success;
					//本地重复验证
					if (MetaItemPBUtil.metaItemContains(metaItem, mid))
					{
						if (ApiLogger.isDebugEnabled())
						{
							ApiLogger.debug("inboxVectorService.casAddInboxVector uid:" + uid + ","+"inbox[" + 0 + "]" + ",id:" + mid
									+ ", has pushed");
						}
						return success;
					}
					metaItem = MetaItemPBUtil.addItem(metaItem, 
							StatusMetaUtil.buildStatusMeta(status), 
							2000);
					    inboxVectorCas.setValue(metaItem.toByteArray());
					    success = inboxMetaVectorMemcacheStorage.cas(key, inboxVectorCas);
				} catch (Exception e) {
					ApiLogger.error("Invalid PB format of meta item.");
				}	
       	}else{
      		// No cached vector: treated as done, so nothing is written and the loop stops.
      		success=true;
      	}
		if(success == false&&ApiLogger.isDebugEnabled()){
			ApiLogger.info("casAddInboxVector casFalse uid:"+uid +", id:" + mid);
		}
     } 
     if(success == false){
    	if(ApiLogger.isDebugEnabled()) {
   			ApiLogger.info("casAddInboxVector casFalse after retry uid:"+uid +", id:" + mid+",flag:"+flag);
   		}
    	// Last resort after every CAS pass failed: one unconditional get and set. Its result is
    	// ignored, so the method still returns false even if this write lands.
    	addInboxMetaVector(key, status);
     }
     if(success == false&&ApiLogger.isDebugEnabled()){
  			ApiLogger.warn("casAddInVector setFalse uid:"+uid +", id:" + mid+",flag:"+flag);
      }
       return success;
	}
	
	@Override
	public boolean delInboxMetaVector(long uid, long mid) {
		return delInboxMetaVector(InboxVectorUtil.getMetaInboxVectorKey(uid), mid);
	}

	/**
	 * Returns true only when the id was present and the rewritten bytes were stored; a missing
	 * entry or an absent id returns false without writing.
	 */
	private boolean delInboxMetaVector(String key, long mid) {
		boolean success=false;
		byte[] metaBytes = inboxMetaVectorMemcacheStorage.get(key);
		if(metaBytes==null||metaBytes.length==0)return success;
		try {
			MetaItemValue.MetaItem metaItem = MetaItemPBUtil.toItem(metaBytes);
			if (MetaItemPBUtil.metaItemContains(metaItem, mid))
			{
				metaItem = MetaItemPBUtil.deleteItem(metaItem, mid);	
				success = inboxMetaVectorMemcacheStorage.set(key, metaItem.toByteArray());
			}else {
				return success;
			}
		} catch (Exception e) {
			ApiLogger.error("Invalid PB format of meta item.");
		}
		return success;
	}
	
	@Override
	public boolean casDelInboxMetaVector(long uid, long mid) {
		String key = InboxVectorUtil.getMetaInboxVectorKey(uid);
		return casDelInboxMetaVector(uid, key, mid);
	}
	
	@Override
	public boolean casDelInboxPageMetaVector(long uid, long mid) {
		String key = InboxVectorUtil.getMetaInboxPageVectorKey(uid);
		return casDelInboxMetaVector(uid, key, mid);
	}
	
	/**
	 * Same retry shape as the CAS add. A missing key is success, while empty bytes or an id not in
	 * the vector return false at once. A failed cas retries up to Constants.CAS_TIME passes, after
	 * which one plain delete is tried whose result is not returned.
	 */
	private boolean casDelInboxMetaVector(long uid,String key,long mid){
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.info("casDelInboxMetaVector uid:"+uid +", mid:"+mid);
		}
		int tryTime = 0;
		boolean  success = false;	
       while(success == false&& tryTime++ < Constants.CAS_TIME ){
       	CasValue<byte[]> inboxVectorCas = inboxMetaVectorMemcacheStorage.getCas(key);
       	if(inboxVectorCas !=null){
				byte[] metaBytes = inboxVectorCas.getValue();
				if(metaBytes==null||metaBytes.length==0)return success;
				try {
					MetaItemValue.MetaItem metaItem = MetaItemPBUtil.toItem(metaBytes);
					if (MetaItemPBUtil.metaItemContains(metaItem, mid))
					{
						metaItem = MetaItemPBUtil.deleteItem(metaItem, mid);	
						inboxVectorCas.setValue(metaItem.toByteArray());
						success = inboxMetaVectorMemcacheStorage.cas(key, inboxVectorCas);
					}else {
						return success;
					}
				} catch (Exception e) {
					ApiLogger.error("Invalid PB format of meta item.");
				}
       	}else{
      		success=true;
      	}
		if(success == false&&ApiLogger.isDebugEnabled()){
			ApiLogger.info("casDelInboxMetaVector casFalse uid:"+uid +", id:" + mid);
		}
        }
        if(success == false){
       	if(ApiLogger.isDebugEnabled()) {
       		ApiLogger.info("casDelMetaInboxVector casFalse after retry uid:"+uid +", id:" + mid);
  			}
        	delInboxMetaVector(key, mid);
        }
 
        if(success == false&&ApiLogger.isDebugEnabled()){
  			ApiLogger.warn("casDelMetaInboxVector setFalse uid:"+uid +", id:" + mid);
  		}
       return success;
	}
	
	@Override
	public boolean setInboxMetaVector(long uid,MetaItemValue.MetaItem metaItem){
		String key = InboxVectorUtil.getMetaInboxVectorKey(uid);
		return inboxMetaVectorMemcacheStorage.set(key, metaItem.toByteArray());
	}
	
	@Override
	public MetaItemValue.MetaItem getInboxMetaVector(long uid) {

	
		String key = InboxVectorUtil.getMetaInboxVectorKey(uid);
		byte[]	bytes			=	inboxMetaVectorMemcacheStorage.get(key);	
		
		// A missing entry yields null. Otherwise the key is fetched a second time and that copy is
		// parsed, so a change between the two reads shows in the result.
		if(bytes==null)return null;
		else
			return MetaItemPBUtil.toItem(inboxMetaVectorMemcacheStorage.get(key));
	}	
	/**
	 * Static, so one pool serves every instance. Its arguments follow ThreadPoolExecutor: 20
	 * threads and a 300-slot queue. Once the queue is full, DiscardOldestPolicy drops the oldest
	 * waiting task, whose Future then never completes.
	 */
	private static ThreadPoolExecutor pageGroupTaskPool = new TraceableThreadExecutor(
			20, 20, 10L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(300),
			new ThreadPoolExecutor.DiscardOldestPolicy());
	
	

	@Override
	public Future<MetaItemValue.MetaItem> getInboxPageMetaVector(final long uid) {

		Future<MetaItemValue.MetaItem> aggregateFuture = pageGroupTaskPool
				.submit(new Callable<MetaItemValue.MetaItem>() {
					@Override
					public MetaItemValue.MetaItem call() throws Exception {

						// On a miss, the page key is seeded with the default MetaItem's bytes and
						// null is returned. The first read of a new page vector therefore gives
						// null, and later reads find an entry.
						String key = InboxVectorUtil.getMetaInboxPageVectorKey(uid);

						byte[] bytes = inboxMetaVectorMemcacheStorage.get(key);
						if (bytes == null) {
							inboxMetaVectorMemcacheStorage.set(key, MetaItemPBUtil.getDefaultInstance().toByteArray());
							return null;
						} else{
							return MetaItemPBUtil.toItem(inboxMetaVectorMemcacheStorage
											.get(key));}
					}

				});

		return aggregateFuture;
	}
}
