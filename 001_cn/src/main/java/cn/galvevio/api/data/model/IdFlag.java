package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * An id with the flag stored beside it (a status feature, an object type, a uid, ...). Sorting
 * orders by id ascending, which the month-by-month timeline loaders rely on.
 */
public class IdFlag implements Comparable<IdFlag>, Serializable {

	private static final long serialVersionUID = -3519870261393471856L;

	private final long id;

	private final long flag;

	public IdFlag(long id, long flag) {
		this.id = id;
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public long getFlag() {
		return flag;
	}

	/**
	 * Only the id is compared, so two entries with the same id and different flags compare as
	 * equal, and a sorted set keeps just one of them.
	 */
	@Override
	public int compareTo(IdFlag o) {
		// compared, not subtracted, so that ids far apart cannot overflow
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	@Override
	public String toString() {
		// Printed as id:flag, e.g. id 12 with flag 3 gives "12:3".
		return id + ":" + flag;
	}
}
