/*
 * Converts a feed extension-meta vector between its model object and protobuf bytes for a
 * memcache-backed data source keyed by Long. buildValue parses the wrapper message and copies each
 * entry into a model StatusExtMeta, while valueToBytes does the reverse through builders. The two
 * methods share a few encoding rules: big integers travel as their two's-complement byte arrays,
 * block oid and topic md5 values that are blank or "0" are never carried over, and the entry-level
 * appid goes with the bizid list.
 */
package com.weibo.api.status.service.datasource;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector;
import cn.galvevio.api.data.protobuf.FeedExtMetaVectorWrapper;

import com.google.common.primitives.Ints;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.weibo.api.feed.framework.datasource.AbstractMemCacheFeedControlDataSource;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class FeedExtMetaVectorDataSource extends AbstractMemCacheFeedControlDataSource<Long , FeedExtMetaVector> {

	@Override
	public FeedExtMetaVector buildValue(byte[] bytes) {		
		FeedExtMetaVectorWrapper.FeedExtMetaVector vectorWrapper=null;
		try {
			vectorWrapper = FeedExtMetaVectorWrapper.FeedExtMetaVector.parseFrom(bytes);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("FeedExtMetaVectorPbUtil parseVectorFromPb error!");
		}
		if(vectorWrapper !=null ){
			FeedExtMetaVector feedExtMetaVector=new FeedExtMetaVector();
			List<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta> extMetaWrappers=vectorWrapper.getVectorList();
			
			// An empty vector list leaves statusExtMetas unset on the result, not set to an empty
			// list.
			if( CollectionUtils.isNotEmpty(extMetaWrappers)){
				List<FeedExtMetaVector.StatusExtMeta> statusExtMetas=new ArrayList<FeedExtMetaVector.StatusExtMeta>(extMetaWrappers.size());
				for( FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta extMetaWrapper:extMetaWrappers)
				{   
					FeedExtMetaVector.StatusExtMeta extMeta = new FeedExtMetaVector.StatusExtMeta();
                	
                    // Entries without an id are dropped entirely, so the result list can be
                    // shorter than the wrapper list.
                    if(extMetaWrapper.hasId()){
                    	extMeta.setId(extMetaWrapper.getId());
                    	if(extMetaWrapper.hasSimilarity()){
                    		// BigInteger(byte[]) reads the big-endian two's-complement bytes
                    		// written by valueToBytes, so 255 stored as 00 FF comes back as 255.
                    		extMeta.setSimilarity(new BigInteger(extMetaWrapper
                                   .getSimilarity().toByteArray()));
                    		  extMeta.setId(extMetaWrapper.getId());
                    	}
                    	  if(extMetaWrapper.hasBlockOid()){
		                      String oid = extMetaWrapper.getBlockOid();
		                      // Blank or "0" oids are treated as absent, leaving the model field
		                      // unset.
		                      if(StringUtils.isNotBlank(oid) && !StringUtils.equals(oid, "0")){
		                      	extMeta.setBlockOid(oid);
		                      }
                      	  }
	                      if(extMetaWrapper.hasBlockTopicMd5()){
		                      String topicMd5 = extMetaWrapper.getBlockTopicMd5();
		                      if(StringUtils.isNotBlank(topicMd5) && !StringUtils.equals(topicMd5, "0")){
		                      	extMeta.setBlockTopicMd5(topicMd5);
		                      }
	                      }

                      // the aggregate exposure is only used when no per-status exposure list is present
                      if(extMetaWrapper.hasExposure()){
                    	  if(extMetaWrapper.getStatusExposureCount() <=0){
	                    	  extMeta.setExposure(new BigInteger(
		                              extMetaWrapper.getExposure().toByteArray()));
                    	  }
                      }

                      // Appid is only copied alongside a non-empty bizid list, mirroring
                      // valueToBytes, which writes appid only when bizIds is non-null.
                      if(extMetaWrapper.getBizidsCount() > 0){
                      	extMeta.setBizIds(Ints.toArray(extMetaWrapper.getBizidsList()));
                      	extMeta.setAppid(extMetaWrapper.getAppid());
                      }                    
                      
                      // These three fields are copied without a has-check, so an unset field
                      // yields its protobuf default value.
                      extMeta.setInteraction(extMetaWrapper.getInteraction());
                      extMeta.setInteractionRate(extMetaWrapper.getInteractionRate());
                      extMeta.setHasForeignUrl(extMetaWrapper.getHasForeignUrl());
                      if(extMetaWrapper.getStatusExposureCount() > 0){
                          extMeta.setStatusExposure(extMetaWrapper.getStatusExposureList());                                        
                      }   
                      if(extMetaWrapper.getMblogTagsCount() > 0){
                    	  extMeta.setMblogTags(extMetaWrapper.getMblogTagsList());
                      }
                      if(extMetaWrapper.hasFeature()){
                    	  extMeta.setFeature(extMetaWrapper.getFeature());
                      }
                      statusExtMetas.add(extMeta);
                    }
                }
                feedExtMetaVector.setStatusExtMetas(statusExtMetas) ;
			}
            // Vector-level interaction values are copied only when present, though valueToBytes
            // always writes them.
            if(vectorWrapper.hasInteraction()){
            	feedExtMetaVector.setInteraction(vectorWrapper.getInteraction());
            }
            if(vectorWrapper.hasInteractionRate()){
            	feedExtMetaVector.setInteractionRate(vectorWrapper.getInteractionRate());}
            return feedExtMetaVector;
		}
		return null;
	}

	@Override
	public byte[] valueToBytes(FeedExtMetaVector v) {		
		// Expects a non-null value; v is dereferenced before any check.
		List<FeedExtMetaVector.StatusExtMeta> statusExtMetas = v.getStatusExtMetas();
		int interaction=v.getInteraction();
		int interactionRate=v.getInteractionRate();
		FeedExtMetaVectorWrapper.FeedExtMetaVector.Builder vectorBuilder= FeedExtMetaVectorWrapper.FeedExtMetaVector.newBuilder();
		// Reserved is always set to 1 on write, and buildValue never reads it.
		vectorBuilder.setReserved(1);
		// A null entry list writes no entries, which buildValue later reads back as an empty list
		// and leaves the model list unset.
		if(statusExtMetas != null){
			List<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta> extMetaWrappers=
					new ArrayList<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta>(statusExtMetas!=null?statusExtMetas.size():0);
			
			for(FeedExtMetaVector.StatusExtMeta extMeta:statusExtMetas)
			{
				FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta.Builder extMetaBuilder= 
						FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta.newBuilder();		
				 // Similarity and exposure are written as BigInteger.toByteArray bytes, e.g. 256
				 // becomes 01 00, which the BigInteger(byte[]) constructor in buildValue restores.
				 if(null!=extMeta.getSimilarity()){
					 extMetaBuilder.setSimilarity(ByteString.copyFrom(extMeta.getSimilarity().toByteArray()));
				}
				if(null!=extMeta.getExposure()){
					  extMetaBuilder.setExposure(ByteString.copyFrom(extMeta.getExposure().toByteArray()));
				}
				
				// Both exposure forms may be written; on read the aggregate exposure is dropped
				// whenever statusExposure has any entries.
				if(null != extMeta.getStatusExposure()){
					extMetaBuilder.addAllStatusExposure(extMeta.getStatusExposure());
				}
				if(null!=extMeta.getMblogTags()){
					extMetaBuilder.addAllMblogTags(extMeta.getMblogTags());
				}
				           
                if (null != extMeta.getBizIds()) {
                      extMetaBuilder.addAllBizids(Ints.asList(extMeta.getBizIds()));
                      extMetaBuilder.setAppid(extMeta.getAppid());
                }
                String oid = extMeta.getBlockOid();
                if(StringUtils.isNotBlank(oid) && !StringUtils.equals(oid, "0")){
                	extMetaBuilder.setBlockOid(oid);
                }
                
                String blockTopicMd5 = extMeta.getBlockTopicMd5();
                if(StringUtils.isNotBlank(blockTopicMd5) && !StringUtils.equals(blockTopicMd5, "0")){
                	extMetaBuilder.setBlockTopicMd5(blockTopicMd5);
                }
				
                   // These fields are always written, so buildValue's hasId check passes for every
                   // entry produced here.
                   extMetaBuilder.setHasForeignUrl(extMeta.isHasForeignUrl());			   
			       extMetaBuilder.setInteraction(extMeta.getInteraction());
			       extMetaBuilder.setInteractionRate(extMeta.getInteractionRate());  					
				   extMetaBuilder.setId(extMeta.getId());
				   extMetaBuilder.setFeature(extMeta.getFeature());
                   extMetaWrappers.add(extMetaBuilder.build());
			}	
			vectorBuilder.addAllVector(extMetaWrappers);			
		}	
		vectorBuilder.setInteraction(interaction);
		vectorBuilder.setInteractionRate(interactionRate);
		return vectorBuilder.build().toByteArray();
	}
}
