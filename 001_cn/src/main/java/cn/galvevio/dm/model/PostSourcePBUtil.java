package cn.galvevio.dm.model;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.data.protobuf.PostSourceWrap;

public class PostSourcePBUtil {
	public static byte[] toPB(PostSource postSource) {
		return toPBObject(postSource).toByteArray();
	}

	static PostSourceWrap.PostSource toPBObject(PostSource postSource) {
		PostSourceWrap.PostSource.Builder b = PostSourceWrap.PostSource.newBuilder();

		b.setId(postSource.id);
		if (postSource.name != null) {
			b.setName(postSource.name);
		}
		if (postSource.url != null) {
			b.setUrl(postSource.url);
		}

		return b.build();
	}

	public static cn.galvevio.api.PostSource toObject(
			PostSourceWrap.PostSource postSource) {
		if (postSource != null) {
			cn.galvevio.api.PostSource result = new cn.galvevio.api.PostSource(
					postSource.getId(), postSource.getName(),
					postSource.getUrl());
			return result;
		}
		return null;
	}

}
