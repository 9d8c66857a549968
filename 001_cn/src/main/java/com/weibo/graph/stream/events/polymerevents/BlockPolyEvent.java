/*
 * Represents one block action by a single source user against a group of target users, and splits
 * it into one BlockEvent per individual target. The nested Builder collects the values, and the
 * private constructor copies them into the event, which exposes them through accessors.
 * dissectedEvents loads the shared fields into one BlockEvent builder and builds an event for each
 * target. The genre is always BLOCK because nothing can change it. The targets must be set before
 * dissectedEvents is called.
 */
package com.weibo.graph.stream.events.polymerevents;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.Genre;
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
import com.weibo.graph.stream.events.unitevents.BlockEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockPolyEvent extends AbstractEvent implements PolymerEvent {
	
	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private TargetUsers targets;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
	
	/**
	 * Optional position passed on to every dissected BlockEvent; it may be null because
	 * setPosition does no null check.
	 */
	private Integer position;

	public static final class Builder implements EventBuilder<Builder> {

		private UUIDLongEventId id_;
		/**
		 * Preset genre with no setter, and clear() leaves it untouched, so every built event
		 * reports BLOCK.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.BLOCK;
		private SourceUser source_;
		private TargetUsers targets_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		private Integer position_;
		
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
			position_ = null;
			return this;
		}

		@Override
		public BlockPolyEvent build() {
			return new BlockPolyEvent(this);
		}

		public UUIDLongEventId getId() {
			return id_;
		}

		public Builder setId(UUIDLongEventId id) {
			// checkNotNull throws NullPointerException on a null argument; every setter here does
			// the same except setPosition.
			this.id_ = Preconditions.checkNotNull(id);
			return this;
		}

		public Genre getType() {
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
		
		public Integer getPosition() {
			return position_;
		}
		
		public Builder setPosition(Integer position) {
			this.position_ = position;
			return this;
		}
		
		
	}
	
	public static final Builder newBuilder() {
		return Builder.create();
	}
	
	/**
	 * Copies the builder's field references, so later setter calls or clear() on that builder do
	 * not alter this event.
	 */
	private BlockPolyEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.targets = builder.targets_;
		this.time = builder.time_;
		this.origin = builder.origin_;
		this.position = builder.position_;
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
	
	public Integer position() {
		return this.position;
	}
	
	@Override
	public List<BlockEvent> dissectedEvents() {
		// targets.size() only sets the initial capacity. The number of events equals the number of
		// entries from convertToIndividualsFromSameOrigin. If targets was never set, this line
		// throws NullPointerException.
		List<BlockEvent> events =  new ArrayList<BlockEvent>(targets.size());
		List<TargetUser> dissectedTargets= targets.convertToIndividualsFromSameOrigin();
		// One builder is filled once and reused, and only the target changes between build()
		// calls. All dissected events therefore share id, action, source, origin, time and
		// position. For example, three individual targets give three BlockEvents that differ only
		// in target, and no targets give an empty list.
		BlockEvent.Builder builder = BlockEvent.newBuilder().setId(id).setAction(action)
				.setSource(source).setOrigin(origin).setTime(time).setPosition(position);
		
		for (TargetUser user : dissectedTargets) {
			events.add(builder.setTarget(user).build());
		}
		
		// Unmodifiable wrapper, so callers cannot add or remove dissected events.
		return Collections.unmodifiableList(events);
	}
	
	@Override
	public String toString() {
		// Guava's toStringHelper prints the class name and each labelled field, null fields
		// included; target shows the whole TargetUsers group rather than the individuals.
		return Objects.toStringHelper(this)
				.add("id", id())
				.add("type", type())
				.add("source", source())
				.add("target", target())
				.add("action", action())
				.add("time", time())
				.add("origin", origin())
				.add("position", position())
				.toString();
	}
	
}
