/*
 * An immutable log record for relationship statistics, assembled with a Builder that takes module,
 * behaviour and hall mark up front and collects optional details in call order. toString renders
 * it as bracketed fields joined by "=>", in the same layout FriendshipStatLogUtil produces.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;
import com.weibo.graph.util.GenericUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 关系统计的单条日志记录，通过Builder构建。
 */
public class FriendshipStatLogItem {

    private static final String baseFormater = "[%s]=>[%s]=>[%s]";
    private static final String extFormater  = "=>[%s]";
    
    private final FriendshipStatModule module;
    private final Object               behaviour;
    private final FriendshipHallMark   hallMark;
    private final List<Object>         details;
    
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<FriendshipStatLogItem> {
        
        private final FriendshipStatModule module;
        private final Object               behaviour;
        private final FriendshipHallMark   hallMark;
        private List<Object>               details;
        
        public Builder(FriendshipStatModule module, Object behaviour, FriendshipHallMark hallMark) {
            // Each required part is rejected when null here, before build can run.
            this.module = GenericUtil.checkNotNull(module, "module must not be null");
            this.behaviour = GenericUtil.checkNotNull(behaviour, "behaviour must not be null");
            this.hallMark = GenericUtil.checkNotNull(hallMark, "hallMark must not be null");
        }
        
        public Builder detail(Object detail) {
            GenericUtil.checkNotNull(detail, "detail must not be null");
            // The list is created lazily, so a builder with no details leaves it null and the
            // record prints only its three base fields.
            if (this.details == null) {
                this.details = new LinkedList<Object>();
            }
            this.details.add(detail);
            return this;
        }
        
        @Override
        public FriendshipStatLogItem build() {
            return new FriendshipStatLogItem(this);
        }
        
    }
    
    private FriendshipStatLogItem(Builder builder) {
        this.module = GenericUtil.checkNotNull(builder.module);
        this.behaviour = GenericUtil.checkNotNull(builder.behaviour);
        this.hallMark = GenericUtil.checkNotNull(builder.hallMark);
        // Stores the builder's own list, not a copy, so details added to the builder after build
        // also show in this item.
        this.details = builder.details;
    }
    
    @Override
    public String toString() {
        // For CACHE, "get", QUERY and detail 5 the result is "[CACHE]=>[get]=>[QUERY]=>[5]".
        final String base = String.format(baseFormater, this.module, this.behaviour, this.hallMark);
        StringBuilder extBuilder = null;
        if(null != this.details) {
            extBuilder = new StringBuilder();
            for (Object detail : this.details) {
                if(null != detail) {
                    extBuilder.append(String.format(extFormater, detail));
                }
            }
        }
        
        // Capacity is sized to both parts so appending never grows the buffer.
        final StringBuilder record = new StringBuilder(base.length() + ((null != extBuilder)?extBuilder.length():0));
        record.append(base);
        return (null != extBuilder)?record.append(extBuilder).toString():record.toString();
    }
    
}
