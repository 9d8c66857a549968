/*
 * Keeps named strategies in a concurrent map and tells registered listeners when a manipulator
 * strategy is added or removed. Adding a strategy set flattens it recursively into dotted names,
 * and each leaf goes through the same duplicate check and notification as a direct add. Query
 * methods build fresh sorted or listed snapshots, and the map itself is exposed only read-only.
 * Listeners that join late are replayed every strategy already present.
 */
package com.weibo.graph.strategy;

import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphStrategyRegistry implements StrategyRegistry {
	
    private static final InternalLogger LOGGER = InternalLoggerFactory.getInstance(GraphStrategyRegistry.class);
    
	/**
	 * Called from the field initializer below, so an override runs before the subclass's own
	 * fields are set and must not use them.
	 */
	protected ConcurrentHashMap<String, Strategy> buildMap() {
		return new ConcurrentHashMap<String, Strategy>();
	}
	
	private final ConcurrentHashMap<String, Strategy> strategies = buildMap();
    /**
     * Copy-on-write, so notifications can iterate while listeners are added from other threads.
     */
    private final List<StrategyRegistryListener> listeners = new CopyOnWriteArrayList<StrategyRegistryListener>();
	
	public static String name(String name, String... names) {
		final StringBuilder string = new StringBuilder(32);
		if(!Preconditions.checkNotNull(name, "name must not be null").isEmpty()) {
			string.append('.').append(name);
		}
		else {
			string.append(name);
		}
		
        // Null or empty extra parts are skipped, so for extra parts null, "" and "b", only ".b" is
        // appended.
        for (String n : names) {
            if (n != null && !n.isEmpty()) {
                string.append('.').append(n);
            }
        }
        return string.toString();
	}
	
	public static String name(Class<?> clazz, String... names) {
		Preconditions.checkNotNull(clazz, "clazz must not be null");
		// When a package is known, its name and the following dot are cut off, so a nested class
		// keeps its outer-class prefix, as in Outer$Inner.
		final Package pack = clazz.getPackage();		
		String prefix;
		if(pack != null) {
			// class name without its package
			prefix = clazz.getName().substring(pack.getName().length() + 1);
		}
		else {
			prefix = clazz.getName();
		}
		return name(prefix, names);
	}
	
	@Override
	public List<String> names() {
		// Copies the keys into a new list, so later registry changes don't affect it; the order
		// follows the hash map and is not sorted.
		List<String> names = new ArrayList<String>();
		for(String name : strategies.keySet()) {
			names.add(name);
		}
		return names;
	}

	@Override
	public Strategy get(String name) {
		// Returns null when nothing is registered under the name.
		return strategies.get(Preconditions.checkNotNull(name, "name must not be null"));
	}

	@Override
	public SortedMap<String, StrategyManipulator> getManipulators() {
		return getManipulators(StrategyFilter.ALL);
	}

	@Override
	public SortedMap<String, StrategyManipulator> getManipulators(StrategyFilter filter) {
		Preconditions.checkNotNull(filter, "filter must not be null");
		// TreeMap orders the result by name; only entries that are StrategyManipulator instances
		// and pass the filter are kept.
		final TreeMap<String, StrategyManipulator> ss = new TreeMap<String, StrategyManipulator>();
		for (Map.Entry<String, Strategy> entry : strategies.entrySet()) {
            if (StrategyManipulator.class.isInstance(entry.getValue()) && filter.matches(entry.getKey(), entry.getValue())) {
                ss.put(entry.getKey(), (StrategyManipulator) entry.getValue());
            }
        }
		return Collections.unmodifiableSortedMap(ss);
	}

	@Override
	public StrategyRegistry add(String name, Strategy strategy) {
		Preconditions.checkNotNull(name, "name must not be null");
		Preconditions.checkNotNull(strategy, "strategy must not be null");
        // A set is never stored itself, only its leaves are, so get() on the set's own name finds
        // nothing.
        if (strategy instanceof StrategySet) {
        	addStrategySet(name, (StrategySet) strategy);
        }
        else {
            // putIfAbsent makes the duplicate check and the insert one atomic step, so two threads
            // adding the same name can't both succeed.
            final Strategy result = strategies.putIfAbsent(name, strategy);
            if (result != null) {
                throw new IllegalArgumentException("A strategy named " + name + " already exists");
            }
            // Listeners run after the strategy is in the map, so a listener that throws leaves the
            // strategy registered.
            onStrategyAdded(name, strategy);
        }
        return this;
	}

	private void addStrategySet(final String prefix, final StrategySet set) {
        // Nested sets extend the prefix at each level, and entries added before a duplicate name
        // fails stay registered.
        for (Map.Entry<String, Strategy> entry : set.strategies().entrySet()) {
            if (entry.getValue() instanceof StrategySet) {
            	addStrategySet(name(prefix, entry.getKey()), (StrategySet) entry.getValue());
            } else {
            	add(name(prefix, entry.getKey()), entry.getValue());
            }
        }
    }	
	
	@Override
	public Strategy remove(String name) {
		final Strategy strategy = strategies.remove(Preconditions.checkNotNull(name, "name must not be null"));
        // Listeners hear only about removals that actually took something out.
        if (strategy != null) {
            onStrategyRemoved(name, strategy);
            return strategy;
        }
        return null;
	}

	@Override
	public Iterator<Map.Entry<String, Strategy>> iterator() {
		// Goes through the read-only view, so remove() on this iterator throws
		// UnsupportedOperationException.
		return strategies().entrySet().iterator();
	}

	@Override
	public Map<String, Strategy> strategies() {
		return Collections.unmodifiableMap(strategies);
	}

	@Override
	public StrategyRegistry removeMatching(StrategyFilter filter) {
		Preconditions.checkNotNull(filter, "filter must not be null");
		// Removing while walking the map is allowed because ConcurrentHashMap iterators are weakly
		// consistent; each removal goes through remove() so that listeners are told.
		for (Map.Entry<String, Strategy> entry : strategies.entrySet()) {
            if (filter.matches(entry.getKey(), entry.getValue())) {
                remove(entry.getKey());
            }
        }
		return this;
	}

	@Override
	public StrategyRegistry addListener(StrategyRegistryListener listener) {
		listeners.add(Preconditions.checkNotNull(listener, "listener must not be null"));
        // Replays every strategy already present to the new listener only, so it ends up with the
        // same view as listeners added earlier.
        for (Map.Entry<String, Strategy> entry : strategies().entrySet()) {
            notifyListenerOfAddedStrategy(listener, entry.getKey(), entry.getValue());
        }
        return this;
	}

    private <S extends Strategy> SortedMap<String, S> getStrategies(final Class<S> clazz,
                                                                    StrategyFilter filter) {
        final TreeMap<String, S> ss = new TreeMap<String, S>();
        for (Map.Entry<String, Strategy> entry : strategies.entrySet()) {
            if (clazz.isInstance(entry.getValue()) && filter.matches(entry.getKey(), entry.getValue())) {
                ss.put(entry.getKey(), (S) entry.getValue());
            }
        }
        return Collections.unmodifiableSortedMap(ss);
    }
    
    private void onStrategyAdded(String name, Strategy strategy) {
        for (StrategyRegistryListener listener : listeners) {
            notifyListenerOfAddedStrategy(listener, name, strategy);
        }
    }

    private void notifyListenerOfAddedStrategy(StrategyRegistryListener listener,
                                               String name,
                                               Strategy strategy) {
    	Preconditions.checkNotNull(strategy, "strategy must not be null");
    	// Plain strategies produce no callback; only StrategyManipulator instances reach
    	// listeners.
    	if(StrategyManipulator.class.isInstance(strategy)) {
            Preconditions.checkNotNull(listener, "listener must not be null")
            		.onManipulatedStrategyAdded(Preconditions.checkNotNull(name, "name must not be null"), (StrategyManipulator) strategy);
    	}            
    }

    private void onStrategyRemoved(String name, Strategy strategy) {
        for (StrategyRegistryListener listener : listeners) {
            notifyListenerOfRemovedStrategy(listener, name, strategy);
        }
    }

    private void notifyListenerOfRemovedStrategy(StrategyRegistryListener listener,
                                                 String name,
                                                 Strategy strategy) {
    	Preconditions.checkNotNull(strategy, "strategy must not be null");
    	// Mirrors the add path: only manipulators are reported, and by name alone.
    	if(StrategyManipulator.class.isInstance(strategy)) {
            Preconditions.checkNotNull(listener, "listener must not be null")
            		.onManipulatedStrategyRemoved(Preconditions.checkNotNull(name, "name must not be null"));
    	}            
    }

}
