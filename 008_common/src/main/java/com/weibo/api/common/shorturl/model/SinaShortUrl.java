package com.weibo.api.common.shorturl.model;

import java.io.Serializable;

/**
 * A short URL with its attributes as the remote short URL service (ShortUrlRPCService) answers it; no
 * caller in this tree reads one.
 */
public class SinaShortUrl implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
