/*
 * Computes a status's camera feature bits. When any bit is set, it ORs in the marker bit and
 * stores the result; otherwise status.bizFeature keeps its old value. Any exception is logged and
 * swallowed.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;

public class BizFeatureUtil {
	// marker bit in status.bizFeature for camera business features
	private static final long CAMERA_BIZ_FLAG = 1L << 32;
	
	public static void markBizFeature(Status status) {
		long bizFeature = 0;
		try{
			if ((bizFeature= CameraBizUtil.getCameraBizFeature(status)) > 0) {
				bizFeature |= CAMERA_BIZ_FLAG;
			}
			
			if(bizFeature > 0){
				status.bizFeature = bizFeature;
			}
			
		}catch (Exception e){
			ApiLogger.error("BizFeatureUtil markBizFeature error.", e);
		}
	}
}
