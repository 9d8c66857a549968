/*
 * Process-wide registry that maps each API path to its BlockApiFilter, so filters can be found by
 * uri to enable or disable them, or listed together.
 */
package com.weibo.api.filter;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockApiFilterFactory {
    
    /**
     * A plain HashMap with no locking; registering a second filter under the same uri replaces the
     * first.
     */
    private Map<String, BlockApiFilter> filters = new HashMap<String, BlockApiFilter>();
    
    private static BlockApiFilterFactory INSTANCE = new BlockApiFilterFactory();
    private BlockApiFilterFactory(){}
    
    public static BlockApiFilterFactory getInstance(){
        return INSTANCE;
    }
    
    public List<BlockApiFilter> getAllBlockApiFilters(){
        // A new list copied from the map values, so callers can change it without touching the
        // registry.
        List<BlockApiFilter> values = Lists.newArrayList(filters.values());
        return values;
    }
    
    public void registerBlockApiFilter(BlockApiFilter filter){
        this.filters.put(filter.getUri(), filter);
    }
    
    public BlockApiFilter getBlockApiFilter(String uri){
        return this.filters.get(uri);
    }

}
