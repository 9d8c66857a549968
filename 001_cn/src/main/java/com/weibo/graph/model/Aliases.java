/*
 * A list of Alias entries that all belong to one source user, built on Guava's ForwardingList over
 * an ArrayList. add and set reject any entry whose source differs from the list's own. The other
 * add paths and the list iterators go through Guava's standard helpers, which call back into those
 * two methods. Lookups and remove also accept a target id as a Long or an IdUser. The id is turned
 * into an alias item of this source, which matches an entry by Alias.equals whatever its text or
 * time. toJSON nests each entry's own JSON under a targets array.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weibo.graph.stream.messages.local.GsonConfigurer;
import com.weibo.graph.util.serialization.JSONable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

public class Aliases extends ForwardingList<Alias> implements JSONable, Serializable, Iterable<Alias> {
    
    private static final long serialVersionUID = 1612695359738603710L;
    
    private final IdUser source;
    /**
     * Backing list returned by delegate(); toJSON and toString read it directly.
     */
    private final ArrayList<Alias> delegate;
    private static final Gson gson = new GsonConfigurer().serializeNulls().create();
    
    public static final Aliases forSource(IdUser source) {
        return new Aliases(Preconditions.checkNotNull(source, "source must not be null"));
    }
    
    public static final Aliases forSource(IdUser source, int initialCapacity) {
        return new Aliases(Preconditions.checkNotNull(source, "source must not be null"), initialCapacity);
    }
    
    /**
     * Capacity 0 suits a list expected to stay empty; it still grows if entries are added.
     */
    public static final Aliases emptyAliasesForSource(IdUser source) {
        return new Aliases(Preconditions.checkNotNull(source, "source must not be null"), 0);
    }
    
    private Aliases(IdUser source) {
        // A default capacity of 10 matches ArrayList's own default.
        this(source, 10);
    }

    private Aliases(IdUser source, int capacity) {
        this.source = Preconditions.checkNotNull(source, "source must not be null");
        this.delegate = new ArrayList<Alias>(capacity);
    }

    @Override
    public void add(int index, Alias element) {
        // A null element fails with NullPointerException, and an entry of another source fails
        // with IllegalArgumentException before anything is inserted.
        Preconditions.checkArgument(
                Preconditions.checkNotNull(element, "adding element must not be null").source().equals(source),
                "adding alias must belong to source %s, but actually it belongs to %s",
                source.userId(), element.source().userId());
        super.add(index, element);
    }
    
    @Override
    public boolean add(Alias element) {
        // standardAdd appends through add(int, Alias), so the source check applies here too.
        return standardAdd(element);
    }

    @Override
    public boolean addAll(Collection<? extends Alias> collection) {
        // standardAddAll adds one element at a time through add, so each element is checked.
        // Elements added before a failing one stay in the list.
        return standardAddAll(collection);
    }
    
    @Override
    public Alias set(int index, Alias element) {
        // Replacement is held to the same source rule as insertion.
        Preconditions.checkArgument(
                Preconditions.checkNotNull(element, "setting element must not be null").source().equals(source),
                "setting alias must belong to source %s, but actually it belongs to %s",
                source.userId(), element.source().userId());
        return super.set(index, element);
    }
    
    @Override
    public boolean remove(Object object) {
        // a target user id or IdUser is matched as an alias item of this source
        Alias other = null;
        
        // Example: on the list for source 1, remove(2L) builds aliasItem(1, 2). That item equals
        // the first stored alias targeting user 2, whatever its text or time, so that entry is
        // removed. An Integer 2 is not converted and falls through, where it matches no Alias.
        if (object != null && !(object instanceof Alias)) {
            if (object instanceof Long) {
                other = Alias.aliasItem(source, new IdUser((Long)object));
            } else if (object instanceof IdUser) {
                other = Alias.aliasItem(source, (IdUser)object);
            }
        }
        
        return other != null ? super.remove(other) : super.remove(object);
    }
    
    @Override
    public int indexOf(Object element) {
        Alias other = null;
        
        if (element != null && !(element instanceof Alias)) {
            if (element instanceof Long) {
                other = Alias.aliasItem(source, new IdUser((Long)element));
            } else if (element instanceof IdUser) {
                other = Alias.aliasItem(source, (IdUser)element);
            }
        }
        
        // As in remove, an id is turned into a probe item, so the first entry with that target is
        // found.
        return other != null ? standardIndexOf(other) : standardIndexOf(element);
    }
    
    @Override
    public boolean contains(Object object) {
        // contains shares the id handling of indexOf, so contains(2L) is true when any entry
        // targets user 2.
        return indexOf(object) >= 0;
    }
    
    @Override
    public int lastIndexOf(Object element) {
        Alias other = null;
        
        if (element != null && !(element instanceof Alias)) {
            if (element instanceof Long) {
                other = Alias.aliasItem(source, new IdUser((Long)element));
            } else if (element instanceof IdUser) {
                other = Alias.aliasItem(source, (IdUser)element);
            }
        }
        
        // Same id handling as indexOf, but the search runs from the end.
        return other != null ? standardLastIndexOf(other) : standardLastIndexOf(element);
    }
    
    @Override
    public boolean containsAll(Collection<?> collection) {
        // Each element is checked with contains, so ids and IdUsers work here too. An empty
        // collection gives true.
        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean addAll(int index, Collection<? extends Alias> elements) {
        return standardAddAll(index, elements);
    }
    
    @Override
    public List<Alias> subList(int fromIndex, int toIndex) {
        return standardSubList(fromIndex, toIndex);
    }
    
    @Override
    public Iterator<Alias> iterator() {
        return standardIterator();
    }
    
    @Override
    public ListIterator<Alias> listIterator() {
        return standardListIterator();
    }
    
    @Override
    public ListIterator<Alias> listIterator(int index) {
        return standardListIterator(index);
    }

    @Override
    protected List<Alias> delegate() {
        return delegate;
    }
    
    public IdUser source() {
        return source;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        // standardEquals compares elements in order with any List and ignores the source field.
        // Because Alias.equals is loose, lists with the same targets can be equal even when only
        // one side carries alias texts.
        return object == this || standardEquals(object);
    }

    @Override
    public int hashCode() {
        // Alias hashes use only source and target, which keeps this hash consistent with the loose
        // element equality.
        return standardHashCode();
    }
    
    @Override
    public String toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("source", source.userId());
        JsonArray array = new JsonArray();
        for (Alias p : delegate) {
            // Each entry's JSON string is parsed back into a JsonObject so that it nests as an
            // object and not as a quoted string.
            array.add(gson.fromJson(p.toJSON(), JsonObject.class));
        }
        json.add("targets", array);
        return gson.toJson(json);
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("source", source).add("size", size()).add("targets", delegate).toString();
    }
}
