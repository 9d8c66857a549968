/*
 * Holds one static GsonConfigurer shared by every instance and, when the class loads, registers a
 * fixed set of JSON duplexinglizers on it, each under the type its duplexingFor() reports.
 * Instances act as property holders: setDuplexinglizers registers extra duplexinglizers on the
 * same shared configurer, and setSerializeNulls can switch on null serialization there, so a
 * change made through one instance is seen by all. configure() hands out that shared configurer.
 * Static initialization order matters, since the default list must be filled and the configurer
 * created before registration runs.
 */
package com.weibo.graph.container.spring;

import com.weibo.graph.stream.messages.local.AliasEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.BlockEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CircleEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CircleForUnsettledFollowingMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CircleMemberEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CircleMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CirclePriorityEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.CircleVisibilityMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.EventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.FollowerEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.FollowingEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.GraphGenreEnumMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.GraphHappeningEnumMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.GraphOriginMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.GsonConfigurer;
import com.weibo.graph.stream.messages.local.IntimateEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.JsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.MaskEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.MillisecondsTimeMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.OrderedCirclesMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.PrivateEventMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.SourceUserMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.TargetUserMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.TargetUsersMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.UUIDLongEventIdMessageJsonDuplexinglizer;
import com.weibo.graph.stream.messages.local.WeiboInnerSocketAddressMessageJsonDuplexinglizer;
import com.weibo.graph.util.GenericUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * a wrapper of {@link GsonConfigurer}<br/>
 * <li>初始化默认的 {@link JsonDuplexinglizer}，参考 {@link #DEFAULT_DUPLEXINGLIZERS}</li>
 * <li>提供额外的 JsonDuplexinglizers 设置
 * {@link #setDuplexinglizers(List)}</li> <li>是否序列化 {@code null} 字段
 * {@link #setSerializeNulls(boolean)}</li>
 */
@SuppressWarnings({
        "PMD.CommentRequired"
})
public final class GraphGsonConfigurer {

    // Default duplexinglizers, filled by the static block below; being private, the list is only
    // iterated during class loading and never handed out.
    private static List<JsonDuplexinglizer<? extends Object>> DEFAULT_DUPLEXINGLIZERS = new ArrayList<JsonDuplexinglizer<? extends Object>>();

    static {
        // Twenty-four defaults are added in this order, which is also the order in which they are
        // registered on the shared configurer.
        DEFAULT_DUPLEXINGLIZERS.add(new WeiboInnerSocketAddressMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new UUIDLongEventIdMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new SourceUserMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new TargetUserMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new TargetUsersMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new MillisecondsTimeMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new GraphOriginMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new GraphHappeningEnumMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new GraphGenreEnumMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CircleVisibilityMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CircleMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new OrderedCirclesMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new BlockEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new AliasEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new MaskEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new PrivateEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new FollowingEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new FollowerEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CircleEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CircleForUnsettledFollowingMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CircleMemberEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new CirclePriorityEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new IntimateEventMessageJsonDuplexinglizer());
        DEFAULT_DUPLEXINGLIZERS.add(new EventMessageJsonDuplexinglizer());
    }

    // Static and created once, so every GraphGsonConfigurer instance configures and returns the
    // same object.
    private static final GsonConfigurer gsonConfigurer = new GsonConfigurer();

    // Recorded for the instance but only read inside its own setter.
    private boolean serializeNulls;
    // Extra duplexinglizers given through the setter, kept after they are registered.
    private List<JsonDuplexinglizer<? extends Object>> duplexinglizers;

    static {
        // This block must stay after the gsonConfigurer field. Static initializers run in source
        // order, so moving it above would register on a null configurer and fail class loading.
        initDefaultDuplexinglizers();
    }

    /**
     * 初始化默认的 {@link JsonDuplexinglizer}，参考 {@link #DEFAULT_DUPLEXINGLIZERS}
     */
    private static void initDefaultDuplexinglizers() {
        for (JsonDuplexinglizer<? extends Object> duplexinglizer : DEFAULT_DUPLEXINGLIZERS) {
            // Each duplexinglizer is keyed by the type it reports from duplexingFor().
            gsonConfigurer.registerGsonDuplexinglizer(duplexinglizer.duplexingFor(), duplexinglizer);
        }
    }

    /**
     * the shared configurer with all registered duplexinglizers
     *
     * @return the configurer
     */
    public GsonConfigurer configure() {
        // Returns the same shared instance on every call, carrying the defaults plus any extras
        // registered through any instance.
        return gsonConfigurer;
    }

    public void setSerializeNulls(boolean serializeNulls) {
        this.serializeNulls = serializeNulls;
        if (this.serializeNulls) {
            // Passing false leaves the shared configurer unchanged, so once any instance turns
            // null serialization on, it stays on.
            gsonConfigurer.serializeNulls();
        }
    }

    public void setDuplexinglizers(List<JsonDuplexinglizer<? extends Object>> duplexinglizers) {
        // Rejects a null list before anything is registered; a null element inside the list fails
        // later, when duplexingFor() is called on it.
        this.duplexinglizers = GenericUtil.checkNotNull(duplexinglizers, "duplexinglizers must not be null");
        for (JsonDuplexinglizer<? extends Object> duplexinglizer : this.duplexinglizers) {
            // Registered after the defaults, on the configurer that every instance shares.
            gsonConfigurer.registerGsonDuplexinglizer(duplexinglizer.duplexingFor(), duplexinglizer);
        }
    }
}
