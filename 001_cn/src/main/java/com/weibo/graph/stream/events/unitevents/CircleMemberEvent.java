/*
 * Models an event about a user's membership in a circle. The target is a TargetUser, and the
 * circle travels as an optional extra field. A nested Builder collects values through chained
 * setters, and build() copies them into an event that offers only accessors. The genre is preset
 * to CIRCLE_MEMBER. Setters for the common fields reject null, setCircle does not, and build()
 * validates nothing, so unset fields read as null.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.Circle;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.Drivenable;
import com.weibo.graph.stream.events.UnitEvent;
import com.weibo.graph.stream.events.local.EventBuilder;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.util.Objects;

@Drivenable
public class CircleMemberEvent extends AbstractEvent implements UnitEvent {
	/**
	 * Provides the key for the extra field: CIRCLE.fieldName() returns "circle", the same label
	 * toString gives circle().
	 */
	public enum CircleMemberEventFields {
		CIRCLE {
			public String fieldName() { return CIRCLE_FIELD_NAME; }
		};
		
		private static final String CIRCLE_FIELD_NAME = "circle";
		public abstract String fieldName();
	}
	
	public static final class Builder implements EventBuilder<Builder> {
		private UUIDLongEventId id_;
		/**
		 * Fixed at CIRCLE_MEMBER. clear() leaves it in place and there is no setter, so type()
		 * never differs between events built here.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.CIRCLE_MEMBER;
		private SourceUser source_;
		private TargetUser target_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		private Circle circle_;

		private static Builder create() { return new Builder(); } 
		/**
		 * Nulls every settable field, including circle_, so the builder can be reused for another
		 * membership event.
		 */
		public Builder clear() {
			id_ = null;
			source_ = null;
			target_ = null;
			action_ = null;
			time_ = null;
			origin_ = null;
			circle_ = null;
			return this;
		}		
		/**
		 * Does not require a circle or any other field; missing values become null in the event.
		 */
		public CircleMemberEvent build() { return new CircleMemberEvent(this); }
		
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
		
		public TargetUser getTarget() { return target_; }
		public Builder setTarget(TargetUser target) {
			// Guava checkNotNull throws NullPointerException on null and keeps the previous
			// target. Unlike CircleEvent, the target here is a user.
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
		public Circle getCircle() { return circle_; }
		/**
		 * Accepts null without complaint, so setCircle(null) removes a circle set earlier. An
		 * event can therefore be built with circle() returning null.
		 */
		public Builder setCircle(Circle circle) {
			circle_ = circle;
			return this;
		}
	}

	public static final Builder newBuilder() { return Builder.create(); }
	
	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private TargetUser target;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
	private Circle circle;
		
	/**
	 * Takes each builder reference into the event's own fields, so later calls on the builder
	 * leave this event unchanged.
	 */
	private CircleMemberEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
		this.time = builder.time_;
		this.origin = builder.origin_;
		this.circle = builder.circle_;
	}
	
	public UUIDLongEventId id() { return id; }
	public GraphGenreEnum type() { return type; }
	public SourceUser source() { return source; }
	public TargetUser target() { return target; }
	public GraphHappeningEnum action() { return action; }
	public MillisecondsTime time() { return time; }
	public GraphOrigin origin() { return origin; }
	public Circle circle() { return circle; }
	/**
	 * Passes all eight accessor values to the project's Objects helper, circle last.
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
    		.add("circle", circle())
    		.toString();
    } 
}
