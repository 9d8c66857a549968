/*
 * Value pairing a marked user's uid with a mark type; equality and hash use exactly these two
 * values, so equal marks collapse in hash-based collections.
 */
package cn.galvevio.api.user.model;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * 用户身上的一个标记（如才华标签），type 为标记类型；UserMarkedListModel 按 uid 收集
 */
public class UserMarkedModel implements Serializable {

	private static final long serialVersionUID = -3540860553811954219L;

	/**
	 * 被标记的用户
	 */
	public final Long uid;

	private final int type;

	public UserMarkedModel(long uid, int type) {
		this.uid = uid;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * uid is boxed but is built from a primitive long, so it is never null here and uid.equals
	 * cannot throw; the two Longs are compared by value, not identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UserMarkedModel))
			return false;
		UserMarkedModel other = (UserMarkedModel) o;
		return uid.equals(other.uid) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uid, type);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("uid", uid).add("type", type).toString();
	}
}
