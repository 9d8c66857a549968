/*
 * Two switcher states, each carrying a numeric code: OPEN is 1 and CLOSED is 0.
 */
package com.weibo.api.harmonia.switcher;

/**
 * 开关的状态
 * 
 */
public enum SwitcherState {

    /*
     * 开关开启
     */
    OPEN(1),

    // / 开关关闭
    CLOSED(0);

    private final int code;

    private SwitcherState(int value) {
        this.code = value;
    }

    public int code() {
        return this.code;
    }

}
