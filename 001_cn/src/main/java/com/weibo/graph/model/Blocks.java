/*
 * Keeps an ordered, mutable list of Block entries that all belong to one source user. It is backed
 * by an ArrayList and exposed through Guava's ForwardingList. Every insert or replace ends in
 * add(int, Block) or set, whether it comes directly or through addAll, iterators or sub-lists, and
 * those two reject a block whose source differs from the list's. Lookup and removal also accept a
 * bare target id as a Long or an IdUser, which is first turned into a probe block for this source.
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

public class Blocks 
		extends ForwardingList<Block> 
		implements Serializable, Iterable<Block> {
	
		/**
		 * Starts with room for 10 elements; a null source throws NullPointerException.
		 */
		public static Blocks forSource(final @Nonnull IdUser source) {
			return new Blocks(checkNotNull(source, "source"));
		}
		
		public static Blocks forSource(final @Nonnull IdUser source, final int initialCapacity) {
			return new Blocks(checkNotNull(source, "source"), initialCapacity);
		}
		
		/**
		 * Capacity 0 only skips the up-front allocation; the list still grows on add.
		 */
		public static Blocks emptyBlocksForSource(final @Nonnull IdUser source) {
			return new Blocks(checkNotNull(source, "source"), 0);
		}
		
		private Blocks(final @Nonnull IdUser source) {
			this(source, 10);
		}
		
		private Blocks(final @Nonnull IdUser source, final int capacity) {
			this.source = source;
			delegate = new ArrayList<Block>(capacity);
		}

		@Override
	    public void add(int index, final @Nonnull Block element) {
	        // Null is rejected before source() is read. A block with a different source gives
	        // IllegalArgumentException naming both user ids and leaves the list unchanged.
	        checkArgument(
	        		checkNotNull(element, "adding element").source().equals(source), 
	        			"adding block must belong to source %s, but actually it belongs to %s", 
	        			source.userId(),
	        			element.source().userId());	
	        super.add(index, element);
	      }

		@Override
		public boolean add(final @Nonnull Block element) {
		 // standardAdd appends through add(size(), element), so the source check above applies.
		 return  standardAdd(element);
		}

		@Override
		public boolean addAll(final @Nonnull Collection<? extends Block> collection) {
			 // Becomes addAll(size(), collection), which inserts one element at a time through
			 // add(int, Block); a mismatched block midway leaves the earlier ones added.
			 return  standardAddAll(collection);
		}
		
		@Override
	    public Block set(int index, final @Nonnull Block element) {
	        // Same check as add(int, Block); on failure the old element stays in place.
	        checkArgument(
	        		checkNotNull(element, "setting element").source().equals(source), 
	        			"setting block must belong to source %s, but actually it belongs to %s", 
	        			source.userId(),
	        			element.source().userId());
	        return super.set(index, element);
		}
		
		@Override
	    public boolean remove(final @Nullable Object object) {
			Block block = null;
			
			// A Long or IdUser becomes Block.blockItem(source, target), so callers can search by
			// target id; a Block, null or any other type is searched as given.
			if (null != object && !(object instanceof Block)) {
				if (object instanceof Long) {
					block = Block.blockItem(source, new IdUser((Long)object));			
				} else if (object instanceof IdUser) {
					block = Block.blockItem(source, (IdUser)object);
				}
			}
			
			if (null != block) {
				// Whether the probe matches a stored block rests on Block's equality; only the
				// first match is removed.
				return super.remove(block);
			}
			
	      return super.remove(object);
	    }
		
		@Override
		public int indexOf(final @Nullable Object element) {
			Block block = null;
			
			// Same conversion as remove, giving the first matching index or -1.
			if (null != element && !(element instanceof Block)) {
				if (element instanceof Long) {
					block = Block.blockItem(source, new IdUser((Long)element));			
				} else if (element instanceof IdUser) {
					block = Block.blockItem(source, (IdUser)element);
				}
			}
			
			if (null != block) {
				return standardIndexOf(block);
			}
			
			return standardIndexOf(element);
		}
		
		@Override
	    public boolean contains(final @Nullable Object object) {
	      // Goes through indexOf, so contains(42L) searches by target id.
	      return indexOf(object) >= 0;
	    }
		
		@Override
	    public int lastIndexOf(final @Nullable Object element) {
			Block block = null;
			
			if (null != element && !(element instanceof Block)) {
				if (element instanceof Long) {
					block = Block.blockItem(source, new IdUser((Long)element));			
				} else if (element instanceof IdUser) {
					block = Block.blockItem(source, (IdUser)element);
				}
			}
			
			if (null != block) {
				return standardLastIndexOf(block);
			}
			
			return standardLastIndexOf(element);
		}
		
		 @Override public boolean containsAll(
				 final @Nonnull Collection<?> collection) {
			 // Each element goes through contains, so Blocks, Longs and IdUsers can be mixed; an
			 // empty collection gives true.
			 checkNotNull(collection, "collection");
			 for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
				 if (!contains(iterator.next())) {
					 return false;
				 }
			 }
			 
			 return true;
		 }

		@Override
		public boolean addAll(int index,
				final @Nonnull Collection<? extends Block> elements) {
			 return  standardAddAll(index, checkNotNull(elements, "elements"));
		}

		@Override
		public @Nonnull List<Block> subList(int fromIndex, int toIndex) {
			// Writes through the sub-list reach this list's own methods and so keep the source
			// rule.
			return standardSubList(fromIndex, toIndex);
		}

		@Override
		public @Nonnull Iterator<Block> iterator() {
			return standardIterator();
		}

		@Override
		public @Nonnull ListIterator<Block> listIterator() {
			return standardListIterator();
		}

		@Override
		public @Nonnull ListIterator<Block> listIterator(int index) {
		    return standardListIterator(index);
		}
		
		protected List<Block> delegate() {
			return delegate;
		}
		
		public @Nonnull IdUser source() {
			return source;
		}
		
		@Override
		public boolean equals(final Object object) {
			// Matches only another Blocks holding equal elements in the same order.
			return object == this
			        || object instanceof Blocks
			        && standardEquals(object);
		}
		
		@Override
		public int hashCode() {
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
		
		/** Delegate will always contain items with the source identifier
		 * @serial */
		private final IdUser  source;
		
		/** @serial  */
		private final ArrayList<Block> delegate;
		
		/** for serializable*/
		private static final long serialVersionUID = 2503323617375319989L;

}
