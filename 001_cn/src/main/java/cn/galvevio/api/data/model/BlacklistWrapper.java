/*
 * Serializable holder for a list of Blacklist entries whose equals and hashCode delegate to the
 * list, so two wrappers match when their lists hold equal entries in the same order.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;
import java.util.List;

public class BlacklistWrapper implements Serializable {
	private static final long serialVersionUID = -8371184083196706933L;
	private List<Blacklist> blacklists;
	
	public BlacklistWrapper() {
		super();
	}
	
	public BlacklistWrapper(List<Blacklist> blacklists) {
		super();
		this.blacklists = blacklists;
	}
	
	public List<Blacklist> getBlacklists() {
		return blacklists;
	}
	
	public String toString() {
		return new StringBuilder("BlacklistWrapper [blacklists=").append(
				blacklists).append("]").toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BlacklistWrapper)) {
			return false;
		}
		BlacklistWrapper v = (BlacklistWrapper) o;
		// Two null lists are equal, a null list never equals a non-null one, and a null list
		// hashes to 0.
		if (this.blacklists == null) {
			if (v.getBlacklists() == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return this.blacklists.equals(v.getBlacklists());
		}
	}
	
	@Override
	public int hashCode() {
		if (blacklists == null) {
			return 0;
		} else {
			return blacklists.hashCode();
		}
	}
}
