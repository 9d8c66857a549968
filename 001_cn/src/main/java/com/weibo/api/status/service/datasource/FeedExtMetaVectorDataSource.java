/*
 * Converts a user's per-status extension metadata vector between its cached protobuf bytes and the
 * FeedExtMetaVector model, for the memcache-backed data source it extends. buildValue decodes
 * cache bytes into the model and valueToBytes encodes it back, so a field rule in one is mirrored
 * in the other: blank or "0" block strings are dropped both ways, big integers travel as byte
 * strings, and bizids travel together with appid.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class FeedExtMetaVectorDataSource extends
		AbstractMemCacheFeedControlDataSource<Long, FeedExtMetaVector> {

	@Override
	public FeedExtMetaVector buildValue(byte[] data) {
		// vectorPb stays null when parsing fails, so a corrupt cache entry only logs a warning and
		// the method returns null instead of throwing.
		FeedExtMetaVectorWrapper.FeedExtMetaVector vectorPb = null;
		try {
			vectorPb = FeedExtMetaVectorWrapper.FeedExtMetaVector
					.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("FeedExtMetaVectorPbUtil parseVectorFromPb error!");
		}
		if (vectorPb != null) {
			FeedExtMetaVector vsl = new FeedExtMetaVector();
			List<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta> extMetaPbs = vectorPb
					.getVectorList();
			// An empty or missing entry list leaves the model's statusExtMetas unset rather than
			// set to an empty list.
			if (CollectionUtils.isNotEmpty(extMetaPbs)) {
				List<FeedExtMetaVector.StatusExtMeta> extMetas = new ArrayList<FeedExtMetaVector.StatusExtMeta>(
						extMetaPbs.size());

				FeedExtMetaVector.StatusExtMeta extMeta = null;
				for (FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta extMetaPb : extMetaPbs) {
					extMeta = new FeedExtMetaVector.StatusExtMeta();
					// Entries without an id are skipped, so the decoded list can be shorter than
					// the stored one.
					if (extMetaPb.hasId()) {
						extMeta.setId(extMetaPb.getId());
						if (extMetaPb.hasSimilarity())
						{
							// The bytes are read as a signed big-endian two's-complement number,
							// the same form BigInteger.toByteArray writes in valueToBytes, so the
							// value round-trips.
							extMeta.setSimilarity(new BigInteger(
									extMetaPb.getSimilarity().toByteArray()));
							extMeta.setId(extMetaPb.getId());
						}
						if (extMetaPb.hasBlockOid()){
							String blockOid = extMetaPb.getBlockOid();
							// A blank value or the literal "0" counts as no block, so the field
							// keeps its default.
							if(StringUtils.isNotBlank(blockOid)&&!StringUtils.equals(blockOid, "0")){
								extMeta.setBlockOid(blockOid);
							}
						}
						if (extMetaPb.hasBlockTopicMd5()){
							String blockTopicMd5 = extMetaPb.getBlockTopicMd5();
							if(StringUtils.isNotBlank(blockTopicMd5)&&!StringUtils.equals(blockTopicMd5, "0")){
								extMeta.setBlockTopicMd5(blockTopicMd5);
							}
						}
						// The single exposure number is used only when there is no per-status
						// exposure list; if the list has items, the list is kept and exposure
						// stays unset.
						if (extMetaPb.hasExposure() && extMetaPb.getStatusExposureCount() <= 0)
							extMeta.setExposure(new BigInteger(extMetaPb
									.getExposure().toByteArray()));
						// appid is read only together with a non-empty bizids list, matching
						// valueToBytes, which writes appid only when bizIds is non-null.
						if (extMetaPb.getBizidsCount() > 0) {
							extMeta.setBizIds(Ints.toArray(extMetaPb
									.getBizidsList()));
							extMeta.setAppid(extMetaPb.getAppid());
						}
						extMeta.setInteraction(extMetaPb.getInteraction());
						extMeta.setHasForeignUrl(extMetaPb.getHasForeignUrl());
						if (extMetaPb.getStatusExposureCount() > 0)
							extMeta.setStatusExposure(extMetaPb
									.getStatusExposureList());
						extMetas.add(extMeta);
					}
				}
				vsl.setStatusExtMetas(extMetas);
			}
			// Vector-level values are copied only when present, so entries stored without them
			// keep the model's defaults.
			if (vectorPb.hasInteraction())
				vsl.setInteraction(vectorPb.getInteraction());
			if (vectorPb.hasInteractionRate())
				vsl.setInteractionRate(vectorPb.getInteractionRate());
			return vsl;
		}
		return null;
	}

	@Override
	public byte[] valueToBytes(FeedExtMetaVector value) {
		// value must not be null, since its getters are called before any check.
		List<FeedExtMetaVector.StatusExtMeta> extMetas = value.getStatusExtMetas();
        int interactionValue = value.getInteraction();
        int interactionRateValue = value.getInteractionRate();

		FeedExtMetaVectorWrapper.FeedExtMetaVector.Builder fevb = FeedExtMetaVectorWrapper.FeedExtMetaVector
				.newBuilder();
		fevb.setReserved(1);
		// With a null statusExtMetas no entries are written, and buildValue will later leave the
		// list unset again.
		if (extMetas != null) {
			List<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta> value_pb = new ArrayList<FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta>(
					extMetas != null ? extMetas.size() : 0);
			FeedExtMetaVector.StatusExtMeta extMeta = null;
			for (Iterator<FeedExtMetaVector.StatusExtMeta> i = extMetas
					.iterator(); i.hasNext();) {
				extMeta = i.next();
				FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta.Builder statusExtPb = FeedExtMetaVectorWrapper.FeedExtMetaVector.StatusExtMeta.newBuilder();
				if(null!=extMeta.getSimilarity())
					statusExtPb.setSimilarity(ByteString.copyFrom(extMeta.getSimilarity().toByteArray()));
				if(null!=extMeta.getExposure())
					statusExtPb.setExposure(ByteString.copyFrom(extMeta.getExposure().toByteArray()));
				if(null!=extMeta.getStatusExposure())
					statusExtPb.addAllStatusExposure(extMeta.getStatusExposure());
				if(null!=extMeta.getBizIds()){
					statusExtPb.addAllBizids(Ints.asList(extMeta.getBizIds()));
					statusExtPb.setAppid(extMeta.getAppid());
				}
				String blockOid = extMeta.getBlockOid();
				if(StringUtils.isNotBlank(blockOid)&&!StringUtils.equals(blockOid, "0")){
					statusExtPb.setBlockOid(blockOid);
				}
				String blockTopicMd5 = extMeta.getBlockTopicMd5();
				if(StringUtils.isNotBlank(blockTopicMd5)&&!StringUtils.equals(blockTopicMd5, "0")){
					statusExtPb.setBlockTopicMd5(blockTopicMd5);
				}
				// These three fields are always written, so every encoded entry carries an id and
				// survives the id check in buildValue.
				statusExtPb.setHasForeignUrl(extMeta.isHasForeignUrl());
				statusExtPb.setInteraction(extMeta.getInteraction());
				statusExtPb.setId(extMeta.getId());
				value_pb.add(statusExtPb.build());
			}
			fevb.addAllVector(value_pb);
		}
		// Both vector-level values are always written, while buildValue reads them only if
		// present.
		fevb.setInteraction(interactionValue);
		fevb.setInteractionRate(interactionRateValue);
		return fevb.build().toByteArray();
	}
}
