/*
 * Content types with string codes "0" to "3" from getValue(), using the same codes and names as
 * DmBoxType.
 */
package cn.galvevio.dm.constant;

public enum DmContentType {
    /**
     * 私信
     */
    DM("0"),
    /**
     * 公共消息
     */
    PUB("1"),
    NONE("2"),
    /**
     * 私信观点均可见
     */
    BOTH("3");

    private String value;

    DmContentType(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
