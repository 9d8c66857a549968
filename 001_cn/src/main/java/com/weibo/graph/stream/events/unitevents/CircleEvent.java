/*
 * Models a circle event whose target is a Circle rather than a user. The event is assembled
 * through a nested Builder: newBuilder() gives an empty builder, null-rejecting chained setters
 * fill it, and build() copies the references into an event with accessors only. The genre is
 * preset to CIRCLE. No extra field or field-name enum exists here, and build() performs no checks,
 * so unset fields stay null.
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
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.util.Objects;

@Drivenable
public class CircleEvent extends AbstractEvent implements UnitEvent {
	
	public static final class Builder implements EventBuilder<Builder>{
		private UUIDLongEventId id_;
		/**
		 * Preset to CIRCLE. clear() skips it and there is no setter, so every CircleEvent reports
		 * type() as CIRCLE.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.CIRCLE;
		private SourceUser source_;
		/**
		 * Typed as Circle, not TargetUser, so both the builder's getTarget and the event's
		 * target() return the circle itself.
		 */
		private Circle target_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		
		private static Builder create() { return new Builder(); } 
		/**
		 * Returns every settable field to null so the builder can be reused; events built before
		 * the call keep their values.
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
		 * Builds even when nothing was set; in that case every accessor except type() returns
		 * null.
		 */
		public CircleEvent build() { return new CircleEvent(this); }
		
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
		
		public Circle getTarget() { return target_; }
		/**
		 * Guava checkNotNull throws NullPointerException on a null circle and leaves any earlier
		 * target in place.
		 */
		public Builder setTarget(Circle target) {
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
	private Circle target;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;

	/**
	 * Copies references field by field into the event's own fields, so later changes to the
	 * builder never reach a built event.
	 */
	private CircleEvent(Builder builder) {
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
	public Circle target() { return target; }
	public GraphHappeningEnum action() { return action; }
	public MillisecondsTime time() { return time; }
	public GraphOrigin origin() { return origin; }
	/**
	 * Lists the seven accessor values under their names via the project's Objects helper. No extra
	 * field follows origin.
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
