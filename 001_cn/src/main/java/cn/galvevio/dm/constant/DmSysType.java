/*
 * System states with int codes read through value(): 1 for frozen (disabled) and 0 for unknown.
 */
package cn.galvevio.dm.constant;

public enum DmSysType {

    /**
     * 禁用
     */
    FROZEN(1),
    /**
     * 未知
     */
    UNKNOW(0);

    private int value;

    DmSysType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

}
