package cn.galvevio.api.data.service;

import java.util.Map;

/**
 * 用户最新推荐用户浪尖最后一条可读微博，未读池等信息的读取及存储
 *
 */

public interface UserLastestService {
    /**
     * Attribute names for get, save and delete; they are short because they become stored keys, so
     * changing one orphans existing values.
     */
    public static final String USER_LAST_FEEDTIME = "ulft";
    public static final String USER_LAST_STATUS = "uls";
    public static final String USER_LAST_BILATERAL_STATUS = "ulbs";
    /**
     * wap/client 未读池翻页动作时间
     */
    public static final String USER_UNREADPOOL_PAGEDOWN = "uuppd";//wap or client
    /**
     * PC 未读池翻页动作时间
     */
    public static final String USER_UNREADPOOL_PC_PAGEDOWN = "pcpd";//PC unreadpool


    public static final String UNREADPOOL_PAGEUP_LASTEST_TIME = "uplt";//翻页时该值 UNREADPOOL_PAGEUP_LASTEST_TIME

    /**
     * 根据属性名获取值
     *
     * @param uid  用户Id
     * @param name 属性名
     * @return
     */
    public Long get(long uid, String name);

    /**
     * 存储用户最新信息
     *
     * @param uid   用户Id
     * @param name  属性名
     * @param value 属性值
     */
    public void save(long uid, String name, long value);

    /**
     * 删除用户最新信息
     *
     * @param uid
     * @param name
     */
    public void delete(long uid, String name);

    /**
     * Returns every stored attribute for the user, keyed by these names.
     */
    Map<String, Long> getAll(long uid);
}
