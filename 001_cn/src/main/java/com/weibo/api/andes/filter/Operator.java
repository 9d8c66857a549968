/*
 * Comparison kinds for value conditions; IN matches any of several values.
 */
package com.weibo.api.andes.filter;

/**
 * compare type.
 * 
 */
public enum Operator {
    EQUAL, //= 
    NOT_EQUAL, // != 
    GREATER, // >
    GREATER_OR_EQUAL, // >= 
    LESS , // < 
    LESS_OR_EQUAL , // <=
    IN;
}
