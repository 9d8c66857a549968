package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.ShortUrlWrap;

/**
 * Writes a short url into its firehose protobuf form.
 */
public class ShortUrlPBUtil {

	/**
	 * Urls are set only when present, since protobuf setters reject null.
	 */
	public static ShortUrlWrap.ShortUrlPB.Builder toPbObject(ShortUrl shortUrl) {
		ShortUrlWrap.ShortUrlPB.Builder b = ShortUrlWrap.ShortUrlPB.newBuilder();
		if (shortUrl.getUrlShort() != null) {
			b.setUrlShort(shortUrl.getUrlShort());
		}
		if (shortUrl.getUrlLong() != null) {
			b.setUrlLong(shortUrl.getUrlLong());
		}
		b.setUid(shortUrl.getUid());
		b.setCreatedAt(shortUrl.getCreatedAt());
		// Returned as a builder; build() is left to the caller, who may set more fields first.
		return b;
	}
}
