/*
 * Single test deciding whether an id with its values is accepted.
 */
package com.weibo.api.andes.filter;

import com.weibo.api.andes.model.IDValues;

/**
 * final result filter.
 * 
 */
public interface ResultFilter {

    boolean accept(IDValues idValues);
    
}
