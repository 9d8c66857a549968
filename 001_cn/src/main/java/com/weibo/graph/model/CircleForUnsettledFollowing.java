/*
 * Supplies a fixed circle per owner named Ungrouped, whose accessors return constants instead of
 * stored fields: id 0, visibility to the owner only, an empty blurb, a cover of 0 and a fixed
 * creation time.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.weibo.graph.util.Objects;

public class CircleForUnsettledFollowing extends Circle {
	private static final String NAME = "Ungrouped";
	
	/**
	 * A null owner throws NullPointerException; each call builds a new instance.
	 */
	public static final CircleForUnsettledFollowing circle(final Long proprietor){
		return new CircleForUnsettledFollowing(checkNotNull(proprietor, "proprietor must not be null"));
	}
	
	private CircleForUnsettledFollowing(Long proprietor) {
		super(0L, proprietor, NAME, null, null, null, null);
	}
	
	@Override
	public Long id(){
		return 0L;
	}
	
	@Override
	public Visibility visibility(){
		return Visibility.VISIBILE_TO_ONLY_MYSELF;
	}
	
	@Override
	public String blurb(){
		return "";
	}
	
	@Override
	public Long cover(){
		return 0L;
	}
	
	@Override
	public Long createAt(){
		return 1250208000000L;//2009-08-14 00:00:00 UTC
	}
	
	@Override
	public String toString(){
		return Objects.toStringHelper(this)
				.add("proprietor", proprietor())
				.add("name", name())
				.toString();
	}
}
