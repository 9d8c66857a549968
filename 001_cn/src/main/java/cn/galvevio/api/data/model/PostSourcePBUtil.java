package cn.galvevio.api.data.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.data.protobuf.PostSourceWrap;

/**
 * Converts the post source of a status, comment, attitude or direct message to and from its
 * protobuf form.
 */
public class PostSourcePBUtil {

	public static PostSourceWrap.PostSource toPBObject(PostSource postSource) {
		// The full form, with name and url when present.
		return toPBObject(postSource, false);
	}

	/**
	 * Name and url are set only when present. Stored to the DB, a source keeps only its id: name
	 * and url belong to the app registry and are looked up by id when read.
	 */
	public static PostSourceWrap.PostSource toPBObject(PostSource postSource, boolean isToDB) {
		PostSourceWrap.PostSource.Builder b = PostSourceWrap.PostSource.newBuilder();
		b.setId(postSource.id);
		if (!isToDB) {
			// Protobuf setters reject null, so an absent name or url stays unset.
			if (postSource.name != null) {
				b.setName(postSource.name);
			}
			if (postSource.url != null) {
				b.setUrl(postSource.url);
			}
		}
		return b.build();
	}

	/**
	 * Null in gives null out; an unset name or url reads back as the empty string.
	 */
	public static PostSource toObject(PostSourceWrap.PostSource postSource) {
		if (postSource == null) {
			return null;
		}
		// Unset fields give "", so a source stored to the DB reads back with an empty name and
		// url.
		return new PostSource(postSource.getId(), postSource.getName(), postSource.getUrl());
	}
}
