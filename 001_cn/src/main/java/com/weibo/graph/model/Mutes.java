/*
 * Holds the mutes of one source user as a list that forwards to a private ArrayList. add and set
 * check that each mute's source equals the list's source, and the addAll methods route through
 * add. remove and indexOf, and the methods built on indexOf, also accept a target's user id.
 * excludes splits the list into per-scope Mutes for the same source.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Mutes extends ForwardingList<Mute> implements Iterable<Mute>, Serializable {
	private static final long serialVersionUID = 6559724460402881944L;

	public static Mutes forSource(@Nonnull IdUser source) {
		return new Mutes(Preconditions.checkNotNull(source, "source"));
	}

	public static Mutes forSource(@Nonnull IdUser source, int initialCapacity) {
		return new Mutes(Preconditions.checkNotNull(source, "source"), initialCapacity);
	}

	/**
	 * Starts with zero capacity, but the list can still grow.
	 */
	public static Mutes emptyMasksForSource(@Nonnull IdUser source) {
		return new Mutes(Preconditions.checkNotNull(source, "source"), 0);
	}

	private final IdUser source;
	private final ArrayList<Mute> delegate;

	private Mutes(IdUser source) {
		this(source, 10);
	}

	private Mutes(IdUser source, int capacity) {
		this.source = source;
		this.delegate = new ArrayList<Mute>(capacity);
	}

	@Override
	protected List<Mute> delegate() {
		return delegate;
	}

	@Override
	public void add(int index, @Nonnull Mute element) {
		// A null element, or one from another source, throws before the list is touched.
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "adding element must not be null").source().equals(this.source),
			"adding mask must belong to source %s, but actually it belongs to %s", this.source.userId(), element.source().userId());
		super.add(index, element);
	}

	@Override
	public boolean add(@Nonnull Mute element) {
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "adding element must not be null").source().equals(this.source),
			"adding mask must belong to source %s, but actually it belongs to %s", this.source.userId(), element.source().userId());
		return standardAdd(element);
	}

	@Override
	public boolean addAll(@Nonnull Collection<? extends Mute> collection) {
		// standardAddAll adds one element at a time through add, so each element gets the source
		// check. A failure leaves the elements added before it in place.
		return standardAddAll(Preconditions.checkNotNull(collection, "collection"));
	}

	@Override
	public Mute set(int index, @Nonnull Mute element) {
		Preconditions.checkArgument(Preconditions.checkNotNull(element, "element").source().equals(this.source),
			"setting mask must belong to source %s, but actually it belongs to %s", this.source.userId(), element.source().userId());
		return super.set(index, element);
	}

	@Override
	public boolean remove(@Nullable Object object) {
		// A Mute argument is removed by Mute.equals. A Long or IdUser is taken as a target user
		// id, and only the first mute with that target is removed. For example, remove(42L) drops
		// the first mute aimed at user 42 and returns true. Other argument types fall through to
		// normal list removal.
		if (! (object instanceof Mute)) {
			Long target = null;
			if (object instanceof Long) {
				target = (Long) object;
			} else if (object instanceof IdUser) {
				target = ((IdUser) object).userId();
			}
			if (target != null) {
				boolean result = false;
				Iterator<Mute> iterator = iterator();
				while (iterator.hasNext()) {
					Mute mute = iterator.next();
					if (mute.target().userId().equals(target)) {
						iterator.remove();
						result = true;
						break;
					}
				}
				return result;
			}
		}
		return super.remove(object);
	}

	@Override
	public int indexOf(@Nullable Object element) {
		// Uses the same id matching as remove. A Long or IdUser returns the position of the first
		// mute with that target, or -1, and contains and containsAll inherit this.
		if (! (element instanceof Mute)) {
			Long target = null;
			if (element instanceof Long) {
				target = (Long) element;
			} else if (element instanceof IdUser) {
				target = ((IdUser) element).userId();
			}
			if (target != null) {
				int idx = 0;
				Iterator<Mute> iterator = iterator();
				while (iterator.hasNext()) {
					Mute mute = iterator.next();
					if (mute.target().userId().equals(target)) {
						return idx;
					}
					idx++;
				}
				return -1;
			}
		}

		return standardIndexOf(element);
	}

	@Override
	public boolean contains(@Nullable Object object) {
		return indexOf(object) >= 0;
	}

	/**
	 * Compares with equals only, so unlike indexOf, a Long or IdUser argument is not matched
	 * against targets.
	 */
	@Override
	public int lastIndexOf(@Nullable Object element) {
		return standardLastIndexOf(element);
	}

	@Override
	public boolean containsAll(@Nonnull Collection<?> collection) {
		// An empty collection returns true, and a null collection throws.
		Iterator<?> iterator = Preconditions.checkNotNull(collection, "collection").iterator();
		while (iterator.hasNext()) {
			if (!contains(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(int index, @Nonnull Collection<? extends Mute> elements) {
		return standardAddAll(index, Preconditions.checkNotNull(elements, "elements"));
	}

	@Override
	@Nonnull
	public List<Mute> subList(int fromIndex, int toIndex) {
		return standardSubList(fromIndex, toIndex);
	}

	@Override
	@Nonnull
	public Iterator<Mute> iterator() {
		return standardIterator();
	}

	@Override
	@Nonnull
	public ListIterator<Mute> listIterator() {
		return standardListIterator();
	}

	@Override
	@Nonnull
	public ListIterator<Mute> listIterator(int index) {
		return standardListIterator(index);
	}

	/**
	 * Each group is a new Mutes for the same source, sized to the whole list, and keeps the
	 * original order. For example, scopes FOLLOWINGS, PAGES, FOLLOWINGS give FOLLOWINGS with two
	 * mutes and PAGES with one. The map is unmodifiable, but the group lists are not.
	 */
	@Nonnull
	public Map<Mute.Scope, Mutes> excludes() {
		Map<Mute.Scope, Mutes> types = new HashMap<Mute.Scope, Mutes>(size() == 0 ? 0 : 1);
		for (Mute mute : this) {
			if (types.containsKey(mute.scope())) {
				Mutes current = types.get(mute.scope());
				current.add(mute);
				types.put(mute.scope(), current);
			} else {
				Mutes newMutes = forSource(source, size());
				newMutes.add(mute);
				types.put(mute.scope(), newMutes);
			}
		}
		return Collections.unmodifiableMap(types);
	}

	@Nonnull
	public IdUser source() {
		return source;
	}

	/**
	 * standardEquals compares elements in order, so the source field itself is not compared.
	 */
	@Override
	public boolean equals(Object object) {
		return object == this || (object instanceof Mutes && standardEquals(object));
	}

	@Override
	public int hashCode() {
		return standardHashCode();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("source", source).add("size", size()).add("targets", delegate).toString();
	}
}
