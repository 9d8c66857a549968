package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * The ranges of a user's timeline that are hidden from ads. Its content is kept by the ad privacy
 * timeline service, which saves and reads it per uid.
 */
public class AdPrivacyTimelineVector implements Serializable {

	/**
	 * Fixed, so serialized copies that were stored keep reading back after the class changes.
	 */
	private static final long serialVersionUID = -6408935432208541519L;
}
