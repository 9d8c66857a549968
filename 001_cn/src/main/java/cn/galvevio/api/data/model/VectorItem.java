/*
 * Wraps a VectorItemValue of long ids in a memcached CasValue and hands add, delete, contains and
 * read calls to that value. The dirty flag is only stored and returned here.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.cache.VectorItemValue;
import cn.norvanor.memcached.CasValue;

import java.io.Serializable;

public class VectorItem extends CasValue<VectorItemValue> implements Serializable {
    private static final long serialVersionUID = 1473373634887102541L;

    private boolean dirty;

    public VectorItem() {
        this.value = new VectorItemValue();
    }

    /**
     * Chains to the no-argument constructor, so the empty value exists before dirty is set.
     */
    public VectorItem(boolean dirty) {
        this();
        this.dirty = dirty;
    }

    public VectorItem(long[] idsArr, int size) {
        this.value = new VectorItemValue(idsArr, size);
    }

    /**
     * Takes the value and the CAS token from a fetched entry and marks the token as present. The
     * value must be a VectorItemValue, or the cast throws ClassCastException.
     */
    public VectorItem(CasValue<Object> casValue) {
        this.value = (VectorItemValue) casValue.getValue();
        this.casUnique = casValue.getCasUnique();
        this.hasCasUnique = true;
    }

    public boolean addItem(long id) {
        return this.value.addItemWithoutOrder(id);
    }

    public boolean deleteItem(long id) {
        return this.value.deleteItem(id);
    }

    public boolean contains(long id) {
        return this.value.contains(id);
    }

    public long[] getItems() {
        return this.value.getItems();
    }

    public int getLen() {
        return this.value.getLen();
    }

    public long[] getActualItems() {
        return this.value.getActualItems();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
