/*
 * Immutable record of one user's alias for another user: owner, target, alias text and an optional
 * time. The factory methods decide which parts may be null. aliasForWithTime requires all four,
 * aliasFor leaves time null, and aliasItem leaves both alias and time null so it can serve as a
 * lookup key. equals treats a null alias or time as matching anything, which lets such a key find
 * a full entry in an Aliases list. toJSON writes absent values as explicit JSON nulls.
 */
package com.weibo.graph.model;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.messages.local.GsonConfigurer;
import com.weibo.graph.util.Objects;
import com.weibo.graph.util.serialization.JSONable;

import java.io.Serializable;

import javax.annotation.Nullable;

public class Alias implements JSONable, Serializable {

    private static final long serialVersionUID = -7839490080663266933L;
    private final IdUser source;// 所有者
    private final IdUser target;// 好友
    private final String alias;// 备注
    private final MillisecondsTime time;
    
    /**
     * serializeNulls keeps the alias and time keys in the output as JSON null when they are
     * absent, instead of dropping them.
     */
    private static final Gson gson = new GsonConfigurer().serializeNulls().create();

    /**
     * Wraps raw ids and a timestamp. Unlike the other factories, it does not check the alias text
     * for null.
     */
    @Deprecated
    public static Alias alias(long source, long target, String alias, long timestamp) {
        return new Alias(new IdUser(source), new IdUser(target), alias, MillisecondsTime.time(timestamp));
    }
    
    public static Alias aliasForWithTime(IdUser source, IdUser target, String alias, MillisecondsTime time) {
        return new Alias(
                Preconditions.checkNotNull(source, "source must not be null"), 
                Preconditions.checkNotNull(target, "target must not be null"), 
                Preconditions.checkNotNull(alias, "alias must not be null"), 
                Preconditions.checkNotNull(time, "time must not be null"));
    }

    public static Alias aliasFor(IdUser source, IdUser target, String alias) {
        return new Alias(
                Preconditions.checkNotNull(source, "source must not be null"), 
                Preconditions.checkNotNull(target, "target must not be null"), 
                Preconditions.checkNotNull(alias, "alias must not be null"), 
                (MillisecondsTime)null);
    }
    
    public static Alias aliasItem(IdUser source, IdUser target) {
        return new Alias(
                Preconditions.checkNotNull(source, "source must not be null"), 
                Preconditions.checkNotNull(target, "target must not be null"),
                (String)null,
                (MillisecondsTime)null);
    }
    
    /**
     * Every factory passes through this constructor, so source and target are non-null on each
     * constructed Alias. Only alias and time may be null.
     */
    private Alias(IdUser source, IdUser target, @Nullable String alias, @Nullable MillisecondsTime time) {
        this.source = Preconditions.checkNotNull(source, "source must not be null");
        this.target = Preconditions.checkNotNull(target, "target must not be null");
        this.alias = alias;
        this.time = time;
    }
    
    public String alias() {
        return alias;
    }

    public IdUser source() {
        return source;
    }
    
    public IdUser target() {
        return target;
    }
    
    public MillisecondsTime time() {
        return time;
    }

    /**
     * A null alias or time on either side acts as a wildcard, so equality is not transitive.
     * hashCode uses only source and target to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Alias)) {
            return false;
        }
        
        Alias other = (Alias) obj;
        
        // Example: aliasItem(1, 2) equals a stored alias (1, 2, "x", t) because the item has
        // neither text nor time. Two full aliases for (1, 2) with different texts are not equal.
        boolean rough = source.equals(other.source) && target.equals(other.target);
        if (alias != null && other.alias != null) {
            rough &= alias.equals(other.alias);
        }
        if (time != null && other.time != null) {
            rough &= time.equals(other.time);
        }
        
        return rough;
    }

    @Override
    public int hashCode() {
        return 31 * source.hashCode() + target.hashCode();
    }

    @Override
    public String toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("source", source.userId());
        json.addProperty("target", target.userId());
        json.addProperty("alias", alias);
        // A null time is written as a JSON null rather than being left out.
        json.addProperty("time", time != null ? time.timestamp() : null);
        return gson.toJson(json);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("source", source)
                .add("target", target)
                .add("alias", alias)
                .add("time", time)
                .toString();
    }
}
