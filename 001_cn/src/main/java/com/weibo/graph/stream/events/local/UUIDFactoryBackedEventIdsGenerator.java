/*
 * Produces event ids by taking the next long from the supplied UuidFactory and wrapping it in a
 * UUIDLongEventId; the factory is required and fixed at construction.
 */
package com.weibo.graph.stream.events.local;

import cn.galvevio.api.commons.util.UuidFactory;

import com.weibo.graph.util.GenericUtil;

public class UUIDFactoryBackedEventIdsGenerator
	implements EventIdsGenerateable<UUIDLongEventId> {
	private final UuidFactory backedUUIDFactory;
	
	public UUIDFactoryBackedEventIdsGenerator(UuidFactory backedUUIDFactory) {
		this.backedUUIDFactory = GenericUtil.checkNotNull(
				backedUUIDFactory, "backedUUIDFactory must not be null");
	}
	
	@Override
	public UUIDLongEventId nextEventId() {
		long uuid = backedUUIDFactory.nextId();
		return UUIDLongEventId.eventId(uuid);
	}

}
