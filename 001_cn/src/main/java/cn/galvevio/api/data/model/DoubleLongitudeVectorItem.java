/*
 * Wraps a vector of (id, flag) pairs, held in a DoubleLongitudeVectorItemValue or its tail
 * variant, inside a CasValue so it can carry a compare-and-swap token. Add and delete calls
 * delegate to the value; addItem first removes any entry with the same id, and optionally any with
 * the same flag, so each stays unique. Equality and hash use the value alone, and the transient
 * dirty flag lets callers mark an item as changed.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.Constants;
import cn.norvanor.memcached.CasValue;

import java.io.Serializable;
import java.util.Arrays;

public class DoubleLongitudeVectorItem extends CasValue<DoubleLongitudeVectorItemValue> implements
        Serializable {

    private static final long serialVersionUID = -691211412998768241L;
    
    /**
     * Shared zero-length result that getActualItems returns when the vector is empty.
     */
    private long[][] EMPTYP_ITEM = new long[0][0];
    
    public DoubleLongitudeVectorItem(boolean isTailVector) {
        if (!isTailVector) {
            value = new DoubleLongitudeVectorItemValue();
        } else {
            value = new TailDoubleLongitudeVectorItemValue();
        }
    }
    
    public DoubleLongitudeVectorItem(long[][] sinceIds, int typeId, boolean isTailVector) {
        if (!isTailVector) {
            value = new DoubleLongitudeVectorItemValue(sinceIds, typeId);
        } else {
            value = new TailDoubleLongitudeVectorItemValue(sinceIds, typeId);
        }
    }

    /**
     * fill the internal object with param spec-vector
     * 
     * @param casValue
     */
    public DoubleLongitudeVectorItem(CasValue<Object> casValue) {
        // Adopts the value object and CAS token from a fetched CasValue; a value of any other type
        // fails with ClassCastException, and a non-tail value whose vectorSize is 0 gets
        // Constants.MAX_SPEC_VECTOR_SIZE.
        if(casValue.getValue() instanceof TailDoubleLongitudeVectorItemValue) {
            this.value = (TailDoubleLongitudeVectorItemValue)casValue.getValue();
        } else {
            this.value = (DoubleLongitudeVectorItemValue)casValue.getValue();
            if(this.value.vectorSize == 0) {
                this.value.vectorSize = Constants.MAX_SPEC_VECTOR_SIZE;
            }
        }
        
        this.casUnique = casValue.getCasUnique();
        this.hasCasUnique = true;
    }

    public boolean addItem(long id, long flag) {
        return addItem(id, flag, false);
    }

    /**
     * Removing the old entry first keeps each id once; with uniqueBasedOnValue any entry with the
     * same flag is also removed, e.g. adding (5, 9) over (3, 9) leaves (5, 9) in its place. The
     * result is that of addItemWithoutOrder.
     */
    public boolean addItem(long id, long flag, boolean uniqueBasedOnValue) {
        if (containsKey(id)) {
            deleteItem(id);
        }
        
        if (uniqueBasedOnValue) {
            if (containsValue(flag)) {
                deleteItemByValue(flag);
            }
        }
        return this.value.addItemWithoutOrder(id, flag);
    }

    public boolean deleteItem(long id) {
        return deleteItem(id, 0, false);
    }

    /**
     * With uniqueBasedOnValue set, the entry with that flag is removed first, but the return value
     * reflects only the removal by id.
     */
    public boolean deleteItem(long id, long flag, boolean uniqueBasedOnValue) {

        if (uniqueBasedOnValue) {
            deleteItemByValue(flag);
        }
        return deleteItemByKey(id);
    }

    private boolean deleteItemByKey(long id) {
        return this.value.deleteItem(id);
    }

    private boolean deleteItemByValue(long id) {
        return this.value.deleteItem(id, false);
    }

    private boolean containsKey(long id) {
        return this.value.contains(id);
    }

    private boolean containsValue(long id) {
        return this.value.contains(id, false);
    }

    public long[][] getItems() {
        return this.value.getItems();
    }
    
    /**
     * getItems may hold more rows than getLen, e.g. 10 rows with a length of 3 are cut to a new
     * 3-row array by Arrays.copyOf, which shares the row arrays; an exact fit returns getItems'
     * array itself.
     */
    public long[][] getActualItems() {
        
        int actualLen = getLen();
        long[][] items = getItems();
        if (actualLen == 0) {
            return EMPTYP_ITEM;
        } else if (actualLen == items.length) {
            return items;
        } else {
            return Arrays.copyOf(items, actualLen);
        }
    }

    public int getLen() {
        return this.value.getLen();
    }
    
    public long getFlag(long id) {
        return this.value.getFlag(id);
    }

    public String toString() {
        return this.value.toString();
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DoubleLongitudeVectorItem) {
            DoubleLongitudeVectorItem vector = (DoubleLongitudeVectorItem)obj;
            return this.value.equals(vector.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.value.hashCode();
    }
    
    /**
     * Transient, so it is not serialized and a deserialized item reads false.
     */
    private transient boolean dirty = false;
    
    public boolean isDirty() {
        return dirty;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
