/*
 * Keeps an ordered, mutable list of Follower entries for one source user, backed by an ArrayList
 * through Guava's ForwardingList. Inserts and replacements from every path end in add(int,
 * Follower) or set, which reject a follower whose source differs. Lookup and removal also take a
 * target id as a Long or an IdUser. That id becomes a followerItem probe for this source, which by
 * Follower.equals matches the first entry with that target whatever its origin or time.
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

/** For each instance source cannot be null */
public class Followers 
		extends ForwardingList<Follower> 
		implements Iterable<Follower>, Serializable  {
	
	/**
	 * Starts with room for 10 elements; a null source throws NullPointerException.
	 */
	public static Followers forSource(final @Nonnull IdUser source) {
		return new Followers(checkNotNull(source, "source"));
	}
	
	public static Followers forSource(final @Nonnull IdUser source, final int initialCapacity) {
		return new Followers(checkNotNull(source, "source"), initialCapacity);
	}
	
	/**
	 * Capacity 0 only skips the up-front allocation; the list still grows on add.
	 */
	public static Followers emptyFollowersForSource(final @Nonnull IdUser source) {
		return new Followers(checkNotNull(source, "source"), 0);
	}
	
	private Followers(final @Nonnull IdUser source) {
		this(source, 10);
	}
	
	private Followers(final @Nonnull IdUser source, final int capacity) {
		this.source = source;
		delegate = new ArrayList<Follower>(capacity);
	}

	@Override
    public void add(int index, final @Nonnull Follower element) {
        // Null is rejected before source() is read. A mismatched source gives
        // IllegalArgumentException naming both ids and leaves the list unchanged.
        checkArgument(
        		checkNotNull(element, "adding element").source().equals(source), 
        			"adding follower must belong to source %s, but actually it belongs to %s", 
        			source.userId(),
        			element.source().userId());
        super.add(index, element);
      }

	@Override
	public boolean add(final @Nonnull Follower element) {
	 // standardAdd appends through add(size(), element), so the check above applies.
	 return  standardAdd(element);
	}

	@Override
	public boolean addAll(final @Nonnull Collection<? extends Follower> collection) {
		 // Becomes addAll(size(), collection), which inserts one element at a time through the
		 // check; a mismatch midway keeps the elements already added.
		 return  standardAddAll(collection);
	}
	
	@Override
    public Follower set(int index, final @Nonnull Follower element) {
        // Same source check; on failure the old element stays in place.
        checkArgument(
        		checkNotNull(element, "setting element").source().equals(source), 
        			"setting follower must belong to source %s, but actually it belongs to %s", 
        			source.userId(),
        			element.source().userId());
        return super.set(index, element);
	}
	
	@Override
    public boolean remove(final @Nullable Object object) {
		Follower follower = null;
		
		// For example, remove(42L) builds followerItem(source, user 42) and removes the first
		// follower whose target is user 42. A Follower, null or any other type is searched as
		// given.
		if (null != object && !(object instanceof Follower)) {
			if (object instanceof Long) {
				follower = Follower.followerItem(source, new IdUser((Long)object));			
			} else if (object instanceof IdUser) {
				follower = Follower.followerItem(source, (IdUser)object);
			}
		}
		
		if (null != follower) {
			return super.remove(follower);
		}
		
      return super.remove(object);
    }
	
	@Override
	public int indexOf(final @Nullable Object element) {
		Follower follower = null;
		
		// Same conversion as remove, giving the first matching index or -1.
		if (null != element && !(element instanceof Follower)) {
			if (element instanceof Long) {
				follower = Follower.followerItem(source, new IdUser((Long)element));			
			} else if (element instanceof IdUser) {
				follower = Follower.followerItem(source, (IdUser)element);
			}
		}
		
		if (null != follower) {
			return standardIndexOf(follower);
		}
		
		return standardIndexOf(element);
	}
	
	@Override
    public boolean contains(final @Nullable Object object) {
      // Goes through indexOf, so contains also accepts a Long or IdUser target id.
      return indexOf(object) >= 0;
    }
	
	@Override
    public int lastIndexOf(final @Nullable Object element) {
		Follower follower = null;
		
		// Same conversion, searched from the end.
		if (null != element && !(element instanceof Follower)) {
			if (element instanceof Long) {
				follower = Follower.followerItem(source, new IdUser((Long)element));			
			} else if (element instanceof IdUser) {
				follower = Follower.followerItem(source, (IdUser)element);
			}
		}
		
		if (null != follower) {
			return standardLastIndexOf(follower);
		}
		
		return standardLastIndexOf(element);
	}
	
	 @Override public boolean containsAll(final @Nonnull Collection<?> collection) {
		 // A null collection throws NullPointerException at iterator(); an empty one gives true.
		 for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
			 if (!contains(iterator.next())) {
				 return false;
			 }
		 }
		 
		 return true;
	 }

	@Override
	public boolean addAll(int index, final @Nonnull Collection<? extends Follower> elements) {
		 // Inserts at index through this list's list iterator, so each element still passes the
		 // source check; a null collection throws NullPointerException.
		 return  standardAddAll(index, elements);
	}

	@Override
	public @Nonnull List<Follower> subList(int fromIndex, int toIndex) {
		// Writes through the sub-list reach this list's own methods and keep the source rule.
		return standardSubList(fromIndex, toIndex);
	}

	@Override
	public @Nonnull Iterator<Follower> iterator() {
		return standardIterator();
	}

	@Override
	public @Nonnull ListIterator<Follower> listIterator() {
		return standardListIterator();
	}

	@Override
	public @Nonnull ListIterator<Follower> listIterator(int index) {
	    return standardListIterator(index);
	}
	
	public @Nonnull IdUser source() {
		return source;
	}
	
	protected List<Follower> delegate() {
		return delegate;
	}
	
	@Override
	public boolean equals(final Object object) {
		// Matches only another Followers holding equal elements in the same order.
		return object == this
		        || object instanceof Followers
		        && standardEquals(object);
}

	@Override
	public int hashCode() {
		// Hash of the elements in order, consistent with equals.
		return standardHashCode();
}
	
	@Override public String toString() {
		return Objects.toStringHelper(this)
						.add("source", source)
						.add("size", size())
							.add("targets", delegate)
								.toString();
	}
	
	/** Delegate will always contain items with the source identifier
	 * @serial */
	private final IdUser  source;
	
	/** @serial  */
	private final ArrayList<Follower> delegate;
	
	/** for serializable*/
	private static final long serialVersionUID = 1265748208444165698L;
}
