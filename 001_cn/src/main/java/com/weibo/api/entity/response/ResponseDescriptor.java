/*
 * Holds one documented response: status code, alias label, model object, data type and
 * description, all mutable through setters. When the model's class is exactly ErrorResponse, the
 * constructor copies the status code and description into that model.
 */
package com.weibo.api.entity.response;

import com.weibo.api.entity.response.error.ErrorResponse;
import com.weibo.api.enumerations.DataTypes;

public class ResponseDescriptor<T> {

    private int statusCode;
    private String aliasLabel;
    private T model;
    private DataTypes type;
    private String desc;

    public ResponseDescriptor(int statusCode, String aliasLabel, T model, DataTypes type, String desc) {
        this.statusCode = statusCode;
        this.aliasLabel = aliasLabel;
        this.model = model;
        this.type = type;
        this.desc = desc;
        // An exact class match means subclasses of ErrorResponse are left untouched, and a null
        // model throws NullPointerException here. Later calls to setStatusCode or setDesc on this
        // descriptor are not copied into the model.
        if (model.getClass().equals(ErrorResponse.class)) {
            ((ErrorResponse) model).setHttpStatus(statusCode);
            ((ErrorResponse) model).setDesc(desc);
        }
    }

    public String getAliasLabel() {
        return aliasLabel;
    }

    public void setAliasLabel(String aliasLabel) {
        this.aliasLabel = aliasLabel;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public DataTypes getType() {
        return type;
    }

    public void setType(DataTypes type) {
        this.type = type;
    }
}
