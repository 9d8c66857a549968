/*
 * Holds a switcher's name and description as a value object: equality, hashing and printing all
 * use both fields.
 */
package com.weibo.api.harmonia.switcher;

import java.util.Objects;

/**
 * 开关的描述信息：开关名及其说明，由{@link SwitcherAccessor#listSwitchers()}列出
 * 
 */
public class SwitcherDescription {

    private String name;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SwitcherDescription)) return false;
        SwitcherDescription that = (SwitcherDescription) o;
        // Objects.equals lets either field be null; two descriptions with null names are equal if
        // their descriptions match.
        return Objects.equals(name, that.name) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description);
    }

    @Override
    public String toString() {
        // Name "feed" with description "x" prints "feed (x)". An empty or null description prints
        // just "feed", and a null name prints "null".
        return name + (description == null || description.isEmpty() ? "" : " (" + description + ")");
    }

}
