/*
 * Carries one mask or unmask event between two users. The users' roles follow the class comment:
 * the source is the masked user and the target is the one who masks. A Builder from newBuilder
 * takes the values through setters that reject null, and build copies them into the private
 * constructor. The genre is preset to MASK. Accessors and toString only read the copied fields.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Preconditions;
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
import com.weibo.graph.util.Objects;

/**
 * 
 *  微博关注单元事件（屏蔽事件）
 * 属性：[id][type][source][target][action][time][origin]
 * <p><b>id</b>: 平台微博业务全局id</p>
 * 
 * <p><b>type</b>: 事件类型，{@link MaskEvent}</p>
 * 
 * <p><b>source</b>: 源用户（被屏蔽用户）</p>
 * 
 * <p><b>target</b>: 目标用户（屏蔽动作发起人）</p>
 * 
 * <p><b>action</b>: 行为动作（屏蔽、解除屏蔽）</p>
 * 
 * <p><b>time</b>: 事件发生的时间</p>
 * 
 * <p><b>origin</b>: 事件源</p>
 * 
 * <p><b>additional</b>: 不适用</p>
 * 
 */
public class MaskEvent extends AbstractEvent implements UnitEvent {

	/**
	 * Set once in the constructor; holds null for anything the builder never received.
	 */
	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private TargetUser target;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
	
	/**
	 * Mutable and reusable across events. build copies its references, so later edits to the
	 * builder do not affect events already built.
	 */
	public static final class Builder implements
			EventBuilder<Builder> {

		private UUIDLongEventId id_;
		/**
		 * No setter, and clear skips it, so every event from this builder has type MASK.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.MASK; // valued
		private SourceUser source_;
		private TargetUser target_;
		private GraphHappeningEnum action_; // enum
		private MillisecondsTime time_;
		private GraphOrigin origin_; // enum

		/**
		 * Private, so newBuilder is the outside entry point.
		 */
		private static Builder create() {
			return new Builder();
		}

		/**
		 * Nulls id, source, target, action, time and origin so the builder can be refilled. The
		 * MASK type is kept.
		 */
		@Override
		public Builder clear() {
			this.id_ = null;
			// type_不能reset
			this.source_ = null;
			this.target_ = null;
			this.action_ = null;
			this.time_ = null;
			this.origin_ = null;
			return this;
		}
		
		@Override
		public MaskEvent build() {
			return new MaskEvent(this);
		}

		/* ==== inner getters and setters ==== */
		public UUIDLongEventId getId() {
			return id_;
		}

		/**
		 * checkNotNull throws NullPointerException on null and otherwise returns its argument, so
		 * a set field can only be emptied by clear.
		 */
		public Builder setId(UUIDLongEventId id) {
			this.id_ = Preconditions.checkNotNull(id);
			return this;
		}

		public GraphGenreEnum getType() {
			return type_;
		}

		// NO setter for type
		
		public SourceUser getSource() {
			return source_;
		}

		public Builder setSource(SourceUser source) {
			this.source_ = Preconditions.checkNotNull(source);
			return this;
		}
		
		public TargetUser getTarget() {
			return target_;
		}

		public Builder setTarget(TargetUser target) {
			this.target_ = Preconditions.checkNotNull(target);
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
	
	/**
	 * Returns a fresh builder on each call, with type preset and everything else null.
	 */
	public static final Builder newBuilder() {
		return Builder.create();
	}

	/**
	 * Takes the builder's references as they are now; the event shares those objects with the
	 * builder.
	 */
	private MaskEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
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
	public TargetUser target() {
		return this.target;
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
	
	/**
	 * Outputs the seven values in the order id, type, source, target, action, time, origin. A
	 * missing field shows as null input.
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
