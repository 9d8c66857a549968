/*
 * Mutable holder for an exposure record: a type code, an arbitrarily large integer value and an
 * exempt flag, which toJson turns into JSON text.
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.math.BigInteger;

/**
 * 曝光信息
 */
public class Exposure {
    /** 曝光类型 */
    private int type;
    private BigInteger expo;

    /** 是否免除 */
    private boolean exempt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigInteger getExpo() {
        return expo;
    }

    /**
     * Sets the value that getExpo returns.
     */
    public void setExposure(BigInteger expo) {
        this.expo = expo;
    }

    public boolean isExempt() {
        return exempt;
    }

    public void setExempt(boolean exempt) {
        this.exempt = exempt;
    }

    /**
     * Leaves type at 0, expo null and exempt false until the setters are called.
     */
    public Exposure() {
    }

    public Exposure(int type, BigInteger expo) {
        this.type = type;
        this.expo = expo;
    }

    public Exposure(int type, BigInteger expo, boolean exempt) {
        this.type = type;
        this.expo = expo;
        this.exempt = exempt;
    }

    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        json.append("type", type);
        // Written as a decimal string rather than a number, so values beyond long or double range
        // keep every digit; a null expo stays null.
        json.append("expo", expo != null ? expo.toString() : null);
        json.append("exempt", exempt);
        return json.flip().toString();
    }

}
