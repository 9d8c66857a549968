/*
 * Gives each StateKey one State, which is an atomic reference, inside a lazily created identity
 * map, so callers read and update values by key without their own locking. The map is installed
 * once by compare-and-set, and its own monitor then guards every lookup, insert and removal. Each
 * State keeps the map and its key so that remove and getAndRemove can drop their own entry.
 */
package com.weibo.graph.util;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class DefaultStateMap implements StateMap {

    @SuppressWarnings("rawtypes")
    private static final AtomicReferenceFieldUpdater<DefaultStateMap, Map> updater =
            AtomicReferenceFieldUpdater.newUpdater(DefaultStateMap.class, Map.class, "map");
    private volatile Map<StateKey<?>, State<?>> map;

    @SuppressWarnings("unchecked")
    public <T> State<T> state(StateKey<T> key) {
        Map<StateKey<?>, State<?>> thisMap = map;
        if (thisMap == null) {
            thisMap = new IdentityHashMap<StateKey<?>, State<?>>(2);
            // If another thread installed a map first, its map is used and this one is dropped, so
            // all callers share one map.
            if (!updater.compareAndSet(this, null, thisMap)) {
                thisMap = map;
            }
        }
        // IdentityHashMap is not thread-safe. This is the same lock that doRemove takes, and keys
        // match by reference, not by equals.
        synchronized (thisMap) {
            State<T> state = (State<T>) thisMap.get(key);
            if (state == null) {
                state = new DefaultState<T>(thisMap, key);
                thisMap.put(key, state);
            }
            return state;
        }
    }

    private static final class DefaultState<T> extends AtomicReference<T> implements State<T> {
        private static final long serialVersionUID = 8387742465475895851L;

        private final Map<StateKey<?>, State<?>> map;
        private final StateKey<T> key;

        private DefaultState(Map<StateKey<?>, State<?>> map, StateKey<T> key) {
            this.map = map;
            this.key = key;
        }

        @Override
        public StateKey<T> key() {
            return key;
        }

        @Override
        public T setIfAbsent(T value) {
            // Loops only when the swap fails but the value reads null again, for example after a
            // concurrent remove. Returns the value already present, or null once this value was
            // stored.
            while (!compareAndSet(null, value)) {
                T old = get();
                if (old != null) {
                    return old;
                }
            }
            return null;
        }

        @Override
        public T getAndRemove() {
            // Clears the value before dropping the entry, so a later state(key) creates a fresh
            // State.
            T oldValue = getAndSet(null);
            doRemove();
            return oldValue;
        }

        @Override
        public void remove() {
            set(null);
            doRemove();
        }

        private void doRemove() {
            synchronized (map) {
                map.remove(key);
            }
        }
    }
}
