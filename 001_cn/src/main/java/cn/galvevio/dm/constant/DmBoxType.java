/*
 * Message-box types, each with a string code from "0" to "3" read through value(). BOTH marks
 * boxes where direct messages and viewpoints are both visible.
 */
package cn.galvevio.dm.constant;

/**
 * @description:消息箱类型
 */
public enum DmBoxType {
    /**
     *私信
     */
    DM("0"),
    /**
     * 观点
     */
    PUB("1"),
    NONE("2"),
    /**
     * 私信观点均可见
     */
    BOTH("3");

    private String value;

    DmBoxType(String value){
        this.value = value;
    }

    public String value() {
        return value;
    }
}
