/*
 * Classifies an original status's picture or video source as one CameraType and encodes it as a
 * single set bit at that type's value. getType decodes such a value back to a type. The checks run
 * in a fixed order and the first match returns, so a status matching several rules gets only the
 * earliest type.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.model.StatusFlagUtil;

import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

public class CameraBizUtil {

	public enum CameraType {
		NONE(-1),// 非来自上述的图片\视频
		PIC_CAMERA(0), // 照相机
		PIC_MOBILE_SHOOT(1), // 移动上传 - 拍照
		PIC_MOBILE_UPLOAD(2), // 移动上传 - 传照
		VIDEO_ORIGINAL(3), // 移动上传 - 视频
		VIDEO_MIAOPAI(4), // 秒拍
		VIDEO_XIAOKAXIU(5);
		private int value;

		private CameraType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Reposts (rt_id_db > 0) always yield 0. Example: a status with pictures and an annotation
	 * holding mapi_request true and shooting 1 returns 1 << 1 = 2.
	 */
	public static long getCameraBizFeature(Status status) {
		// each CameraType value marks its own bit of the feature

		if (status.rt_id_db > 0) {
			// 只记录原创
			return 0l;
		}
		long bizFeature = 0;
		long appid = StatusFlagUtil.getSourceFromFlag(status.flag);
		if (appid == 717 && ArrayUtils.isNotEmpty(status.picIds)) { // 照相机
			return markPosition(bizFeature, CameraType.PIC_CAMERA.value);
		}
		// 照片
		else if (ArrayUtils.isNotEmpty(status.picIds) && StringUtils.isNotBlank(status.annotationOfJson)) {
			// 移动上传
			try {
				JsonWrapper annotationOfJson = new JsonWrapper(status.annotationOfJson);
				JsonNode annotationNode = annotationOfJson.getRootNode();

				// Each element under the annotation root is checked, and a flag found in any
				// element counts. Without mapi_request, or when parsing fails and is only logged,
				// control falls through to the video checks.
				Iterator<JsonNode> iterator = annotationNode.getElements();
				boolean isFromMapi = false;
				boolean isShooting = false;
				while (iterator.hasNext()) {
					JsonNode node = iterator.next();
					if (node.has("mapi_request") && node.get("mapi_request").getBooleanValue()) {
						isFromMapi = true;
					}
					if (node.has("shooting") && node.get("shooting").getIntValue() == 1) {
						isShooting = true;
					}
				}
				if (isFromMapi) {
					return markPosition(bizFeature, (isShooting ? CameraType.PIC_MOBILE_SHOOT.value : CameraType.PIC_MOBILE_UPLOAD.value));
				}
			} catch (Exception e) {
				ApiLogger.warn("status annotation is not json object. id : " + status.id + ", annotation: " + status.annotationOfJson, e);
			}
		}
		if (ArrayUtils.contains(status.bizIds, 230444)) {
			// 移动上传的视频
			return markPosition(bizFeature, CameraType.VIDEO_ORIGINAL.value);
		}

		if ((appid == 804214 || appid == 804151)
				&& ArrayUtils.contains(status.bizIds, 230442)) {

			// 秒拍
			return markPosition(bizFeature, CameraType.VIDEO_MIAOPAI.value);
		}
		if(appid == 1822080 && ArrayUtils.contains(status.bizIds, 230833)) {
			//小咖秀
			return markPosition(bizFeature, CameraType.VIDEO_XIAOKAXIU.value);
		}
		return bizFeature;
	}

	/**
	 * Sets one bit; every caller starts from 0, so the result has exactly that bit.
	 */
	private static long markPosition(long bizFeature, int position) {
		return bizFeature | (1l << position);
	}

	public static CameraType getType(Status status) {
		if (status == null) {
			return CameraType.NONE;
		}
		return getType(getCameraBizFeature(status));
	}

	/**
	 * Returns the first type, in declaration order, whose bit is set in the feature; for example,
	 * 2 gives PIC_MOBILE_SHOOT.
	 */
	public static CameraType getType(long bizFeature) {
		for (CameraType cameraType : CameraType.values()) {
			int offset = (1 << cameraType.value);
			if (offset == (bizFeature & offset)) {
				return cameraType;
			}
		}
		return CameraType.NONE;
	}
}
