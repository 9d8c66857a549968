package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.ShortUrlWrap;

/**
 * Writes a short url into its firehose protobuf form and reads it back.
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
		return b;
	}

	/**
	 * An absent extension (no field set) gives null; an unset url reads back null.
	 */
	public static ShortUrl toObject(ShortUrlWrap.ShortUrlPB pb) {
		if (pb == null || pb.equals(ShortUrlWrap.ShortUrlPB.getDefaultInstance())) {
			return null;
		}
		return new ShortUrl(pb.hasUrlShort() ? pb.getUrlShort() : null, pb.hasUrlLong() ? pb.getUrlLong() : null,
				pb.getUid(), pb.getCreatedAt());
	}
}
