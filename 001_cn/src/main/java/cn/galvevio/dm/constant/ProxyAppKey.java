/*
 * Maps the two proxy client kinds to app key strings through getType(). The wireless value equals
 * DMApiConstants.MOBILE_SOURCE and the pc value equals DMConstants.WEBV4_APPKEY.
 */
package cn.galvevio.dm.constant;

/**
 * appKey代理类型
 */
public enum ProxyAppKey {

    /**
     * 无线
     */
    WIRELESS("3439264077"),

    /**
     * pc
     */
    PC("3818214747");

    private String type;

    ProxyAppKey(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
