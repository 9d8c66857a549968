/*
 * Declares a chainable query filter in which every method returns a Filter so calls can be strung
 * together. Results are picked by column index or name, conditions compare a named or indexed
 * column against values, and reverse and rangeno set options.
 */
package com.weibo.api.andes.filter;

/**
 * filter interface.
 * 
 */
public interface Filter {
    Filter select(int ...values);
    
    Filter select(String ...names);
    
    /**
     * Takes bounds with no column, unlike the other between overloads.
     */
    Filter between(Object lower,Object upper);

    Filter between(String valName,Object lower,Object upper);
    
    Filter in(String valName,Object ...ins);

    Filter eq(String valName,Object expect);
    
    Filter ne(String valName,Object expect);
    
    Filter ge(String valName,Object expect);
    
    Filter gt(String valName,Object expect);
    
    Filter le(String valName,Object expect);

    Filter lt(String valName,Object expect);
    
    Filter between(int idx,Object lower,Object upper);

    Filter in(int idx,Object ...ins);

    Filter eq(int idx,Object expect);
    
    Filter ne(int idx,Object expect);
    
    Filter ge(int idx,Object expect);
    
    Filter gt(int idx,Object expect);
    
    Filter le(int idx,Object expect);

    Filter lt(int idx,Object expect);
    
    
    Filter reverse();
    
    Filter rangeno(int range);

}
