/*
 * Keeps a list of Private items that all share one source user, stored in an ArrayList behind
 * Guava's ForwardingList. Each insert or replace checks the element's source against the list's
 * own source before the list changes. The lookup and removal methods also accept a Long id or an
 * IdUser, which they turn into a Private probe for this source before searching. Iterators,
 * sub-lists, equality and hash code come from the standard helpers, so they run through these
 * overridden methods instead of going around them.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.collect.ForwardingList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Privates extends ForwardingList<Private> implements
		Iterable<Private>, Serializable {

	private static final long serialVersionUID = -8727525907755508122L;

	/**
	 * Starts with the capacity of 10 set by the one-argument constructor.
	 */
	public static Privates forSource(@Nonnull IdUser source) {
		return new Privates(checkNotNull(source, "source"));
	}

	public static Privates forSource(@Nonnull IdUser source, int initialCapacity) {
		return new Privates(checkNotNull(source, "source"), initialCapacity);
	}

	/**
	 * Capacity 0 only sizes the backing array; the list still accepts additions and grows as
	 * needed.
	 */
	public static Privates emptyPrivatesForSource(@Nonnull IdUser source) {
		return new Privates(checkNotNull(source, "source"), 0);
	}

	private Privates(IdUser source) {
		this(source, 10);
	}

	private Privates(IdUser source, int capacity) {
		this.source = source;
		this.delegate = new ArrayList<Private>(capacity);
	}

	@Override
	public void add(int index, @Nonnull Private element) {
		// A null element fails with NullPointerException and an element from another source fails
		// with IllegalArgumentException, in both cases before the list changes.
		checkArgument(
				checkNotNull(element, "element").source().equals(source),
				"adding private must belong to source %s, but actually it belongs to %s",
				source.userId(), element.source().userId());
		super.add(index, element);
	}

	@Override
	public boolean add(@Nonnull Private element) {
		checkArgument(
				checkNotNull(element, "element").source().equals(source),
				"adding private must belong to source %s, but actually it belongs to %s",
				source.userId(), element.source().userId());
		// standardAdd calls add(size(), element), so the source check runs a second time there,
		// and the result is always true.
		return standardAdd(element);
	}

	@Override
	public boolean addAll(@Nonnull Collection<? extends Private> collection) {
		// Each element goes through add, so an element with the wrong source throws partway
		// through and leaves the earlier elements added.
		return standardAddAll(checkNotNull(collection, "collection"));
	}

	@Override
	public Private set(int index, @Nonnull Private element) {
		checkArgument(
				checkNotNull(element, "element").source().equals(source),
				"setting private must belong to source %s, but actually it belongs to %s",
				source.userId(), element.source().userId());
		return super.set(index, element);
	}

	@Override
	public boolean remove(@Nullable Object object) {
		// For example, with source 100, remove(200L) builds the Private for source 100 and IdUser
		// 200 and removes the first element equal to it. A Private, null or any other type is
		// passed on unchanged.
		Private other = null;
		if (object != null && !(object instanceof Private)) {
			if (object instanceof Long) {
				other = Private.privateItem(source, new IdUser((Long) object));
			} else if (object instanceof IdUser) {
				other = Private.privateItem(source, (IdUser) object);
			}
		}
		return other != null ? super.remove(other) : super.remove(object);
	}

	@Override
	public int indexOf(@Nullable Object element) {
		Private other = null;
		if (element != null && !(element instanceof Private)) {
			if (element instanceof Long) {
				other = Private.privateItem(source, new IdUser((Long) element));
			} else if (element instanceof IdUser) {
				other = Private.privateItem(source, (IdUser) element);
			}
		}
		// Whether the probe matches a stored item depends on Private's equals.
		return other != null ? standardIndexOf(other) : standardIndexOf(element);
	}

	@Override
	public boolean contains(@Nullable Object object) {
		// Going through indexOf lets contains accept a Long or an IdUser as well.
		return indexOf(object) >= 0;
	}

	@Override
	public int lastIndexOf(@Nullable Object element) {
		Private other = null;
		if (element != null && !(element instanceof Private)) {
			if (element instanceof Long) {
				other = Private.privateItem(source, new IdUser((Long) element));
			} else if (element instanceof IdUser) {
				other = Private.privateItem(source, (IdUser) element);
			}
		}
		return other != null ? standardLastIndexOf(other) : standardLastIndexOf(element);
	}

	@Override
	public boolean containsAll(@Nonnull Collection<?> collection) {
		// An empty collection gives true; otherwise the loop stops at the first element that is
		// not found.
		for (Iterator<?> iterator = checkNotNull(collection, "collection")
				.iterator(); iterator.hasNext();) {
			if (!contains(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(int index, @Nonnull Collection<? extends Private> elements) {
		return standardAddAll(index, checkNotNull(elements, "elements"));
	}

	@Override
	@Nonnull
	public List<Private> subList(int fromIndex, int toIndex) {
		return standardSubList(fromIndex, toIndex);
	}

	@Override
	@Nonnull
	public Iterator<Private> iterator() {
		return standardIterator();
	}

	@Override
	@Nonnull
	public ListIterator<Private> listIterator() {
		return standardListIterator();
	}

	@Override
	@Nonnull
	public ListIterator<Private> listIterator(int index) {
		return standardListIterator(index);
	}

	@Override
	protected List<Private> delegate() {
		return delegate;
	}

	@Nonnull
	public IdUser source() {
		return source;
	}

	@Override
	public boolean equals(Object object) {
		// Only another Privates can be equal. Elements are then compared in order and the two
		// sources are not compared, so two empty lists for different sources are equal.
		return object == this
				|| (object instanceof Privates && standardEquals(object));
	}

	@Override
	public int hashCode() {
		// This hash is computed from the elements in order, which matches equals.
		return standardHashCode();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("source", source)
				.add("size", size())
				.add("targets", delegate)
				.toString();
	}

	/**
	 * Set at construction and never changed; every element added or set must have this source.
	 */
	private final IdUser source;
	private final ArrayList<Private> delegate;
}
