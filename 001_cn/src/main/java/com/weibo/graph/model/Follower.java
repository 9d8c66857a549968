/*
 * Holds one relation between a source user and a target user, optionally with the app origin it
 * came through and its time. Three factories fill in more or less of this. The bare followerItem
 * form works as a search probe for Followers, because equals compares origin and time only when
 * both sides carry them.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.WeiboInnerSocketAddress;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Follower implements Serializable {
	public static Follower extendedFollowerFor(final @Nonnull IdUser source, 
														final @Nonnull IdUser target,
														final @Nonnull AppOrigin appOrigin,
														final @Nonnull MillisecondsTime time) {
		return new Follower(checkNotNull(source, "source"), 
									checkNotNull(target, "target"),
									checkNotNull(appOrigin, "app origin"),
									checkNotNull(time, "time"));
	}
	
	public static Follower followerFor(final @Nonnull IdUser source, 
														final @Nonnull IdUser target,
														final @Nonnull MillisecondsTime time) {
		return new Follower(checkNotNull(source, "source"), 
									checkNotNull(target, "target"),
									null,
									checkNotNull(time, "time"));
	}
	
	/**
	 * Leaves origin and time null, so the result equals any Follower with the same source and
	 * target.
	 */
	public static Follower followerItem(final @Nonnull IdUser source, final @Nonnull IdUser target) {
		return new Follower(checkNotNull(source, "source"), checkNotNull(target, "target"), null, null);
	}
	
	private Follower(final @Nonnull IdUser source, final @Nonnull IdUser target, 
									  final @Nullable AppOrigin appOrigin, final @Nullable MillisecondsTime time) {
		this.source = checkNotNull(source, "source");
		this.target = checkNotNull(target, "target");
		this.appOrigin = appOrigin;
		this.time = time;
	}
	
	public @Nonnull IdUser source() {
		return source;
	}
	
	public @Nonnull IdUser target() {
		return target;
	}
	
	public @Nullable MillisecondsTime time() {
		return time;
	}
	
	/**
	 * Null when no app origin was recorded, which holds for followerFor and followerItem.
	 */
	public @Nullable Integer appId() {
		return appOrigin != null? appOrigin.source() : null;
	}
	
	/**
	 * Null either when there is no origin or when the origin has no remote address.
	 */
	public @Nullable String ip() {
		if (appOrigin != null) {
			final WeiboInnerSocketAddress remoteAddress = appOrigin.remoteAddress();
			return remoteAddress != null ? remoteAddress.getAddress() : null;
		}
		
		return null;
	}
	
	public String toString() {
		return Objects.toStringHelper(this)
			.add("source", source())
            .add("target", target())
             	.add("appId", appId())
             		.add("ip", ip())
             			.add("time", time())
                			.toString();
	}
	
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof Follower) {
			Follower other = (Follower)object;
			
			// Source and target must always match, while origin and time narrow the match only
			// when both sides have them. For example, followerFor(a, b, t) equals followerItem(a,
			// b) but not followerFor(a, b, t2) with a different time.
			boolean rough = source.equals(other.source) && target.equals(other.target);
			
			if (appOrigin != null && other.appOrigin != null) {
				rough &= appOrigin.equals(other.appOrigin);
			}
			
			if (time != null && other.time != null) {
				rough &=  time.equals(other.time);
			}
			
			return rough;
		}
		
		return false;
	}
	
	public int hashCode() {
		// time is left out, since equals ignores it when either side lacks one
		return Objects.hashCode(source(), target());
	}
	
	private final AppOrigin appOrigin;
	private final IdUser source;
	private final IdUser target;
	private final MillisecondsTime  time;
	
	private static final long serialVersionUID = -5163367637724487304L;
}
