/*
 * Splits object ids of the form domain, separator, identifier into their parts and checks their
 * shape. Validation runs a length check first and then requires a numeric domain part. The movie
 * check reuses that validation before it inspects the text after the first colon.
 */
package cn.galvevio.api.wbobject;

import org.apache.commons.lang.StringUtils;

public class ObjectUtil {

	/**
	 * objectId must be non-null; the identifier is everything after the first separator.
	 */
	public static String getIdentifyFromObjectId(String objectId) {
		if (!objectId.contains(ObjectConstants.DOMAIN_SPLIT)) {
			return null;
		}
		return StringUtils.substringAfter(objectId, ObjectConstants.DOMAIN_SPLIT);
	}

	public static String getServiceIdFromObjectId(String objectId) {
		String containerId = getIdentifyFromObjectId(objectId);
		// The service id is the first six characters, so the identifier must be longer than six;
		// exactly six characters returns null.
		if (!StringUtils.isNotBlank(containerId) || containerId.length() <= 6) {
			return null;
		}
		return StringUtils.substring(containerId, 0, 6);
	}

	public static String getDomainIdFromObjectId(String objectId) {
		if (!objectId.contains(ObjectConstants.DOMAIN_SPLIT)) {
			return null;
		}
		String prefix = StringUtils.substringBefore(objectId, ObjectConstants.DOMAIN_SPLIT);
		return prefix;
	}

	public static boolean isValidObjectId(String objectId, boolean allowNull) {
		if (objectId == null)
			return allowNull;

		if (objectId.length() < ObjectConstants.LengthLimit.objectIdLengthMin
				|| objectId.length() > ObjectConstants.LengthLimit.objectIdLengthMax) {
			return false;
		}

		if (isValidObjectDomainId(objectId))
			return true;
		else
			return false;
	}

	public static boolean isValidObjectDomainId(String objectId) {
		String objectDomainIdStr = getDomainIdFromObjectId(objectId);
		if (StringUtils.isEmpty(objectDomainIdStr))
			return false;
		String tmpids[] = objectDomainIdStr.split(ObjectConstants.DOMAIN_SPLIT);

		if (!objectId.contains(ObjectConstants.DOMAIN_SPLIT)) {
			return true;
		}
		// Passes when the domain part, the text before the first separator, is all digits: a
		// domain of "1022" passes, "abc" fails.
		if (tmpids.length > 0 && StringUtils.isNumeric(tmpids[0])) {
			return true;
		}

		return false;
	}

	public static boolean isMovieObject(String objectId, String objectType) {
		if (isValidObjectId(objectId, false) && objectId.split(":").length >= 2) {
			String businessId = objectId.split(":")[1];
			return businessId.startsWith("100120") && (objectType == null || objectType.equals("movie")) ? true : false;
		}
		return false;
	}

}
