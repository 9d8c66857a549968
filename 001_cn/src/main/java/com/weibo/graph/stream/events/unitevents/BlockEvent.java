/*
 * Models a block event carrying an optional integer position, assembled through its nested
 * Builder. newBuilder() starts an empty builder, chained setters fill it, and build() copies
 * whatever is set into an event that offers only accessors. The genre is preset to BLOCK. Every
 * setter except setPosition rejects null, yet build() enforces nothing, so fields never set are
 * null in the event. toString uses the project's own Objects helper, not Guava's.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.Drivenable;
import com.weibo.graph.stream.events.Genre;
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
public class BlockEvent extends AbstractEvent implements UnitEvent {
	/**
	 * Exposes the key for the event's extra field: POSITION.fieldName() returns "position",
	 * matching the label toString uses.
	 */
	public enum BlockEventFields {
		POSITION {
			public String fieldName() { return POSITION_FIELD_NAME; }
		};
		
		private static final String POSITION_FIELD_NAME = "position";
		public abstract String fieldName();
	}
	
	public static final class Builder implements EventBuilder<Builder> {
		private UUIDLongEventId id_;
		/**
		 * Fixed at BLOCK. clear() leaves it alone and there is no setter, so type() on every built
		 * event is BLOCK.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.BLOCK;
		private SourceUser source_;
		private TargetUser target_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		/**
		 * Boxed so that a position can be absent. It stays null until setPosition receives a
		 * value.
		 */
		private Integer position_;

		private static Builder create() { return new Builder(); } 
		/**
		 * Nulls every settable field so the builder can be reused. Events built earlier are
		 * unaffected because they hold their own copies of the references.
		 */
		public Builder clear() {
			id_ = null;
			source_ = null;
			target_ = null;
			action_ = null;
			time_ = null;
			origin_ = null;
			position_ = null;
			return this;
		}		
		/**
		 * No field is required here; calling build() on a fresh builder yields an event whose
		 * accessors, apart from type(), all return null.
		 */
		public BlockEvent build() { return new BlockEvent(this); }
		
		public UUIDLongEventId getId() { return id_; }
		public Builder setId(UUIDLongEventId id) {
			id_ = Preconditions.checkNotNull(id);
			return this;
		}
		
		/**
		 * Declared as the wider Genre type, which compiles only because GraphGenreEnum is a Genre.
		 * The built event's type() still returns the concrete enum.
		 */
		public Genre getType( ) { return type_; }
		
		public SourceUser getSource() { return source_; }
		public Builder setSource(SourceUser source) {
			source_ = Preconditions.checkNotNull(source);
			return this;
		}
		
		public TargetUser getTarget() { return target_; }
		public Builder setTarget(TargetUser target) {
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
		public Integer getPosition() { return position_; }
		/**
		 * Accepts null and applies no range check, so 0 or -3 are stored exactly as given, and
		 * null clears the position.
		 */
		public Builder setPosition(Integer position) {
			position_ = position;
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
	private Integer position;
		
	/**
	 * Copies each builder reference into the event, so later builder changes do not reach an event
	 * that is already built.
	 */
	private BlockEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
		this.time = builder.time_;
		this.origin = builder.origin_;
		this.position = builder.position_;
	}
	
	public UUIDLongEventId id() { return id; }
	public GraphGenreEnum type() { return type; }
	public SourceUser source() { return source; }
	public TargetUser target() { return target; }
	public GraphHappeningEnum action() { return action; }
	public MillisecondsTime time() { return time; }
	public GraphOrigin origin() { return origin; }
	public Integer position() { return position; }
	/**
	 * Passes each accessor's value to the helper under its own label, with position last.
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
    		.add("position", position())
    		.toString();
    } 
}
