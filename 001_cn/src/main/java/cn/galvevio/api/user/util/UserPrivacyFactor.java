/*
 * Packs privacy settings into one long, two bits per setting, and converts each setting between
 * the value an API caller sends and the value that is stored. A constant's declared index fixes
 * its bit offset and a mask that clears its two bits. getPrivacy and setPrivacy read and write the
 * raw bits, while getApiPrivacy and setApiPrivacy first map values through the constant's two
 * lookup arrays. Maps built when the class loads find a constant by case-insensitive name or by
 * position.
 */
package cn.galvevio.api.user.util;

import java.util.HashMap;
import java.util.Map;

public enum UserPrivacyFactor {
    /**
     * 隐私设置字段
     *
     * 新增隐私设置: 枚举值写在最后
     */
    VISIBLE_EMAIL(0, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    VISIBLE_QQ(1, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    VISIBLE_MSN(2, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    NOTICE_FANS(3, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    NOTICE_CMT(4, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    NOTICE_MSG(5, new int[] { 1, 0 }, new int[] { 1, 0 }),
    NOTICE_AT(6, new int[] { 1, 0 }, new int[] { 1, 0 }),
    ACT_CMT(7, new int[] { 0, 1, 2 }, new int[] { 0, 1, 2 }),
    ACT_MSG(8, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),
    SEARCH_BY_REALNAME(9, new int[]{0,1}, new int[]{0,1}),
    VISIBLE_REALNAME(10, new int[]{0,1,2}, new int[]{0,1,2}),
    EMAIL_FANS(11, new int[] { 1, 0 }, new int[] { 1, 0 }),
    EMAIL_CMT(12, new int[] { 1, 0 }, new int[] { 1, 0 }),
    EMAIL_MSG(13, new int[] { 1, 0 }, new int[] { 1, 0 }),
    EMAIL_AT(14, new int[] { 1, 0 }, new int[] { 1, 0 }),
    VISIBLE_BLOGADDR(15, new int[] { 2, 1, 0 }, new int[] { 2, 1, 0 }),
    VISIBLE_LOCATION(16, new int[] { 1, 0 }, new int[] { 1, 0 }),
    /**
     * The two arrays are inverses here: API 0 is stored as apiIndex[0] = 1, and iIndex[1] = 0 maps
     * it back. API 3 is stored as 0, and iIndex[0] = 3.
     */
    VISIBLE_BIRTHDAY(17, new int[] { 1, 2, 3, 0 }, new int[] { 3, 0, 1, 2 }),
    AT_RELATION(18, new int[] { 0, 1 }, new int[] { 0, 1 }),
    AT_MBLOGTYPE(19, new int[] { 0, 1, 2 }, new int[] { 0, 1, 2 }),
    VISIBLE_MEDAL(20, new int[] { 1, 0 }, new int[] { 1, 0 }),
    NOTICE_MGROUP(21, new int[] { 1, 0 }, new int[] { 1, 0 }),
    NOTICE_EMAIL(22, new int[] { 1, 0 }, new int[] { 1, 0 }),
    NOTICE_NEW(23, new int[] { 1, 0 }, new int[] { 1, 0 }),
    SEARCH_BY_MOBILE(24, new int[]{1,0}, new int[]{1,0}),
    NOTICE_INVITE(26,new int[]{1,0}, new int[]{1,0}),
    //用户是否可以被加入私信情人留言
    TOOGLE_CHATTING(27,new int[]{1,0}, new int[]{1,0}),
    NOTICE_PHOTO_NEW(28, new int[]{1,0}, new int[]{1,0}),
    TOOGLE_FEED_FILTER(29, new int[]{0, 1}, new int[]{0,1}),
    //提供是否绑定微号/微号修改机会的隐私设置
    //0,表示未绑定, 1,绑定,一次修改机会, 2,绑定,两次修改机会
    TOOGLE_DOMAIN_WEIHAO(30, new int[]{-1, 0, 1, -1}, new int[]{1,2,1,1});

    
    

    /**
     * One more than the highest declared index, 30. No constant uses index 25.
     */
    public static int USER_PRIVACY_TOTAL = 31;

    public final int position;

    /**
     * All bits set except this setting's two, so AND-ing with it clears only this setting.
     */
    public long mask;

    /**
     * Indexed by API value and gives the stored value.
     */
    int[] apiIndex;

    /**
     * Indexed by stored value and gives the API value.
     */
    int[] iIndex;

    public int getApiPrivacy(long privacy) {
        return dbToApi(getPrivacy(privacy));
    }

    /**
     * An out-of-range API value becomes -1 in apiToDB, which setPrivacy rejects, so the input long
     * is returned as it was.
     */
    public long setApiPrivacy(long privacy, int value) {
        return setPrivacy(privacy, apiToDB(value));
    }

    public int getPrivacy(long privacy) {
        return getPrivacy(privacy, position);
    }

    public long setPrivacy(long privacy, int value) {
        return setPrivacy(privacy, position, value, mask);
    }

    public static int getPrivacy(long privacy, int position) {
        // Shifts by position - 1 and keeps the low two bits. For example, NOTICE_FANS has index 3
        // and position 7, so it reads bits 6 and 7.
        return (int) (privacy >> (position - 1)) & 0x3;
    }

    public static long setPrivacy(long privacy, int position, int value, long mask) {
        // Values outside 0..3 cannot fit in two bits, so the input is returned as it was.
        if (value < 0 || value >= 4) {
            return privacy;
        }
        long v = value;
        v = v << (position - 1);
        // The mask clears the old bits before the OR. Without it, an old 2 (binary 10) and a new 1
        // would merge into 3.
        return (privacy & mask) | v;
    }

    UserPrivacyFactor(int idx, int[] apiIndex, int[] iIndex) {
        // A one-based bit number: index 30 gives position 61, which uses bits 60 and 61, still
        // inside a long.
        this.position = idx * 2 + 1;
        this.apiIndex = apiIndex;
        this.iIndex = iIndex;
        this.mask = ~((long) 3 << (position - 1));
    }

    /**
     * 将接口输入值转换成数据库存储值
     *
     * @param value
     * @return
     */
    public int apiToDB(int value) {
        if (value >= apiIndex.length || value < 0) {
            return -1;
        }
        return apiIndex[value];
    }

    /**
     * 将数据库存储值转换成接口输入值
     *
     * @param value
     * @return
     */
    public int dbToApi(int value) {
        if (value >= iIndex.length || value < 0) {
            return -1;
        }
        return iIndex[value];
    }

    private static Map<String, UserPrivacyFactor> nameMap = new HashMap<String, UserPrivacyFactor>();

    private static Map<Integer, UserPrivacyFactor> idxMap = new HashMap<Integer, UserPrivacyFactor>();

    static {
        for (UserPrivacyFactor pf : UserPrivacyFactor.values()) {
            // Names are stored upper-cased, and lookups upper-case their argument to match.
            nameMap.put(pf.name().toUpperCase(), pf);
            // Keyed by position, not by declared index, so NOTICE_FANS is found under 7, not 3.
            idxMap.put(pf.position, pf);
        }
    }

    public static UserPrivacyFactor getPrivacyFactorByName(String name) {
        // A null name throws NullPointerException. An unknown name returns null.
        return nameMap.get(name.toUpperCase());
    }

    public static UserPrivacyFactor getPrivacyFactorByPos(int position) {
        return idxMap.get(position);
    }
}
