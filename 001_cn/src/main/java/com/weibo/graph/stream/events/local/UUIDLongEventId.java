/*
 * Event id holding one long, created through eventId and ordered by numeric value.
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.EventId;
import com.weibo.graph.util.Objects;

public class UUIDLongEventId  implements EventId {
	
	private final Long id;

	private UUIDLongEventId(long id) {
		this.id = id;
	}
	
	public static UUIDLongEventId eventId(long id) {
		return new UUIDLongEventId(id);
	}

	@Override
	public Long id() {
		return id;
	}
	
	/**
	 * Comparable only with other UUIDLongEventId instances; any other EventId throws
	 * IllegalArgumentException. Equality is tested on longValue() because == on two Long objects
	 * compares references.
	 */
	@Override
	public int compareTo(EventId o) {
		if (o instanceof UUIDLongEventId) {
			UUIDLongEventId other = (UUIDLongEventId)o;
			if (this.id > other.id)
				return 1;
			else if (this.id.longValue() == other.id.longValue())
				return 0;
			else
				return -1;
		}
		else
			throw new IllegalArgumentException("o must be an instance of UUIDLongEventId");
					
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("id", id()).toString();
	}

}
