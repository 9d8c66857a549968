/*
 * Converts a per-user custom extension-meta vector between its model and protobuf bytes for a
 * memcache-backed data source keyed by Long. Each entry pairs a uid with an interaction value, and
 * the vector itself also carries a uid. buildValue mirrors valueToBytes field by field and drops
 * entries that lack a uid.
 */
package com.weibo.api.status.service.datasource;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.FeedUserCustomExtMetaVector;
import cn.galvevio.api.data.protobuf.FeedUserCustomExtMetaVectorWrapper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.feed.framework.datasource.AbstractMemCacheFeedControlDataSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FeedUserCustomExtMetaVectorDataSource extends AbstractMemCacheFeedControlDataSource<Long , FeedUserCustomExtMetaVector> {

	@Override
	public FeedUserCustomExtMetaVector buildValue(byte[] bytes) {		
		FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector vectorWrapper=null;
		try {
			vectorWrapper = FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.parseFrom(bytes);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("FeedExtMetaVectorPbUtil parseVectorFromPb error!");
		}
		if(vectorWrapper !=null ){
			FeedUserCustomExtMetaVector feedUserCustomExtMetaVector=new FeedUserCustomExtMetaVector();
			List<FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta> extMetaWrappers=vectorWrapper.getVectorList();
			
			// An empty vector list leaves the model list unset rather than empty.
			if( CollectionUtils.isNotEmpty(extMetaWrappers)){
				List<FeedUserCustomExtMetaVector.FeedUserCustomExtMeta> statusExtMetas=new ArrayList<FeedUserCustomExtMetaVector.FeedUserCustomExtMeta>(extMetaWrappers.size());
				for( FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta extMetaWrapper:extMetaWrappers)
				{   
					FeedUserCustomExtMetaVector.FeedUserCustomExtMeta extMeta = new FeedUserCustomExtMetaVector.FeedUserCustomExtMeta();
                	
                    // Entries without a uid are skipped, and interaction stays at the model's
                    // default when the wrapper field is absent.
                    if(extMetaWrapper.hasUid()){
                    	extMeta.setUid(extMetaWrapper.getUid());						
                    	  if(extMetaWrapper.hasInteracion()){
		                      extMeta.setInteraction(extMetaWrapper.getInteracion());
		                     
                      	  }                   
                      statusExtMetas.add(extMeta);
                    }
                }
                feedUserCustomExtMetaVector.setList(statusExtMetas);						
			}
            // The vector uid is only present when valueToBytes had a non-null list, because it is
            // written inside that branch.
            if(vectorWrapper.hasUid()){
            	feedUserCustomExtMetaVector.setUid(vectorWrapper.getUid());
            }      
          
            return feedUserCustomExtMetaVector;
		}
		return null;
	}

	@Override
	public byte[] valueToBytes(FeedUserCustomExtMetaVector v) {		
		// v must be non-null, since it is dereferenced immediately.
		List<FeedUserCustomExtMetaVector.FeedUserCustomExtMeta> statusExtMetas = v.getList();
		
		FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.Builder vectorBuilder= FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.newBuilder();		
		// Reserved is always 1 on write and is never read back.
		vectorBuilder.setReserved(1);
		
		// With a null list neither entries nor the vector uid are written, so a round trip yields
		// a model with both unset.
		if(statusExtMetas != null){
			List<FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta> extMetaWrappers=
					new ArrayList<FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta>(statusExtMetas!=null?statusExtMetas.size():0);
			
			for(FeedUserCustomExtMetaVector.FeedUserCustomExtMeta extMeta:statusExtMetas)
			{
				FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta.Builder extMetaBuilder= 
						FeedUserCustomExtMetaVectorWrapper.FeedUserCustomExtMetaVector.FeedUserCustomExtMeta.newBuilder();          
				// Every entry written here carries a uid and an interaction, so buildValue keeps
				// all of them on read.
				extMetaBuilder.setInteracion(extMeta.getInteraction()); 
			    extMetaBuilder.setUid(extMeta.getUid());                   
               extMetaWrappers.add(extMetaBuilder.build());
			}	
			
			vectorBuilder.setUid(v.getUid());
			vectorBuilder.addAllVector(extMetaWrappers);			
		}		
		
		return vectorBuilder.build().toByteArray();
	}
}
