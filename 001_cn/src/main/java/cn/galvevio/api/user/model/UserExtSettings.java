/*
 * Holds one user's extended preference switches as a single object and converts them to and from a
 * JSON string whose keys are the numeric indexes of UserExtSettingsFactor. Each enum constant ties
 * one field to its index, a default string, and a getter and setter for that field. The bulk
 * operations (the default factory, the string constructor, toJson, getModified and setNewValue)
 * each loop over the constants and delegate to them. setValue parses text leniently, replacing
 * null or non-numeric input with the constant's default, and value() falls back to that default
 * when the field is null. Two switches are kept inverted in their fields, so their JSON form and
 * field form differ.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Mutable bean of one user's extended switches. It is filled and read either through the per-field
 * accessors below or in bulk through UserExtSettingsFactor, whose constants reach the private
 * fields directly. Only verionSel is a String. All other switches are Integer, so null means not
 * set, and value() reports a null field as the factor default.
 */
public class UserExtSettings implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -5731216956171585206L;
    /**
     * Raw JSON text given to the string constructor, kept as received. It stays null for instances
     * from getUserExtSettings, and neither setNewValue nor the setters refresh it, so after
     * changes it can differ from toJson().
     */
    private String originalString;
    private Integer photoNick;
    private Integer photoTicon;
    private Integer photoTurl;
    private Integer photoPicPosition;
    /**
     * The only String-valued switch; its factor constant parses and defaults it differently from
     * the Integer fields.
     */
    private String verionSel;
    private Integer recomToNear;
    private Integer recomToEmail;
    private Integer recomToIndirect;
    private Integer recomToInCommon;
    private Integer timeZone;
    private Integer qqChecked;
    private Integer whoCanAtMe;
    /**
     * Held in inverted form, as are the noticeCommonComment field below and their factor
     * constants; the field is the opposite of the external setting.
     */
    private Integer noticeAttitude;
    private Integer noticeCommonComment;
    private Integer blood_type_visible;
    private Integer single_visible;
    private Integer sexual_orientation_visible;
    private Integer beginner;
    private Integer fun_weibo;
    private Integer favorite_tip;
    private Integer pop;
    private Integer sys_notice;
    private Integer app_notice;
    private Integer email_search;
    private Integer subscribe_msg_email;
    private Integer subscribe_hots_email;
    private Integer sina_news;
    private Integer sinat;
    private Integer friendCircleRemindSwitch;
    private Integer friendGroupRemindSwitch;
    private Integer addressListSwitch;
    /**
     * Read and written by the factor constant momentsToMe, whose name differs from this field's,
     * so getByName must be given momentsToMe to reach it.
     */
    private Integer momentsToMeSwith;
    private Integer hotStatusesShowSwitch;
    private Integer commonCmtSwitch;
    private Integer commonAttitudeSwitch;
    private Integer pageGroupToMe;
    private Integer pageGroupMember;
    private Integer picCmtIn;
    private Integer picCmtOut;
    private Integer picRepostIn;
    private Integer picRepostOut;
    //精品评论开关
    private Integer highQualityCmt;

    /**
     * Leaves every field null, and getUserExtSettings fills it with defaults afterwards. On an
     * instance left in this state, getModified returns an empty map and toJson writes each
     * factor's default string.
     */
    UserExtSettings() {
    }

    /**
     * Builds an instance holding every factor's default by feeding each default string through
     * that factor's setValue, the same path parsed JSON takes. Because the defaults pass through
     * setValue, the inverted switches end up stored inverted: noticeAttitude's default 0 is stored
     * as 1, and value() later reports 0 again.
     */
    public static UserExtSettings getUserExtSettings() {
        UserExtSettings ues = new UserExtSettings();
        for (UserExtSettingsFactor usf : UserExtSettingsFactor.values()) {
            usf.setValue(ues, usf.defaultStrDBValue);
        }
        return ues;
    }

    /**
     * Parses a JSON string keyed by factor index and sets every factor from it. Keys that match no
     * factor index are ignored, and factors whose value is null or not a number fall back to their
     * defaults inside setValue. For example, {"10":"abc"} leaves timeZone at its default 268. Any
     * exception thrown while parsing propagates to the caller.
     */
    public UserExtSettings(final String settings) throws Exception {
        originalString = settings;
        JsonWrapper jw = new JsonWrapper(settings);
        for (UserExtSettingsFactor usf : UserExtSettingsFactor.values()) {
            // The lookup key is the factor's index as text, for example "13" for noticeAttitude,
            // not the factor's name.
            String value = jw.get(usf.key());
            usf.setValue(this, value);
        }
    }

    /**
     * Writes one entry per factor, keyed by index, using value(). Null fields are written as their
     * default string, and the two inverted switches are written in their external form. Round
     * trip: JSON "13":"1" is stored by setValue as 0, getValue turns it back into 1, and toJson
     * writes "13":"1" again.
     */
    public String toJson() {
        JsonBuilder jb = new JsonBuilder(64);
        for (UserExtSettingsFactor usf : UserExtSettingsFactor.values()) {
            String value = usf.value(this);
            jb.append(usf.key(), value);
        }
        return jb.flip().toString();
    }

    /**
     * Collects every factor whose raw field is non-null, mapped to its value() string. The map
     * therefore uses the same external form that setValue accepts and can be handed straight to
     * setNewValue. After either public factory all 42 factors appear, because setValue never
     * stores null. Only fields nulled through the Integer setters, or left null by the package
     * constructor, are skipped.
     */
    public HashMap<UserExtSettingsFactor, String> getModified() {
        final HashMap<UserExtSettingsFactor, String> modified = new HashMap<UserExtSettingsFactor, String>();
        for (UserExtSettingsFactor uesf : UserExtSettingsFactor.values()) {
            // Tests the raw field through getValue rather than value(), because value()
            // substitutes the default and so is never null for a non-null settings object.
            if (uesf.getValue(this) != null) {
                modified.put(uesf, uesf.value(this));
            }
        }
        return modified;
    }

    /**
     * Applies each entry through its factor's setValue, so values are parsed and defaulted as in
     * the string constructor, and the two inverted switches are inverted on the way in. A null
     * string value resets that factor to its default. Factors not in the map keep their current
     * values, and the same instance is returned for chaining.
     */
    public UserExtSettings setNewValue(final Map<UserExtSettingsFactor, String> modified) {
        // A null map changes nothing.
        if (modified == null) {
            return this;
        }
        // Entries are applied in the map's iteration order; each factor writes only its own field,
        // so that order does not affect the result.
        for (UserExtSettingsFactor uesf : modified.keySet()) {
            uesf.setValue(this, modified.get(uesf));
        }
        return (this);
    }

    /**
     * Registry of the persisted switches. Each constant binds one field to the index used as its
     * JSON key and to a default string, and implements getValue and setValue for that field.
     * Indexes run from 1 to 42 with no gaps. The constant order is the order of every loop over
     * values(), including the order in which toJson appends entries.
     */
    public enum UserExtSettingsFactor {
        /**
         * Pattern shared by the plain constants: getValue returns the field as is, and setValue
         * parses with NumberUtils.toInt. Its second argument, here 1 and matching the declared
         * default, is used when the text is null or not an integer, so "x" or "1.5" stores 1.
         */
        photoNick(1, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.photoNick);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.photoNick = NumberUtils.toInt(value, 1);
            }
        },
        photoTicon(2, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.photoTicon);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.photoTicon = NumberUtils.toInt(value, 1);
            }
        },
        photoTurl(3, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.photoTurl);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.photoTurl = NumberUtils.toInt(value, 1);
            }
        },
        photoPicPosition(4, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.photoPicPosition);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.photoPicPosition = NumberUtils.toInt(value, 1);
            }
        },
        //idx == 5
        verionSel(5, "3.6") {
            // verionSel is the only text-valued factor and keeps the string it is given without
            // parsing it.
            protected Object getValue(final UserExtSettings extSettings) {
                return extSettings.verionSel;
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                // Both a real null and the four-letter text null fall back to the default 3.6. Any
                // other string, including an empty one, is stored unchanged.
                extSettings.verionSel = (value != null && !"null".equals(value)) ? value : "3.6";
            }
        },
        recomToNear(6, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.recomToNear);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.recomToNear = NumberUtils.toInt(value, 0);
            }
        },
        recomToEmail(7, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.recomToEmail);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.recomToEmail = NumberUtils.toInt(value, 0);
            }
        },
        recomToIndirect(8, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.recomToIndirect);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.recomToIndirect = NumberUtils.toInt(value, 0);
            }
        },
        recomToInCommon(9, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.recomToInCommon);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.recomToInCommon = NumberUtils.toInt(value, 0);
            }
        },
        /**
         * Default 268 applies to both missing and non-numeric text. No range check is made, so any
         * int is stored.
         */
        timeZone(10, 268) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.timeZone);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.timeZone = NumberUtils.toInt(value, 268);
            }
        },
        qqChecked(11, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.qqChecked);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.qqChecked = NumberUtils.toInt(value, 0);
            }
        },
        whoCanAtMe(12, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.whoCanAtMe);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.whoCanAtMe = NumberUtils.toInt(value, 0);
            }
        },
        /**
         * One of two switches kept inverted: the field holds the opposite of the external setting,
         * and getValue flips it back so value(), toJson and getModified all see the external form.
         */
        noticeAttitude(13, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                // A null field stays null here, so value() reports the default 0 rather than a
                // flipped value.
                if (extSettings.noticeAttitude == null) {
                    return null;
                }
                //存库值取反后返回
                if (1 == extSettings.noticeAttitude) {
                    // Only a stored 1 maps to 0; every other stored number, including values other
                    // than 0 and 1, maps to 1.
                    return 0;
                }
                return 1;
            }

            // Text is parsed with default 0 and then flipped by convertSetting. So "0" or
            // unparseable text stores 1, and "1" stores 0. "7" also stores 0, because
            // convertSetting maps every nonzero input to 0.
            public void setValue(final UserExtSettings extSettings, final String value) {
                //设置值取反后存库
                extSettings.noticeAttitude = convertSetting(NumberUtils.toInt(value, 0));
            }
        },
        /**
         * Same inverted storage as noticeAttitude, with the same default 0 and the same mapping in
         * both directions.
         */
        noticeCommonComment(14, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                if (extSettings.noticeCommonComment == null) {
                    return null;
                }
                //存库值取反后返回
                if (1 == extSettings.noticeCommonComment) {
                    return 0;
                }
                return 1;
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                //设置值取反后存库
                extSettings.noticeCommonComment = convertSetting(NumberUtils.toInt(value, 0));
            }
        },
        blood_type_visible(15, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.blood_type_visible);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.blood_type_visible = NumberUtils.toInt(value, 1);
            }
        },
        single_visible(16, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.single_visible);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.single_visible = NumberUtils.toInt(value, 1);
            }
        },
        sexual_orientation_visible(17, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.sexual_orientation_visible);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.sexual_orientation_visible = NumberUtils.toInt(value, 1);
            }
        },
        beginner(18, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.beginner);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.beginner = NumberUtils.toInt(value, 0);
            }
        },
        fun_weibo(19, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.fun_weibo);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.fun_weibo = NumberUtils.toInt(value, 0);
            }
        },
        //idx == 20
        favorite_tip(20, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.favorite_tip);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.favorite_tip = NumberUtils.toInt(value, 1);
            }
        },
        pop(21, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.pop);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.pop = NumberUtils.toInt(value, 1);
            }
        },
        sys_notice(22, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.sys_notice);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.sys_notice = NumberUtils.toInt(value, 1);
            }
        },
        app_notice(23, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.app_notice);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.app_notice = NumberUtils.toInt(value, 1);
            }
        },
        email_search(24, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.email_search);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.email_search = NumberUtils.toInt(value, 1);
            }
        },
        subscribe_msg_email(25, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.subscribe_msg_email);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.subscribe_msg_email = NumberUtils.toInt(value, 1);
            }
        },
        subscribe_hots_email(26, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.subscribe_hots_email);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.subscribe_hots_email = NumberUtils.toInt(value, 1);
            }
        },
        sina_news(27, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.sina_news);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.sina_news = NumberUtils.toInt(value, 0);
            }
        },
        sinat(28, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.sinat);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.sinat = NumberUtils.toInt(value, 0);
            }
        },
        friendCircleRemindSwitch(29, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.friendCircleRemindSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.friendCircleRemindSwitch = NumberUtils.toInt(value, 1);
            }
        },
        friendGroupRemindSwitch(30, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.friendGroupRemindSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.friendGroupRemindSwitch = NumberUtils.toInt(value, 1);
            }
        },
        addressListSwitch(31, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.addressListSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.addressListSwitch = NumberUtils.toInt(value, 1);
            }
        },
        /**
         * The constant name momentsToMe differs from the field momentsToMeSwith that it reads and
         * writes; getByName matches the constant name only.
         */
        momentsToMe(32, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.momentsToMeSwith);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.momentsToMeSwith = NumberUtils.toInt(value, 1);
            }
        },
        hotStatusesShowSwitch(33, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.hotStatusesShowSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.hotStatusesShowSwitch = NumberUtils.toInt(value, 1);
            }
        },
        commonCmtSwitch(34, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.commonCmtSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.commonCmtSwitch = NumberUtils.toInt(value, 1);
            }
        },
        commonAttitudeSwitch(35, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.commonAttitudeSwitch);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.commonAttitudeSwitch = NumberUtils.toInt(value, 1);
            }
        },
        pageGroupToMe(36, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.pageGroupToMe);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.pageGroupToMe = NumberUtils.toInt(value, 1);
            }
        },
        pageGroupMember(37, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.pageGroupMember);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.pageGroupMember = NumberUtils.toInt(value, 1);
            }
        },
        /**
         * The only factor with a negative default; -1 is both the declared default and the parse
         * fallback.
         */
        picCmtIn(38, -1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.picCmtIn);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.picCmtIn = NumberUtils.toInt(value, -1);
            }
        },
        picCmtOut(39, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.picCmtOut);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.picCmtOut = NumberUtils.toInt(value, 1);
            }
        },
        picRepostIn(40, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.picRepostIn);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.picRepostIn = NumberUtils.toInt(value, 1);
            }
        },
        picRepostOut(41, 1) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.picRepostOut);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.picRepostOut = NumberUtils.toInt(value, 1);
            }
        },
        //精品评论开关
        highQualityCmt(42, 0) {
            protected Object getValue(final UserExtSettings extSettings) {
                return (extSettings.highQualityCmt);
            }

            public void setValue(final UserExtSettings extSettings, final String value) {
                extSettings.highQualityCmt = NumberUtils.toInt(value, 0);
            }
        };

        /**
         * Lookup by upper-cased constant name, filled once in the static block below and only read
         * afterwards.
         */
        private static Map<String, UserExtSettingsFactor> nameMap = new HashMap<String, UserExtSettingsFactor>();
        /**
         * Lookup by index. It relies on indexes being unique, since a repeated index would
         * silently replace the earlier constant.
         */
        private static Map<Integer, UserExtSettingsFactor> enumMap = new HashMap<Integer, UserExtSettingsFactor>();
        /**
         * Index of the factor, used as its JSON key through key() and as the enumMap key.
         */
        private int idx;
        /**
         * Default in text form; value() writes it for null fields, and getUserExtSettings feeds it
         * to setValue.
         */
        private String defaultStrDBValue;

        static {
            // Runs after all constants are constructed and after the two maps above are created,
            // since static fields initialize in textual order. Enum constructors may not use these
            // non-constant static fields, so the maps are filled here instead.
            for (UserExtSettingsFactor uesf : values()) {
                enumMap.put(uesf.idx, uesf);
                nameMap.put(uesf.name().toUpperCase(), uesf);
            }
        }

        /**
         * Takes the default as Object so both integer and text defaults fit. toString turns 268
         * into "268" and keeps "3.6" as is. A null default would throw here, during class
         * initialization.
         */
        UserExtSettingsFactor(final int idx, final Object defaultValue) {
            this.idx = idx;
            this.defaultStrDBValue = defaultValue.toString();
        }

        /**
         * Returns the index as a decimal string, for example "42" for highQualityCmt; this is the
         * only key form the JSON uses.
         */
        public String key() {
            return String.valueOf(idx);
        }

        /**
         * Returns the field in external form, where null means not set; only the inverted switches
         * transform the value here.
         */
        abstract protected Object getValue(final UserExtSettings extSettings);

        /**
         * Parses text into the field and never stores null, because missing or malformed input
         * becomes the default.
         */
        abstract public void setValue(final UserExtSettings extSettings, final String value);

        /**
         * Gives the string written to JSON and to getModified. It returns null for a null settings
         * object, the default string for an unset field, and otherwise the toString of getValue,
         * so an Integer 268 becomes "268".
         */
        public String value(final UserExtSettings extSettings) {
            if (extSettings == null) {
                return null;
            }
            Object value = getValue(extSettings);
            return value == null ? defaultStrDBValue : value.toString();
        }

        /**
         * Returns null when no factor has the index, such as 0 or 43.
         */
        public static UserExtSettingsFactor getByIdx(final Integer idx) {
            return enumMap.get(idx);
        }

        /**
         * Matches names case-insensitively by upper-casing both sides, so "PhotoNick" and
         * "photonick" both find photoNick. An unknown name returns null, and a null name throws
         * NullPointerException from toUpperCase.
         */
        public static UserExtSettingsFactor getByName(final String name) {
            return nameMap.get(name.toUpperCase());
        }

        /**
         * Maps 0 to 1 and every other value, including negatives, to 0; for example, 5 becomes 0.
         * The inverted switches use it on the way in, while their getValue tests for 1 on the way
         * out.
         */
        public static final int convertSetting(final int value) {
            if (value == 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Reflection-based text of the instance fields, formatted by NoNullFieldToStringStyle. It
     * shows raw stored values, so the inverted switches appear in stored rather than external
     * form, and originalString is included as well.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
    }

    /**
     * Null unless the instance came from the string constructor.
     */
    public String getOriginalString() {
        return originalString;
    }

    public Integer getPhotoNick() {
        return photoNick;
    }

    public void setPhotoNick(int photoNick) {
        this.photoNick = photoNick;
    }

    public Integer getPhotoTicon() {
        return photoTicon;
    }

    public void setPhotoTicon(int photoTicon) {
        this.photoTicon = photoTicon;
    }

    public Integer getPhotoTurl() {
        return photoTurl;
    }

    public void setPhotoTurl(int photoTurl) {
        this.photoTurl = photoTurl;
    }

    public Integer getPhotoPicPosition() {
        return photoPicPosition;
    }

    public void setPhotoPicPosition(int photoPicPosition) {
        this.photoPicPosition = photoPicPosition;
    }

    /**
     * Returns the raw field, which the String setter below can leave null.
     */
    public String getVerionSel() {
        return verionSel;
    }

    /**
     * Bypasses the null and text-null check that setValue applies, so it can store null or "null".
     * A null field is written by toJson as 3.6 and left out of getModified.
     */
    public void setVerionSel(String verionSel) {
        this.verionSel = verionSel;
    }

    public Integer getRecomToNear() {
        return recomToNear;
    }

    public void setRecomToNear(int recomToNear) {
        this.recomToNear = recomToNear;
    }

    public Integer getRecomToEmail() {
        return recomToEmail;
    }

    public void setRecomToEmail(int recomToEmail) {
        this.recomToEmail = recomToEmail;
    }

    public Integer getRecomToIndirect() {
        return recomToIndirect;
    }

    public void setRecomToIndirect(int recomToIndirect) {
        this.recomToIndirect = recomToIndirect;
    }

    public Integer getRecomToInCommon() {
        return recomToInCommon;
    }

    public void setRecomToInCommon(int recomToInCommon) {
        this.recomToInCommon = recomToInCommon;
    }

    public Integer getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public Integer getQqChecked() {
        return qqChecked;
    }

    public void setQqChecked(int qqChecked) {
        this.qqChecked = qqChecked;
    }

    public Integer getWhoCanAtMe() {
        return whoCanAtMe;
    }

    public void setWhoCanAtMe(int whoCanAtMe) {
        this.whoCanAtMe = whoCanAtMe;
    }

    /**
     * Returns the stored, inverted form, not the external setting that value() and toJson use; a
     * user setting of 1 reads back here as 0.
     */
    public Integer getNoticeAttitude() {
        return noticeAttitude;
    }

    /**
     * Writes the stored form directly, without the inversion that setValue applies, so passing 1
     * makes value() and toJson report 0.
     */
    public void setNoticeAttitude(int noticeAttitude) {
        this.noticeAttitude = noticeAttitude;
    }

    /**
     * Same stored-form reading as getNoticeAttitude: the result is the opposite of the external
     * setting.
     */
    public Integer getNoticeCommonComment() {
        return noticeCommonComment;
    }

    /**
     * Same direct stored-form write as setNoticeAttitude, with no inversion.
     */
    public void setNoticeCommonComment(int noticeCommonComment) {
        this.noticeCommonComment = noticeCommonComment;
    }

    public Integer getBlood_type_visible() {
        return blood_type_visible;
    }

    public void setBlood_type_visible(int blood_type_visible) {
        this.blood_type_visible = blood_type_visible;
    }

    public Integer getSingle_visible() {
        return single_visible;
    }

    public void setSingle_visible(int single_visible) {
        this.single_visible = single_visible;
    }

    public Integer getSexual_orientation_visible() {
        return sexual_orientation_visible;
    }

    public void setSexual_orientation_visible(int sexual_orientation_visible) {
        this.sexual_orientation_visible = sexual_orientation_visible;
    }

    public Integer getBeginner() {
        return beginner;
    }

    public void setBeginner(int beginner) {
        this.beginner = beginner;
    }

    public Integer getFun_weibo() {
        return fun_weibo;
    }

    public void setFun_weibo(int fun_weibo) {
        this.fun_weibo = fun_weibo;
    }

    public Integer getFavorite_tip() {
        return favorite_tip;
    }

    public void setFavorite_tip(int favorite_tip) {
        this.favorite_tip = favorite_tip;
    }

    public Integer getPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    public Integer getSys_notice() {
        return sys_notice;
    }

    public void setSys_notice(int sys_notice) {
        this.sys_notice = sys_notice;
    }

    public Integer getSubscribe_msg_email() {
        return subscribe_msg_email;
    }

    /**
     * Unlike the int setters, this takes an Integer and can store null. After that, value() writes
     * the default and getModified leaves the factor out.
     */
    public void setSubscribe_msg_email(Integer subscribe_msg_email) {
        this.subscribe_msg_email = subscribe_msg_email;
    }

    public Integer getSubscribe_hots_email() {
        return subscribe_hots_email;
    }

    public void setSubscribe_hots_email(Integer subscribe_hots_email) {
        this.subscribe_hots_email = subscribe_hots_email;
    }

    public Integer getApp_notice() {
        return app_notice;
    }

    public void setApp_notice(int app_notice) {
        this.app_notice = app_notice;
    }

    public Integer getEmail_search() {
        return email_search;
    }

    public void setEmail_search(int email_search) {
        this.email_search = email_search;
    }

    public Integer getSina_news() {
        return sina_news;
    }

    /**
     * Accepts null, with the same effect as the other Integer setters: the default is written by
     * toJson and the factor is omitted by getModified.
     */
    public void setSina_news(Integer sina_news) {
        this.sina_news = sina_news;
    }

    public Integer getSinat() {
        return sinat;
    }

    public void setSinat(Integer sinat) {
        this.sinat = sinat;
    }

    public Integer getFriendCircleRemindSwitch() {
        return friendCircleRemindSwitch;
    }

    public void setFriendCircleRemindSwitch(int friendCircleRemindSwitch) {
        this.friendCircleRemindSwitch = friendCircleRemindSwitch;
    }

    public Integer getFriendGroupRemindSwitch() {
        return friendGroupRemindSwitch;
    }

    public void setFriendGroupRemindSwitch(int friendGroupRemindSwitch) {
        this.friendGroupRemindSwitch = friendGroupRemindSwitch;
    }

    public Integer getAddressListSwitch() {
        return addressListSwitch;
    }

    public void setAddressListSwitch(Integer addressListSwitch) {
        this.addressListSwitch = addressListSwitch;
    }

    public Integer getMomentsToMeSwith() {
        return momentsToMeSwith;
    }

    public void setMomentsToMeSwith(Integer momentsToMeSwith) {
        this.momentsToMeSwith = momentsToMeSwith;
    }

    public Integer getCommonCmtSwitch() {
        return commonCmtSwitch;
    }

    public void setCommonCmtSwitch(Integer commonCmtSwitch) {
        this.commonCmtSwitch = commonCmtSwitch;
    }

    public Integer getCommonAttitudeSwitch() {
        return commonAttitudeSwitch;
    }

    public void setCommonAttitudeSwitch(Integer commonAttitudeSwitch) {
        this.commonAttitudeSwitch = commonAttitudeSwitch;
    }

    public Integer getHotStatusesShowSwitch() {
        return hotStatusesShowSwitch;
    }

    public void setHotStatusesShowSwitch(Integer hotStatusesShowSwitch) {
        this.hotStatusesShowSwitch = hotStatusesShowSwitch;
    }

    public Integer getPageGroupToMe() {
        return pageGroupToMe;
    }

    public void setPageGroupToMe(Integer pageGroupToMe) {
        this.pageGroupToMe = pageGroupToMe;
    }

    public Integer getPageGroupMember() {
        return pageGroupMember;
    }

    public void setPageGroupMember(Integer pageGroupMember) {
        this.pageGroupMember = pageGroupMember;
    }

    public Integer getPicCmtIn() {
        return picCmtIn;
    }

    /**
     * Storing null here makes value() report -1, this factor's default.
     */
    public void setPicCmtIn(Integer picCmtIn) {
        this.picCmtIn = picCmtIn;
    }

    public Integer getPicCmtOut() {
        return picCmtOut;
    }

    public void setPicCmtOut(Integer picCmtOut) {
        this.picCmtOut = picCmtOut;
    }

    public Integer getPicRepostIn() {
        return picRepostIn;
    }

    public void setPicRepostIn(Integer picRepostIn) {
        this.picRepostIn = picRepostIn;
    }

    public Integer getPicRepostOut() {
        return picRepostOut;
    }

    public void setPicRepostOut(Integer picRepostOut) {
        this.picRepostOut = picRepostOut;
    }

    /**
     * Backs factor index 42 and returns the raw field like the other plain switches.
     */
    public Integer getHighQualityCmt() {
        return highQualityCmt;
    }

    /**
     * Accepts null, with the same effect as the other Integer setters.
     */
    public void setHighQualityCmt(Integer highQualityCmt) {
        this.highQualityCmt = highQualityCmt;
    }
}
