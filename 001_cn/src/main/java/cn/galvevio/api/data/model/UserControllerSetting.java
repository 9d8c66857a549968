/*
 * Packs small per-user settings into bit fields of one long. Each constant names a field by its
 * bit offset and width; getControllerSetting reads the field and setControllerSetting writes it.
 * Only ABILITY_TAGS is declared, at bit 0 with width 1.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;

public enum UserControllerSetting {

    ABILITY_TAGS(0,1);


    private UserControllerSetting (int offset, int length){
        this.offset = offset;
        this.length = length;
    }

    private int offset;
    private int length;

    /**
     * Shifts the field down to bit 0 and masks it to its width. For ABILITY_TAGS and value 7
     * (binary 111) the result is 1.
     */
    public int getControllerSetting(long value){
        int offset = this.offset();
        int len = this.length();
        return ( (int) ( ( ( value >> offset ) & ( ( 1 << len ) - 1 ) ) ) );
    }

    /**
     * Returns controllerValue with only this field replaced. A val outside 0 to 2^len-1 is logged,
     * and the input is returned unchanged. Example: ABILITY_TAGS with controllerValue 6 and val 1
     * gives mask ~1 and result 7.
     */
    public long setControllerSetting(long controllerValue, int val){
        int offset = this.offset();
        int len = this.length();
        long maxVal = ( ( 1l << len ) - 1l );
        if(val > maxVal || val < 0){
            ApiLogger.warn(String.format("[UserControllerSetting.setControllerSetting] the value to be set is over the length: prop=%s, val=%d, len=%d",
                    this.name(), val, len));
        }else{
            long mask = ~(maxVal << offset);
            long v = ((long) val) << offset;
            controllerValue = ((controllerValue & mask) | v);
        }
        return controllerValue;
    }


    /**
     * 获取根据参数名获取对应的enum
     * */
    public static UserControllerSetting getEnum(String prop) {
        if (prop == null) {
            return null;
        }
        // Compares against the lowercased constant name, so prop must already be lowercase, such
        // as "ability_tags". Any other string returns null.
        for(UserControllerSetting val : UserControllerSetting.values()){
            if(val.name().toLowerCase().equals(prop)){
                return val;
            }
        }
        return null;
    }

    public int offset() {
        return offset;
    }

    public int length() {
        return length;
    }
}
