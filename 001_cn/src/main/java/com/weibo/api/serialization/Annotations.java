/*
 * Looks up an annotation by its type and reports how many are held.
 */
package com.weibo.api.serialization;

import java.lang.annotation.Annotation;

public interface Annotations {
    
    public <A extends Annotation> A get(Class<A> cls);
    
    public int size();
}
