package com.weibo.weibus.sequence.builder;

import com.weibo.weibus.sequence.model.SequencePackage;

/**
 * base class of the resource builders used by SequenceBuilder
 * 
 * 
 */
public class ResourceBuilder {
	/**
	 * Shared with the SequenceBuilder that created this builder; every add goes into this one
	 * package.
	 */
	protected SequencePackage sequencePackage;

	public ResourceBuilder(SequencePackage sequencePackage) {
		this.sequencePackage = sequencePackage;
	}
}
