/*
 * Hands out a fresh, empty FilterImpl on each create call; main does nothing.
 */
package com.weibo.api.andes.filter;

/**
 * filter factory.
 * 
 */
public class FilterFactory {
    public static FilterImpl create(){
        return new FilterImpl();
    }
    
    public static void main(String[] args) {
        
    }
}
