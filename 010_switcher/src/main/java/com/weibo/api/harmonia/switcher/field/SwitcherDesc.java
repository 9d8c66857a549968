/*
 * Carries what is known about one declared switcher, including the reflective Field it sits in.
 */
package com.weibo.api.harmonia.switcher.field;

import java.lang.reflect.Field;

/**
 * {@link com.weibo.api.harmonia.switcher.annotation.SwitcherDeclare} 注解字段的描述：开关ID、英文名、注释及所在的静态字段
 * 
 */
public class SwitcherDesc {

    private String id;

    private String name;

    private String comment;

    /**
     * A reflective handle; reading or writing the switcher's value goes through this Field.
     */
    private Field field;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    @Override
    public String toString() {
        // Null members print as "null".
        return "SwitcherDesc{id=" + id + ", name=" + name + ", comment=" + comment + ", field=" + field + "}";
    }

}
