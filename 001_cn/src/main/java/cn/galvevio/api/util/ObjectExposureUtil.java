/*
 * Writes one tab-separated exposure line to the "exposure_object" log, holding epoch seconds, uid,
 * the object list, appkey, vuid, exposure type and extra attributes.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ArrayUtil;

import com.weibo.api.util.statlog.ExtAttr;

import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class ObjectExposureUtil {
	private static final Logger exposureObjectLogger = Logger
			.getLogger("exposure_object");

	public static void logObjectExposure(long uid, List<String> objects,
			String appkey, long vuid, ExposureType exposureType, ExtAttr extAttr) {
		// Negative ids are logged as 0.
		uid = (uid < 0) ? 0 : uid;
		vuid = (vuid < 0) ? 0 : vuid;
		String extAttrStr = (extAttr != null) ? extAttr.toString() : "";

		exposureObjectLogger.info(System.currentTimeMillis() / 1000 + "\t"
				+ uid + "\t" + getObjectExposure(objects) + "\t" + appkey
				+ "\t" + vuid + "\t" + exposureType.getType() + "\t"
				+ extAttrStr);
	}

	private static String getObjectExposure(List<String> objects) {
		String[] exposureItems = new String[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			String object = objects.get(i);
			String objectId = AttitudeUtil.getPropertyByObject(object,
					"object_id");
			String objectType = AttitudeUtil.getObjectTypeByObject(object);
			String pageId = AttitudeUtil.getPropertyByObject(object,
					"page_id");
			// Example: a ten-character page_id gives its first five characters; a page_id of six
			// characters or fewer, or a blank one, gives "0".
			String bizId = (StringUtils.hasText(pageId) && pageId.length() > 6) ? pageId
					.substring(0, 5) : "0";
			// Each object becomes "bizId,objectType,encodedId", and the items are joined with a
			// space as separator.
			exposureItems[i] = bizId + ","
					+ objectType + "," + URLEncoder.encode(objectId);
		}
		return ArrayUtil.arrayToString(exposureItems, " ");
	}
}
