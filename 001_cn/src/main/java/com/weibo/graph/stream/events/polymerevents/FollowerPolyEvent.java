/*
 * Describes one follower action from a source user toward a set of target users, and expands it
 * into FollowerEvent instances, one per individual target. Values pass from the nested Builder
 * through the private constructor into the event, which exposes them through accessors.
 * dissectedEvents copies the shared values into a single FollowerEvent builder and then loops over
 * the individual targets. The genre stays FOLLOWER, and targets must be set before dissection.
 */
package com.weibo.graph.stream.events.polymerevents;

import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.PolymerEvent;
import com.weibo.graph.stream.events.local.EventBuilder;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.TargetUsers;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.FollowerEvent;
import com.weibo.graph.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FollowerPolyEvent extends AbstractEvent implements PolymerEvent {

	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private TargetUsers targets;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
	
	public static final class Builder implements EventBuilder<Builder> {

		private UUIDLongEventId id_;
		/**
		 * FOLLOWER is preset, has no setter and survives clear(), so every built event carries
		 * this genre.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.FOLLOWER;
		private SourceUser source_;
		private TargetUsers targets_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		
		private static Builder create() {
			return new Builder();
		}

		@Override
		public Builder clear() {
			id_ = null;
			source_ = null;
			targets_ = null;
			action_ = null;
			time_ = null;
			origin_ = null;
			return this;
		}

		@Override
		public FollowerPolyEvent build() {
			return new FollowerPolyEvent(this);
		}

		public UUIDLongEventId getId() {
			return id_;
		}

		public Builder setId(UUIDLongEventId id) {
			// checkNotNull rejects null with NullPointerException, and all setters in this builder
			// behave this way.
			this.id_ = Preconditions.checkNotNull(id);
			return this;
		}

		public GraphGenreEnum getType() {
			return type_;
		}

		public SourceUser getSource() {
			return source_;
		}

		public Builder setSource(SourceUser source) {
			this.source_ = Preconditions.checkNotNull(source);
			return this;
		}

		public TargetUsers getTargets() {
			return targets_;
		}

		public Builder setTargets(TargetUsers targets) {
			this.targets_ = Preconditions.checkNotNull(targets);
			return this;
		}

		public GraphHappeningEnum getAction() {
			return action_;
		}

		public Builder setAction(GraphHappeningEnum action) {
			this.action_ = Preconditions.checkNotNull(action);
			return this;
		}

		public MillisecondsTime getTime() {
			return time_;
		}

		public Builder setTime(MillisecondsTime time) {
			this.time_ = Preconditions.checkNotNull(time);
			return this;
		}

		public GraphOrigin getOrigin() {
			return origin_;
		}

		public Builder setOrigin(GraphOrigin origin) {
			this.origin_ = Preconditions.checkNotNull(origin);
			return this;
		}
	}
	
	public static final Builder newBuilder() {
		return Builder.create();
	}
	
	/**
	 * Field references are copied once, so changing or clearing the builder afterwards does not
	 * affect this event.
	 */
	private FollowerPolyEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.targets = builder.targets_;
		this.time = builder.time_;
		this.origin = builder.origin_;
	}
	
	@Override
	public UUIDLongEventId id() {
		return this.id;
	}

	@Override
	public GraphGenreEnum type() {
		return this.type;
	}

	@Override
	public SourceUser source() {
		return this.source;
	}

	@Override
	public TargetUsers target() {
		return this.targets;
	}

	@Override
	public GraphHappeningEnum action() {
		return this.action;
	}

	@Override
	public MillisecondsTime time() {
		return this.time;
	}

	@Override
	public GraphOrigin origin() {
		return this.origin;
	}

	@Override
	public List<FollowerEvent> dissectedEvents() {
		// The list is only pre-sized from targets.size(); its final length is the number of
		// individuals returned by convertToIndividualsFromSameOrigin. An unset targets field
		// causes a NullPointerException here.
		List<FollowerEvent> events =  new ArrayList<FollowerEvent>(targets.size());
		List<TargetUser> dissectedTargets= targets.convertToIndividualsFromSameOrigin();
		// A single builder holds the shared id, action, source, origin and time. Each loop pass
		// replaces only the target before build(), so two individual targets yield two
		// FollowerEvents with identical ids.
		FollowerEvent.Builder builder = FollowerEvent.newBuilder().setId(id).setAction(action)
												.setSource(source).setOrigin(origin).setTime(time);
		
		for (TargetUser user : dissectedTargets) {
			events.add(builder.setTarget(user).build());
		}
		
		// Returned read-only so the dissected set cannot be altered by callers.
		return Collections.unmodifiableList(events);
	}
	
	@Override
	public String toString() {
		// target prints the whole TargetUsers group, not the individual targets produced by
		// dissection.
		return Objects.toStringHelper(this)
				.add("id", id())
				.add("type", type())
				.add("source", source())
				.add("target", target())
				.add("action", action())
				.add("time", time())
				.add("origin", origin())
				.toString();
	}
}
