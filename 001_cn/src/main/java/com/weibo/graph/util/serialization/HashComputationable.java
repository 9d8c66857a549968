package com.weibo.graph.util.serialization;

/**
 * An object that gives a hash of itself, e.g. for choosing a shard or a queue.
 */
public interface HashComputationable {

    Long toHash();
}
