/*
 * Null-tolerant helpers for comparing, hashing and testing equality of arbitrary objects, with
 * null ordered before any non-null value.
 */
package cn.galvevio.api.data.model;

public class CollectionsUtil {

    public static int compare(Object o1,Object o2) {
        if(null==o1){
            return null==o2?0:-1;
        } 
        if(null==o2){
            return 1;
        }
        // A non-null o1 must implement Comparable; otherwise the cast throws ClassCastException.
        return ((Comparable) o1).compareTo(o2);
    }
    
    public static int hashcode(Object o){
        if(null==o){
            return 0;
        }
        return o.hashCode();
    }
    
    public static boolean equal(Object o1, Object o2) {
        return o1 == null ? o2 == null : (o1 == o2 || o1.equals(o2));
    }

}
