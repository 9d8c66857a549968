package cn.galvevio.remind.service;

import java.io.Serializable;

/**
 * The remind privacy settings of the remote remind service; only its ExtPrivacy, the extended privacy
 * a user saves through RemindCountRPCService.saveExtPrivacy, is named in this tree.
 */
public class RemindPrivacyService {

	public static class ExtPrivacy implements Serializable {

		/**
		 * Fixed so the serialized form stays readable across builds while the fields of ExtPrivacy
		 * stay the same.
		 */
		private static final long serialVersionUID = 1L;
	}
}
