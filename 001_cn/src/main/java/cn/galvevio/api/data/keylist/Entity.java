package cn.galvevio.api.data.keylist;

import java.io.Serializable;

/**
 * One element of a key list as the storage service returns it: the element id and its value.
 */
public class Entity implements Serializable {

    private static final long serialVersionUID = -5630725427744021186L;

    private byte[] id;
    private byte[] value;

    /**
     * The arrays are kept as given, not copied; a change made by the caller shows here.
     */
    public Entity(byte[] id, byte[] value) {
        this.id = id;
        this.value = value;
    }

    public byte[] getId() {
        return id;
    }

    public byte[] getValue() {
        return value;
    }
}
