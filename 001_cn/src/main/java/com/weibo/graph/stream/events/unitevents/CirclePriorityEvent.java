/*
 * Models a circle-priority event whose target is an OrderedCircles value rather than a user. A
 * nested Builder gathers fields through null-rejecting chained setters, and build() copies them
 * into an event that exposes only accessors. The genre is preset to CIRCLE_PRIORITY. There is no
 * extra field, and build() checks nothing, so any field left unset reads back as null.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.OrderedCircles;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.UnitEvent;
import com.weibo.graph.stream.events.local.EventBuilder;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.util.Objects;

public class CirclePriorityEvent extends AbstractEvent implements UnitEvent {	
	public static final class Builder implements EventBuilder<Builder> {
		private UUIDLongEventId id_;
		/**
		 * Preset to CIRCLE_PRIORITY. No setter exists and clear() skips it, so every event built
		 * here reports that genre.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.CIRCLE_PRIORITY;
		private SourceUser source_;
		/**
		 * Holds an OrderedCircles value in place of a TargetUser; the event's target() returns the
		 * same reference.
		 */
		private OrderedCircles target_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;

		private static Builder create() { return new Builder(); } 
		/**
		 * Resets the six settable fields to null so the builder can be reused; events already
		 * built are not affected.
		 */
		public Builder clear() {
			id_ = null;
			source_ = null;
			target_ = null;
			action_ = null;
			time_ = null;
			origin_ = null;
			return this;
		}		
		/**
		 * Builds without any required field, so a fresh builder produces an event whose accessors
		 * other than type() return null.
		 */
		public CirclePriorityEvent build() { return new CirclePriorityEvent(this); }
		
		public UUIDLongEventId getId() { return id_; }
		public Builder setId(UUIDLongEventId id) {
			id_ = Preconditions.checkNotNull(id);
			return this;
		}
		
		public GraphGenreEnum getType( ) { return type_; }
		
		public SourceUser getSource() { return source_; }
		public Builder setSource(SourceUser source) {
			source_ = Preconditions.checkNotNull(source);
			return this;
		}
		
		public OrderedCircles getTarget() { return target_; }
		/**
		 * Guava checkNotNull throws NullPointerException on null and keeps any earlier target.
		 */
		public Builder setTarget(OrderedCircles target) {
			target_ = Preconditions.checkNotNull(target);
			return this;
		}
		
		public GraphHappeningEnum getAction() { return action_; }
		public Builder setAction(GraphHappeningEnum action) {
			action_ = Preconditions.checkNotNull(action);
			return this;
		}
		
		public MillisecondsTime getTime() { return time_; }
		public Builder setTime(MillisecondsTime time) {
			time_ = Preconditions.checkNotNull(time);
			return this;
		}
		
		public GraphOrigin getOrigin() { return origin_; }
		
		public Builder setOrigin(GraphOrigin origin) {
			origin_ = Preconditions.checkNotNull(origin);
			return this;
		}
	}

	public static final Builder newBuilder() { return Builder.create(); }
	
	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private OrderedCircles target;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
		
	/**
	 * Copies each builder reference into the event's own fields, separating the built event from
	 * later builder changes while sharing the referenced objects.
	 */
	private CirclePriorityEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
		this.time = builder.time_;
		this.origin = builder.origin_;
	}
	
	public UUIDLongEventId id() { return id; }
	public GraphGenreEnum type() { return type; }
	public SourceUser source() { return source; }
	public OrderedCircles target() { return target; }
	public GraphHappeningEnum action() { return action; }
	public MillisecondsTime time() { return time; }
	public GraphOrigin origin() { return origin; }
	/**
	 * Hands the seven accessor values to the project's Objects helper under their names, ending
	 * with origin.
	 */
	public String toString() { 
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
