/*
 * Enumerates the three switch value types, each with a numeric code (0, 1, 2) for storage or
 * transport and a default value that SwitchValueUtil.serializeDefaultValue encodes.
 */
package com.weibo.api.abtest.model;

public enum SwitchType {

    /**
     * 开关的可能类型: 布尔值(boolean)，整型值(int32)，字符串(string)
     */
    BOOLEAN(0, false), INTEGER(1, 0), STRING(2, "");

    private int typeValue;

    private Object defaultValue;

    private SwitchType(int typeValue, Object defaultValue) {
        this.typeValue = typeValue;
        this.defaultValue = defaultValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public static SwitchType parse(int typeValue) {
        if (typeValue == 0) {
            return BOOLEAN;
        } else if (typeValue == 1) {
            return INTEGER;
        } else if (typeValue == 2) {
            return STRING;
        }

        // Any other code, such as 3, yields null.
        return null;
    }

    /**
     * Null-safe: a null type matches no code.
     */
    public static boolean equals(SwitchType switchType, int switchTypeValue) {
        if (switchType == null) {
            return false;
        }

        return switchType.getTypeValue() == switchTypeValue;
    }
}
