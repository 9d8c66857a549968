package cn.galvevio.api.data.model;

import java.util.List;

/**
 * A timeline read as id/flag pairs. dirty marks a read in which some month failed, so the list
 * may miss ids and should not be kept as complete.
 */
public class IdFlagList {

	private List<IdFlag> idFlags;

	private boolean dirty;

	/**
	 * The no-arg constructor leaves idFlags null and dirty false.
	 */
	public IdFlagList() {
	}

	/**
	 * The list is kept as given, so later changes made through the caller's reference show here.
	 */
	public IdFlagList(List<IdFlag> idFlags, boolean dirty) {
		this.idFlags = idFlags;
		this.dirty = dirty;
	}

	public List<IdFlag> getIdFlags() {
		return idFlags;
	}

	public void setIdFlags(List<IdFlag> idFlags) {
		this.idFlags = idFlags;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
