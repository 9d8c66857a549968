/*
 * Base class holding an array of disabled field names, stored and returned as the same array
 * reference.
 */
package com.weibo.api.entity.response.model;

public class AbstractModel {

    protected String[] disabledFields;

    public String[] getDisabledFields() {
        return disabledFields;
    }

    public void setDisabledFields(String[] disabledFields) {
        this.disabledFields = disabledFields;
    }
}
