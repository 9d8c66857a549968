package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.StatusCount;

import java.util.Map;

/**
 * 微博计数服务
 */
public interface StatusCountService {

    /**
     * 获得微博计数
     * 
     * @param sid 微博ID
     * @param type 计数类型
     * @return 计数值，-1表示无数据
     */
    public int get(long sid, Type type);

    /**
     * 批量获得微博计数
     * 
     * @param sids 微博ID数组
     * @param type 计数类型
     * @return 计数值，如果无数据，则相应计数为-1
     */
    public Map<Long, Integer> gets(long[] sids, Type type);

    /**
     * 获得微博所有计数
     * 
     * @param sid 微博ID
     */
    public StatusCount getAll(long sid);

    /**
     * 批量获得微博所有计数
     * 
     * @param sids 微博ID数组
     */
    public Map<Long, StatusCount> getsAll(long[] sids);

    /**
     * 微博计数递增
     * 
     * @param sid 微博ID
     * @param type 计数类型
     * @return 递增后的计数值
     */
    public int incr(long sid, Type type);

    /**
     * 微博计数递减
     * 
     * @param sid 微博ID
     * @param type 计数类型
     * @return 递减后的计数值
     */
    public int decr(long sid, Type type);

    /**
     * 微博计数类型（对应SHA方法名后缀）
     * 
     */
    public static enum Type {
        /** 转发数 */
        REPOST("repost"),
        /** 评论数 */
        COMMENT("comment"),
        /** 赞数 */
        LIKE("like");

        /**
         * Suffix joined into the SHA method name, so changing it changes which counter is called.
         */
        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * False for null and true for every current constant; a new constant must be added here
         * too.
         */
        public static boolean isValid(Type type) {
            return type == REPOST || type == COMMENT || type == LIKE;
        }

    };

}
