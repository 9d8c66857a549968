/*
 * Keeps a list of TouristFollowing items owned by one tourist, stored in an ArrayList behind
 * Guava's ForwardingList. Inserts and replacements check that each element's tourist is this
 * list's tourist. Lookups and removal also take a Long or IdUser target id and turn it into a
 * TouristFollowing probe with no time, so an entry matches by target whatever its time. Iterators
 * and sub-lists come from the standard helpers and so go through these overridden methods.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.collect.ForwardingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;

public class TouristFollowings extends ForwardingList<TouristFollowing> implements Iterable<TouristFollowing> {

	public static TouristFollowings forTourist(@Nonnull IdUser tourist) {
		return new TouristFollowings(checkNotNull(tourist, "tourist"));
	}

	public static TouristFollowings forTourist(@Nonnull IdUser tourist, int capacity) {
		return new TouristFollowings(checkNotNull(tourist, "tourist"), capacity);
	}

	private TouristFollowings(IdUser tourist) {
		// The default capacity is 10.
		this(tourist, 10);
	}

	private TouristFollowings(IdUser tourist, int capacity) {
		this.tourist = tourist;
		this.delegate = new ArrayList<TouristFollowing>(capacity);
	}

	@Override
	public void add(int index, TouristFollowing element) {
		// add(E) and addAll do no check of their own; they reach this one through the standard
		// helpers.
		checkArgument(checkNotNull(element, "adding element must not be null").tourist().equals(tourist),
				"adding tourist following must belong to tourist %s, but actually it belongs to %s", tourist.userId(),
				element.tourist().userId());
		super.add(index, element);
	}

	@Override
	public boolean add(TouristFollowing element) {
		// standardAdd calls add(size(), element), which performs the tourist check, and returns
		// true.
		return standardAdd(element);
	}

	@Override
	public boolean addAll(Collection<? extends TouristFollowing> collection) {
		return standardAddAll(collection);
	}

	@Override
	public TouristFollowing set(int index, TouristFollowing element) {
		checkArgument(checkNotNull(element, "setting element must not be null").tourist().equals(tourist),
				"setting tourist following must belong to source %s, but actually it belongs to %s", tourist.userId(),
				element.tourist().userId());
		return super.set(index, element);
	}

	@Override
	public boolean remove(Object object) {
		TouristFollowing other = null;
		if (object != null && !(object instanceof TouristFollowing)) {
			if (object instanceof Long) {
				// For example, for tourist 1 and object 5L, the probe has tourist 1, target 5 and
				// no time. ArrayList calls the probe's equals, which then ignores time, so the
				// first stored following of target 5 is removed.
				other = TouristFollowing.touristFollowingItem(tourist, new IdUser((Long) object));
			} else if (object instanceof IdUser) {
				other = TouristFollowing.touristFollowingItem(tourist, (IdUser) object);
			}
		}
		return other != null ? super.remove(other) : super.remove(object);
	}

	@Override
	public int indexOf(Object element) {
		TouristFollowing other = null;
		if (element != null && !(element instanceof TouristFollowing)) {
			if (element instanceof Long) {
				other = TouristFollowing.touristFollowingItem(tourist, new IdUser((Long) element));
			} else if (element instanceof IdUser) {
				other = TouristFollowing.touristFollowingItem(tourist, (IdUser) element);
			}
		}
		return other != null ? standardIndexOf(other) : standardIndexOf(element);
	}

	@Override
	public boolean contains(Object object) {
		// Routed through indexOf so that a Long or IdUser target id also works.
		return indexOf(object) >= 0;
	}

	@Override
	public int lastIndexOf(Object element) {
		TouristFollowing other = null;
		if (element != null && !(element instanceof TouristFollowing)) {
			if (element instanceof Long) {
				other = TouristFollowing.touristFollowingItem(tourist, new IdUser((Long) element));
			} else if (element instanceof IdUser) {
				other = TouristFollowing.touristFollowingItem(tourist, (IdUser) element);
			}
		}
		return other != null ? standardLastIndexOf(other) : standardLastIndexOf(element);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		// A null collection fails here with NullPointerException; an empty one gives true.
		for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
			if (!contains(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends TouristFollowing> elements) {
		return standardAddAll(index, elements);
	}

	@Override
	public List<TouristFollowing> subList(int fromIndex, int toIndex) {
		return standardSubList(fromIndex, toIndex);
	}

	@Override
	public Iterator<TouristFollowing> iterator() {
		return standardIterator();
	}

	@Override
	public ListIterator<TouristFollowing> listIterator() {
		return standardListIterator();
	}

	@Override
	public ListIterator<TouristFollowing> listIterator(int index) {
		return standardListIterator(index);
	}

	@Override
	protected List<TouristFollowing> delegate() {
		return delegate;
	}

	public IdUser tourist() {
		return tourist;
	}

	@Override
	public boolean equals(Object object) {
		// standardEquals accepts any List with the same elements in the same order. The tourist is
		// not compared, so a plain list with those elements is equal to this one.
		return object == this || standardEquals(object);
	}

	@Override
	public int hashCode() {
		return standardHashCode();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("tourist", tourist).add("size", size()).add("targets", delegate)
				.toString();
	}

	/**
	 * Set at construction; every element added or set must belong to this tourist.
	 */
	private final IdUser tourist;
	private final ArrayList<TouristFollowing> delegate;
}
