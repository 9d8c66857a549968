/*
 * Read view of one id's result values, looked up by name or index.
 */
package com.weibo.api.andes.model;

import java.util.List;

/**
 * result values.
 * 
 */
public interface Values {

    List<String> names();
    
    List<Integer> indices();
    
    Object value(String name);

    Object value(int i);
}
