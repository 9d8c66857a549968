/*
 * Fills the shared current StatLogger record with an attention event: the operation code, the
 * acting uid, the target ids joined into one string and selected fields from a parameter map. The
 * single-id overload wraps the id in a set and delegates to the collection overload with no
 * joiner. Every path returns StatLogger.getCurrRecord(), so callers get the same record whether or
 * not it was filled.
 */
package com.weibo.api.common.util;

import com.google.common.base.Joiner;
import com.weibo.api.util.statlog.LogRecord;
import com.weibo.api.util.statlog.StatLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 
 * StatLoghelper 统计日志帮助类
 *
 */
public class StatLoghelper extends StatLogger {

    /**
     * 操作类型
     */
    public enum OpType {
        
        /**
         * 发出关注
         */
        ACTIVE_ATTENTION(12), 
        
        /**
         * 被关注
         */
        PASSIVE_ATTENTION(11);

        /**
         * Numeric code written as the record's op type: 12 for ACTIVE_ATTENTION, 11 for
         * PASSIVE_ATTENTION.
         */
        protected int value;

        OpType(int opType) {
            
            value = opType;
        }

        public int getValue() {
            
            return value;
        }
    }

    /**
     * 构造StatLog日志记录
     * @param opType
     *             操作类型
     * @param uid
     *             当前用户uid
     * @param targetUids
     *             传入新的关系uid数组
     * @param joiner
     *             uid字符串拼接器
     * @param extParamsMap
     *             扩展参数
     * @return LogRecord
     *             StatLog日志记录
     */
    public static LogRecord createAttentionLog(OpType opType, long uid, Collection<?> targetUids, Joiner joiner,
            final Map<String, Object> extParamsMap) {

        // 判断错误的调用,如空对象或空对象数组
        if (null == opType || uid < 0 || CollectionUtils.isEmpty(targetUids)) {
            
            // On a null op type, a negative uid or an empty target collection the record is
            // returned untouched, with no error.
            return StatLogger.getCurrRecord();
        }

        StatLogger.getCurrRecord().setOpType(opType.getValue());
        StatLogger.getCurrRecord().setUid(uid);

        // 数组转字符串，未指定拼接器时用“;”号拼接
        if (null != joiner) {
            
            StatLogger.getCurrRecord().getExtAttr().setAttr("uids", joiner.join(targetUids));
        } else {
            
            // Without a joiner the ids are joined with semicolons, e.g. [1, 2, 3] becomes "1;2;3";
            // a Guava Joiner throws on a null element.
            StatLogger.getCurrRecord().getExtAttr().setAttr("uids", Joiner.on(";").join(targetUids));
        }

        String origin = "";
        String proxySource = "";
        String type = null;
        String spr = null;

        if (null != extParamsMap) {

            // 请求来源
            origin = MapUtils.getString(extParamsMap, "origin");

            // 代理源
            proxySource = MapUtils.getString(extParamsMap, "proxy_source");

            // 关注对象类型
            type = MapUtils.getString(extParamsMap, "object_types");

            // spr
            spr = MapUtils.getString(extParamsMap, "spr");
        }

        // origin and proxy_source are always written, falling back to an empty string when the map
        // is null or lacks the key.
        StatLogger.getCurrRecord().getExtAttr().setAttr("origin", (origin != null ? origin : ""));
        StatLogger.getCurrRecord().getExtAttr().setAttr("proxy_source",
                (proxySource != null ? proxySource : ""));

        // object_types and spr are written only when present and non-empty, so a record may lack
        // these attributes.
        if (null != type && !"".equals(type)) {
            StatLogger.getCurrRecord().getExtAttr().setAttr("object_types", type);
        }

        if (null != spr && !"".equals(spr)) {
            StatLogger.getCurrRecord().getExtAttr().setAttr("spr", spr);
        }

        return StatLogger.getCurrRecord();
    }

    /**
     * 构造StatLog日志记录
     * @param opType
     *             操作类型
     * @param uid
     *             当前用户uid
     * @param toId
     *             目标id
     * @param extParamsMap
     *             扩展参数
     * @return LogRecord 
     *             StatLog日志记录
     */
    public static LogRecord createAttentionLog(OpType opType, long uid, Object toId,
            final Map<String, Object> extParamsMap) {

        // A null target id returns the record untouched; otherwise the id becomes a one-element
        // set, so the joined uids value is just its string form.
        if (null == toId) {
            return StatLogger.getCurrRecord();
        }

        Set<Object> idSet = new HashSet<Object>();
        idSet.add(toId);

        return createAttentionLog(opType, uid, idSet, null, extParamsMap);
    }
}
