/*
 * Encodes SuggestionGroupNew to the suggestionGroupNew protobuf and back. Name, tag and both
 * weights are carried, and bytes that are empty or do not parse decode to null.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.SuggestionGroupNewWrap;

import com.google.common.base.Strings;
import com.google.protobuf.InvalidProtocolBufferException;

import org.apache.commons.lang.ArrayUtils;

public class SuggestionGroupNewPBUtil {

	public static byte[] toBytes(SuggestionGroupNew sgroup) {
		return orignToWrap(sgroup).toByteArray();
	}

	/**
	 * When the group is null or has an empty name or tag, an empty message is returned. toBytes
	 * then yields a zero-length array, which parseFromBytes turns back into null.
	 */
	public static SuggestionGroupNewWrap.suggestionGroupNew orignToWrap(
			SuggestionGroupNew sgroup) {
		SuggestionGroupNewWrap.suggestionGroupNew.Builder builder = SuggestionGroupNewWrap.suggestionGroupNew
				.newBuilder();
		if (sgroup == null
				|| Strings.isNullOrEmpty(sgroup.getGroupName())
				|| Strings.isNullOrEmpty(sgroup.getAbilityTag())) {
			return builder.build();
		}
		builder.setGroupName(sgroup.getGroupName());
		builder.setAbilityTag(sgroup.getAbilityTag());
		builder.setWeight(sgroup.getWeight());
		builder.setAbilityTagWeight(sgroup.getAbilityTagWeight());
		return builder.build();
	}

	/**
	 * Returns null for null or empty bytes and for a parse failure, which is logged.
	 */
	public static SuggestionGroupNew parseFromBytes(byte[] bytes) {
		if (ArrayUtils.isNotEmpty(bytes)) {
			SuggestionGroupNewWrap.suggestionGroupNew pb = null;
			try {
				pb = SuggestionGroupNewWrap.suggestionGroupNew
						.parseFrom(bytes);
			} catch (InvalidProtocolBufferException e) {
				ApiLogger.warn(
						"SuggestionGroupNewWrap unexpected protobuf msg: ", e);
			}
			if (pb != null) {
				return warpToOrign(pb);
			}
		}
		return null;
	}

	public static SuggestionGroupNew warpToOrign(
			SuggestionGroupNewWrap.suggestionGroupNew pb) {
		// Uses the four-argument constructor, so the result's uid is 0.
		return new SuggestionGroupNew(pb.getGroupName(), pb.getAbilityTag(),
				pb.getWeight(), pb.getAbilityTagWeight());
	}

}
