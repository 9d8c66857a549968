/*
 * Models an alias event as a value object assembled through its nested Builder. newBuilder()
 * returns an empty builder, chained setters fill it, and build() copies the builder's current
 * references into a new event that exposes only accessors. The genre is preset to ALIAS inside the
 * builder, and no setter can change it. Every setter except setAlias rejects null, but build()
 * checks nothing, so any field never set reads back as null from the event.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.model.Alias;
import com.weibo.graph.stream.events.AbstractEvent;
import com.weibo.graph.stream.events.UnitEvent;
import com.weibo.graph.stream.events.local.EventBuilder;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;

public class AliasEvent extends AbstractEvent implements UnitEvent {
	/**
	 * Names the one field this event carries beyond the common ones. ALIAS.fieldName() returns
	 * "alias", the same key toString uses for alias().
	 */
	public enum AliasEventFields {
		ALIAS {
			public String fieldName() { return ALIAS_FIELD_NAME; }
		};
		
		private static final String ALIAS_FIELD_NAME = "alias";
		public abstract String fieldName();
	}
	
	public static final class Builder implements EventBuilder<Builder> {
		private UUIDLongEventId id_;
		/**
		 * Preset to ALIAS, with no setter, and clear() never resets it, so every event built here
		 * reports type() as ALIAS.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.ALIAS;
		private SourceUser source_;
		private TargetUser target_;
		private GraphHappeningEnum action_;
		private MillisecondsTime time_;
		private GraphOrigin origin_;
		private Alias alias_;

		private static Builder create() { return new Builder(); } 
		/**
		 * Resets every settable field to null so one builder can be reused for another event.
		 * Events already built keep the values they copied.
		 */
		public Builder clear() {
			id_ = null;
			source_ = null;
			target_ = null;
			action_ = null;
			time_ = null;
			origin_ = null;
			alias_ = null;
			return this;
		}		
		/**
		 * Performs no validation: a builder that never received setId or setSource still builds,
		 * and id() or source() then return null.
		 */
		public AliasEvent build() { return new AliasEvent(this); }
		
		public UUIDLongEventId getId() { return id_; }
		/**
		 * Guava checkNotNull throws NullPointerException on null before the assignment, so id_
		 * keeps its earlier value. The same guard applies to source, target, action, time and
		 * origin.
		 */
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
		public Alias getAlias() { return alias_; }
		/**
		 * Unlike the other setters, this one accepts null, so setAlias(null) clears an alias set
		 * earlier.
		 */
		public Builder setAlias(Alias alias) {
			alias_ = alias;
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
	private Alias alias;
		
	/**
	 * Copies each reference into the event's own fields. A later setter call or clear() on the
	 * builder therefore does not change this event, though the referenced objects are shared.
	 */
	private AliasEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
		this.time = builder.time_;
		this.origin = builder.origin_;
		this.alias = builder.alias_;
	}
	
	public UUIDLongEventId id() { return id; }
	public GraphGenreEnum type() { return type; }
	public SourceUser source() { return source; }
	public TargetUser target() { return target; }
	public GraphHappeningEnum action() { return action; }
	public MillisecondsTime time() { return time; }
	public GraphOrigin origin() { return origin; }
	public Alias alias() { return alias; }
	/**
	 * With Guava's helper, an event given only an id prints as AliasEvent{id=..., type=ALIAS,
	 * source=null, ..., alias=null}, so unset fields show up as null.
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
    		.add("alias", alias())
    		.toString();
    } 
}
