/*
 * Pairs an id with a Values view built over parallel arrays passed to the constructor, where
 * names[i] or indexes[i] labels value[i]. The anonymous Values copies the labels into fresh lists
 * on each call. It answers lookups by scanning for the first matching label and returns null when
 * none matches.
 */
package com.weibo.api.andes.model;

import java.util.ArrayList;
import java.util.List;

/**
 * id with its result values.
 * 
 */
public class IDValues {

    public final Object id;
    
    public Values values;
    
    /**
     * The arrays are captured by reference, not copied, so later changes to them show through
     * values.
     */
    public IDValues(Object id,final String[] names,final int[] indexes,final Object[] value){
        this.id = id;
        values = new Values(){
            @Override
            public List<String> names() {
                List<String> list = new ArrayList<>();
                // A null array gives an empty list rather than null.
                if(names==null){
                    return list;
                }
                for(String col : names){
                    list.add(col);
                }
                return list;
            }
            @Override
            public List<Integer> indices() {
                List<Integer> list = new ArrayList<>();
                if(indexes==null){
                    return list;
                }
                for(Integer col :indexes){
                    list.add(col);
                }
                return list;
            }
            @Override
            public Object value(String name) {
                for(int i =0;i<names.length;i++){
                    if(name.equals(names[i])){
                        return value[i];
                    }
                }
                return null;
            }
            @Override
            public Object value(int i) {
                // Treats i as a stored index value and returns the value at its position in
                // indexes.
                for(int j = 0; j<indexes.length; j++){
                    if(indexes[j]==i){
                        return value[j];
                    }
                }
                return null;
            }
        };
    }

    @Override
    public String toString() {
        String str = "";
        // Names take precedence, and indices are printed only when no names exist. For example,
        // indexes {3,7} with value {a,b} gives " 3->a 7->b", and both empty gives an empty string.
        if(values.names()!=null && !values.names().isEmpty()){
            for (String name : values.names()) {
                str = str.concat(" "+name+"->"+values.value(name));
            }
        }else if(values.indices()!=null && !values.indices().isEmpty()){
            for (int idx : values.indices()) {
                str = str.concat(" "+idx+"->"+values.value(idx));
            }
        }
        return str;
    }
}
