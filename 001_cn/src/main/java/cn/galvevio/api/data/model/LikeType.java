package cn.galvevio.api.data.model;

/**
 * A like of the user on an object of some type. Likes order newest first (larger like id first),
 * so the first of a sorted set is the latest like of its type.
 */
public class LikeType implements Comparable<LikeType> {

	/** the object type liked */
	public final int type;

	public final long like_id;

	/** the object liked */
	public final long object_id;

	public LikeType(int type, long like_id, long object_id) {
		this.type = type;
		this.like_id = like_id;
		this.object_id = object_id;
	}

	@Override
	public int compareTo(LikeType o) {
		// The comparison is reversed: a larger like id gives -1. Equal like ids compare as 0
		// whatever the type or object, so a sorted set keeps only one of them.
		return like_id > o.like_id ? -1 : (like_id == o.like_id ? 0 : 1);
	}
}
