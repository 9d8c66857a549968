/*
 * Immutable record of a block from a source user to a target user, with an optional time. blockFor
 * requires the time, while blockItem leaves it null and gives a key that matches by the two users
 * alone. equals compares times only when both sides have one, and hashCode covers just the users
 * to stay consistent with that.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Block implements Serializable {

    private static final long serialVersionUID = -1477581321578381466L;
    private final IdUser source;
    private final IdUser target;
    /**
     * Null for instances made by blockItem.
     */
    private final MillisecondsTime time;
    
    public static Block blockItem(@Nonnull IdUser source, @Nonnull IdUser target) {
        return new Block(
                Preconditions.checkNotNull(source, "source"),
                Preconditions.checkNotNull(target, "target"),
                (MillisecondsTime) null);
    }
    
    public static Block blockFor(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull MillisecondsTime time) {
        return new Block(
                Preconditions.checkNotNull(source, "source"),
                Preconditions.checkNotNull(target, "target"),
                Preconditions.checkNotNull(time, "time"));
    }

    /**
     * Both factories end here, so source and target are non-null on each constructed Block. Only
     * time may be null.
     */
    private Block(@Nonnull IdUser source, @Nonnull IdUser target, @Nullable MillisecondsTime time) {
        this.source = Preconditions.checkNotNull(source, "source");
        this.target = Preconditions.checkNotNull(target, "target");
        this.time = time;
    }

    @Nonnull
    public IdUser source() {
        return source;
    }

    @Nonnull
    public IdUser target() {
        return target;
    }

    @Nullable
    public MillisecondsTime time() {
        return time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Block)) {
            return false;
        }
        
        Block other = (Block) obj;
        
        // Example: blockItem(1, 2) equals blockFor(1, 2, t) for any t. Two timed blocks for the
        // same users with different times are unequal, so equality is not transitive.
        boolean rough = source.equals(other.source) && target.equals(other.target);
        if (time != null && other.time != null) {
            rough &= time.equals(other.time);
        }
        
        return rough;
    }
    
    /**
     * The hash leaves out the time, so a blockItem and a timed Block that are equal
     * also hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(source(), target());
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("source", source)
                .add("target", target)
                .add("time", time)
                .toString();
    }
}
