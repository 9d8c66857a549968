/*
 * A tail variant of the double longitude vector value. It differs only in the vector size it sets.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.Constants;

import java.io.Serializable;

public class TailDoubleLongitudeVectorItemValue extends DoubleLongitudeVectorItemValue implements Serializable {

    private static final long serialVersionUID = -7097679137603359724L;

    public TailDoubleLongitudeVectorItemValue() {
        super();
    }

    public TailDoubleLongitudeVectorItemValue(long[][] idsArr, int size) {
        super(idsArr, size);
    }

    @Override
    protected void initVectorSize() {
        // Sets the size limit to Constants.MAX_TAIL_VECTOR_SIZE instead of the parent's value.
        this.vectorSize = Constants.MAX_TAIL_VECTOR_SIZE;
    }
}
