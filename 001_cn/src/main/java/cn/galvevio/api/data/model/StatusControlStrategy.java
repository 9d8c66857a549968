/*
 * Holds one control strategy: a base value, a per-user-type map of ControlFactor entries (expo
 * plus upper and lower offsets), an active bit flag and capture settings for ordinary, business
 * and content users. Nested enums turn verified-type numbers into a ControlUserType under either
 * the old or the new strategy. They also give control types their numeric values and white-list
 * types their key strings. toJson writes the base, the active flag and every factor keyed by
 * user-type name, while toString writes only the six capture fields, so the two outputs share no
 * keys.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

import java.util.Map;

public class StatusControlStrategy implements Jsonable {

    private int base;
    /**
     * May be null; toJson then writes no factor entries. There is at most one factor per user
     * type, because the map is keyed by ControlUserType.
     */
    private Map<ControlUserType, ControlFactor> controlFactors;
    /**
     * Stored as a plain long and written under "active" by toJson; nothing in this class reads its
     * bits.
     */
    private long activeFlag;

    //capture strategy
    private int ordinaryCaptureStartIndex;
    /**
     * toString writes this under "ratio" and the start index under "start_index".
     */
    private int ordinaryCaptureRatio;

    private int businessCaptureSplitSize;
    /**
     * toString writes this under "business_retain_num", and the content count under
     * "content_retain_num".
     */
    private int businessCaptureNum;

    private int contentCaptureSplitSize;
    private int contentCaptureNum;

    /**
     * One factor per user type; toJson calls name() on the user type, so controlUserType must be
     * non-null before serializing.
     */
    public static class ControlFactor implements Jsonable {

        private ControlUserType controlUserType;

        private int expo;

        private int upperOffset;

        private int lowerOffset;

        public ControlFactor(ControlUserType controlUserType, int expo, int upperOffset, int lowerOffset) {
            this.controlUserType = controlUserType;
            this.expo = expo;
            this.upperOffset = upperOffset;
            this.lowerOffset = lowerOffset;
        }

        public ControlUserType getControlUserType() {
            return controlUserType;
        }

        public void setControlUserType(ControlUserType controlUserType) {
            this.controlUserType = controlUserType;
        }

        public int getExpo() {
            return expo;
        }

        public void setExpo(int expo) {
            this.expo = expo;
        }

        public int getUpperOffset() {
            return upperOffset;
        }

        public void setUpperOffset(int upperOffset) {
            this.upperOffset = upperOffset;
        }

        public int getLowerOffset() {
            return lowerOffset;
        }

        public void setLowerOffset(int lowerOffset) {
            this.lowerOffset = lowerOffset;
        }

        @Override
        public String toJson() {
            // The keys are snake_case ("user_type", "upper_offset", "lower_offset") while the
            // fields are camelCase, so any reader of this JSON must use these key names.
            JsonBuilder json = new JsonBuilder();

            json.append("user_type", controlUserType.name());
            json.append("expo", expo);
            json.append("upper_offset", upperOffset);
            json.append("lower_offset", lowerOffset);

            return json.flip().toString();
        }

        @Override
        public String toString() {
            // Logging or string concatenation of a factor therefore prints its JSON form.
            return toJson();
        }
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public Map<ControlUserType, ControlFactor> getControlFactors() {
        return controlFactors;
    }

    public void setControlFactors(Map<ControlUserType, ControlFactor> controlFactors) {
        this.controlFactors = controlFactors;
    }

    public long getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(long activeFlag) {
		this.activeFlag = activeFlag;
	}

	/**
	 * Codes 0..3 are what the old strategy returns, and 4..9 are what the new strategy returns.
	 * PROFILE (-1) is never produced by getTypeByVerifiedType, so it can only come from
	 * getType(-1) or direct use.
	 */
	public enum ControlUserType {
        ORDINARY(0), /* ordinary user, not verified */
        ORANGE(1), /* orange V */
        BLUE(2), /* blue V */
        CONTENT(3), /* content user */
        
        ORANGE_C1(4), /* 橙v C1 */
        ORANGE_ORTHER(5), /* 橙v others */
        
        ORDINARY_C1_CONTENT(6), /* 普通用户 C1 + 内容用户 */
        ORDINARY_ORTHER(7), /* 普通用户 others */
        
        BLUE_ORTHER(8), /* 蓝v个人 */
        BLUE_COMPANY(9), /* 蓝v企业用户  */
        
        PROFILE(-1); /* profile user */;

        private int type;

        ControlUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear scan over values(); returns null for codes no constant carries, such as 10 or -2.
         */
        public static ControlUserType getType(int type) {

            ControlUserType[] types = values();

            for (ControlUserType existType : types) {
                if (existType.getType() == type) {

                    return existType;
                }
            }

            return null;
        }

        /**
         * trans verifiedType to userType
         */
        public static ControlUserType getTypeByVerifiedType(Integer userVerifiedType) {
            // Same as calling the two-argument form with isNewStrategy false, so only the old
            // types ORDINARY, ORANGE, BLUE and CONTENT can come back.
            return getTypeByVerifiedType(userVerifiedType, false);
        }

        /**
         * The checks run in order and the first match wins. null goes to ordinary, 0 to orange,
         * and 1..7 to blue, with 2 split out as BLUE_COMPANY under the new strategy. -1 and -2 go
         * to content and -4 to orange. -3 is ORDINARY under the old strategy but
         * ORDINARY_C1_CONTENT under the new one. Any other value, for example 8 or -5, falls
         * through to ordinary.
         */
        public static ControlUserType getTypeByVerifiedType(Integer userVerifiedType, boolean isNewStrategy) {

            if (userVerifiedType == null) {
                return isNewStrategy ? ORDINARY_ORTHER : ORDINARY;
            }

            // The null check above must come first, because this and each later comparison unboxes
            // the Integer.
            if (userVerifiedType == 0) {
                return isNewStrategy ? ORANGE_ORTHER : ORANGE;
            }

            if (userVerifiedType >= 1 && userVerifiedType <= 7) {
                // verified type 2 is an enterprise (blue company) user
                return isNewStrategy ? (userVerifiedType == 2 ? BLUE_COMPANY : BLUE_ORTHER) : BLUE;
            }

            if (userVerifiedType == -1 || userVerifiedType == -2) {
                return isNewStrategy ? ORDINARY_C1_CONTENT : CONTENT;
            }

            if (userVerifiedType == -3) {
                return isNewStrategy ? ORDINARY_C1_CONTENT : ORDINARY;
            }

            if (userVerifiedType == -4) {
                return isNewStrategy ? ORANGE_C1 : ORANGE;
            }

            return isNewStrategy ? ORDINARY_ORTHER : ORDINARY;
        }

        /**
         * The int is boxed and is never null here, so the null branch is never reached from this
         * method. Example: match(BLUE_COMPANY, 2, true) is true, but match(BLUE_COMPANY, 2, false)
         * is false because the old strategy returns BLUE.
         */
        public static boolean match(ControlUserType controlUserType, int userVerifiedType, boolean isNewStrategy) {
            return controlUserType == getTypeByVerifiedType(userVerifiedType, isNewStrategy);
        }

    }

    /**
     * The numeric values are not contiguous: 0, then 101..103. Code that stores or compares types
     * must use getValue, not ordinal().
     */
    public enum ControlType {
        explosureScale(0),
        similarStatus(101),
        ordinaryUser(102),
        strctOptmz(103);

        private int value;

        ControlType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Every constant is listed, so this returns true for any non-null ControlType and false
         * only for null.
         */
        public static boolean isValid(ControlType controlType) {
            return controlType == explosureScale
                    || controlType == similarStatus
                    || controlType == ordinaryUser
                    || controlType == strctOptmz;
        }
    }

    public enum ControlWhiteListType {
        BLUE_VERIFIED_WHITE_LIST("blue_verified"),
        ORANGE_VERIFIED_WHITE_LIST("orange_verified"),
        CONTENT_USER_WHITE_LIST("content_verified_verified"),

        INTERNAL_APPID_WHITE_LIST("internal_appid");

        private String type;

        ControlWhiteListType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getKey() {
            // For example, BLUE_VERIFIED_WHITE_LIST gives "blue_verified.wl".
            return type + ".wl";
        }
    }

    public int getOrdinaryCaptureStartIndex() {
        return ordinaryCaptureStartIndex;
    }

    public void setOrdinaryCaptureStartIndex(int ordinaryCaptureStartIndex) {
        this.ordinaryCaptureStartIndex = ordinaryCaptureStartIndex;
    }

    public int getOrdinaryCaptureRatio() {
        return ordinaryCaptureRatio;
    }

    public void setOrdinaryCaptureRatio(int ordinaryCaptureRatio) {
        this.ordinaryCaptureRatio = ordinaryCaptureRatio;
    }

    public int getBusinessCaptureSplitSize() {
        return businessCaptureSplitSize;
    }

    public void setBusinessCaptureSplitSize(int businessCaptureSplitSize) {
        this.businessCaptureSplitSize = businessCaptureSplitSize;
    }

    public int getBusinessCaptureNum() {
        return businessCaptureNum;
    }

    public void setBusinessCaptureNum(int businessCaptureNum) {
        this.businessCaptureNum = businessCaptureNum;
    }

    public int getContentCaptureSplitSize() {
        return contentCaptureSplitSize;
    }

    public void setContentCaptureSplitSize(int contentCaptureSplitSize) {
        this.contentCaptureSplitSize = contentCaptureSplitSize;
    }

    public int getContentCaptureNum() {
        return contentCaptureNum;
    }

    public void setContentCaptureNum(int contentCaptureNum) {
        this.contentCaptureNum = contentCaptureNum;
    }

    @Override
    public String toString() {
        // Writes only the capture settings; base, activeFlag and controlFactors appear only in
        // toJson.
        JsonBuilder json = new JsonBuilder();
        json.append("start_index", this.getOrdinaryCaptureStartIndex());
        json.append("ratio", this.getOrdinaryCaptureRatio());

        json.append("business_split_size", this.getBusinessCaptureSplitSize());
        json.append("business_retain_num", this.getBusinessCaptureNum());

        json.append("content_split_size", this.getContentCaptureSplitSize());
        json.append("content_retain_num", this.getContentCaptureNum());

        json.flip();
        return json.toString();
    }

    @Override
    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        json.append("base", base);
        json.append("active", activeFlag);
        if (controlFactors != null) {
            for (Map.Entry<ControlUserType, ControlFactor> entry : controlFactors.entrySet()) {
                // Passes the factor's already-built JSON text under the user type's enum name,
                // such as "BLUE". This means a factor must have a non-null value in the map.
                json.appendJsonValue(entry.getKey().name(), entry.getValue().toJson());
            }
        }
        return json.flip().toString();
    }
}
