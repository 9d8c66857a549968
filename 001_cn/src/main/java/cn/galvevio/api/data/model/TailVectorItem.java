/*
 * Wraps a TailVectorItemValue in a memcached CasValue so the id list can be stored with a CAS
 * token. The list methods delegate to the wrapped value.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.cache.TailVectorItemValue;
import cn.norvanor.memcached.CasValue;

import java.io.Serializable;

public class TailVectorItem extends CasValue<TailVectorItemValue> implements Serializable {

    private static final long serialVersionUID = 3961800218054780130L;

    public TailVectorItem() {
        super();
        this.value = new TailVectorItemValue();
    }

    public TailVectorItem(long[] ids, long previousMaxId) {
        super();
        // An id below -1 is replaced by 0, while -1 itself is kept. For example, -5 becomes 0.
        if (previousMaxId < -1L) {
            previousMaxId = 0;
        }
        this.value = TailVectorItemValue.getInstance(ids, previousMaxId);
    }

    public TailVectorItem(long[] ids, int size) {
        super();
        this.value = new TailVectorItemValue(ids, size);
    }

    /**
     * Copies the CAS token and marks it present. The cached value must be a TailVectorItemValue,
     * or the cast throws ClassCastException.
     */
    public TailVectorItem(CasValue<Object> casValue) {
        super();
        this.value = (TailVectorItemValue) casValue.getValue();
        this.casUnique = casValue.getCasUnique();
        this.hasCasUnique = true;
    }

    public long[] getItems() {
        return value.getItems();
    }

    public int getLen() {
        return value.getLen();
    }

    /**
     * Delegates to addItemWithoutOrder, so the id is added without keeping the items sorted.
     */
    public boolean addItem(long statusId) {
        return value.addItemWithoutOrder(statusId);
    }

    public boolean deleteItem(long statusId) {
        return value.deleteItem(statusId);
    }

    public boolean contains(long id) {
        return this.value.contains(id);
    }

    public boolean contains(long id, boolean checkReal) {
        return this.value.contains(id, checkReal);
    }

    public long[] getActualItems() {
        return this.value.getActualItems();
    }

}
