/*
 * Collects circle ids in the order they are given, as a Target that always reports itself
 * individual. order appends either a Circle's id or a raw id and returns this for chaining.
 * Duplicate ids are kept.
 */
package com.weibo.graph.model;

import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.Target;
import com.weibo.graph.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OrderedCircles implements Target, Iterable<Long> {
	public static final OrderedCircles individual() {
		return new OrderedCircles(5);
	}

	public static final OrderedCircles individual(int totalCircles) {
		return new OrderedCircles(totalCircles);
	}

	private List<Long> circles;

	/**
	 * individual() uses a capacity of 5, and a negative count throws IllegalArgumentException.
	 */
	private OrderedCircles(int totalCircles) {
		Preconditions.checkArgument(totalCircles >= 0, "totalCircles must >= 0");
		this.circles = new ArrayList<Long>(totalCircles);
	}

	public OrderedCircles order(Circle circle) {
		this.circles.add(Preconditions.checkNotNull(circle, "circle must not be null").id());
		return this;
	}

	public OrderedCircles order(Long circle) {
		this.circles.add(Preconditions.checkNotNull(circle, "circle must not be null"));
		return this;
	}

	/**
	 * This is a read-only view over the live list, so later order calls show through it. iterator,
	 * by contrast, hands out the list's own iterator.
	 */
	@Override
	public List<Long> object() {
		return Collections.unmodifiableList(circles);
	}

	@Override
	public final Iterator<Long> iterator() {
		return circles.iterator();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("order", object()).toString();
	}

	@Override
	public boolean isIndividual() {
		return true;
	}
}
