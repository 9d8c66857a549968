/*
 * Produces group ids by delegating to an injected UuidFactory, which setUuidFactory must supply
 * before any id is generated.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.UuidFactory;

public class GroupIdGenerator {
	private UuidFactory uuidFactory;

	public final long generateGroupId() {
		return generateUniformGroupId();
	}
	
	protected final long generateUniformGroupId() {
		return uuidFactory.nextId();
	}
	
	public void setUuidFactory(UuidFactory uuidFactory) {
		this.uuidFactory = uuidFactory;
	}
}
