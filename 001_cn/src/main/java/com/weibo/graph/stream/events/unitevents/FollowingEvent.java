/*
 * Carries one following-relation event, plus an optional flag saying whether the target should be
 * notified. As with the other unit events, a Builder from newBuilder collects the values and build
 * copies them into the private constructor. The genre is preset to FOLLOWING. The flag travels the
 * same way but, unlike the other fields, its setter accepts null. FollowingEventFields gives a
 * fixed name for that extra field, separate from the label toString uses.
 */
package com.weibo.graph.stream.events.unitevents;

import com.google.common.base.Preconditions;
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

/**
 * 
 *  微博关注单元事件（关注事件）<br>
 * 属性：[id][type][source][target][action][time][origin]
 * <p><b>id</b>: 平台微博业务全局id</p>
 * 
 * <p><b>type</b>: 事件类型，{@link FollowingEvent}</p>
 * 
 * <p><b>source</b>: 源用户（本人）</p>
 * 
 * <p><b>target</b>: 目标用户（被关注的用户）</p>
 * 
 * <p><b>action</b>: 行为动作（关注或取消关注）</p>
 * 
 * <p><b>time</b>: 事件发生的时间</p>
 * 
 * <p><b>origin</b>: 事件源</p>
 * 
 * <p><b>additional</b>: 目前仅一个信息，提示target用户是否需要知道有人关注了他</p>
 *
 */
@Drivenable
public class FollowingEvent extends AbstractEvent implements UnitEvent {

	/**
	 * Set only by the constructor; a value the builder never received stays null.
	 */
	private UUIDLongEventId id;
	private GraphGenreEnum type;
	private SourceUser source;
	private TargetUser target;
	private GraphHappeningEnum action;
	private MillisecondsTime time;
	private GraphOrigin origin;
	
	/**
	 * Has three states: true, false or null. Null means setNoticing was never called or was called
	 * with null, because that setter has no null check.
	 */
	private Boolean noticing; // 是否需要通知target用户
	
	/** 此枚举类定义微博关注边的附加信息名字 */
	public static enum FollowingEventFields {
		
		NOTICING {
			@Override
			public String fieldName() {
				return NOTICING_FIELD_NAME;
			}
		}; // end of noticing
		
		/**
		 * Read only when fieldName is called, after the enum is initialized, so declaring it below
		 * the constant causes no problem.
		 */
		private static final String NOTICING_FIELD_NAME = "ndntc";
		
		public abstract String fieldName();
	}
	
	public static final class Builder implements
			EventBuilder<Builder> {

		private UUIDLongEventId id_;
		/**
		 * No setter exists and clear leaves it alone, so every event from this builder has type
		 * FOLLOWING.
		 */
		private GraphGenreEnum type_ = GraphGenreEnum.FOLLOWING; // valued
		private SourceUser source_;
		private TargetUser target_;
		private GraphHappeningEnum action_; // enum
		private MillisecondsTime time_;
		private GraphOrigin origin_; // enum

		private Boolean noticing_; // 是否需要通知target用户
		
		/**
		 * Private, so newBuilder is the entry point from outside.
		 */
		private static Builder create() {
			return new Builder();
		}

		/**
		 * Nulls every settable field, including the notice flag, so a reused builder does not
		 * carry the previous event's values forward.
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

			// Without this reset, a flag set for one event would leak into the next event built
			// from the same builder.
			this.noticing_ = null;
			
			return this;
		}

		@Override
		public FollowingEvent build() {
			return new FollowingEvent(this);
		}

		/* ==== inner getters and setters ==== */
		public UUIDLongEventId getId() {
			return id_;
		}

		/**
		 * checkNotNull throws NullPointerException for null and returns the argument otherwise.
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

		/**
		 * Accepts null, unlike the other setters, so a caller can drop just this flag without
		 * calling clear.
		 */
		public Builder setNoticing(Boolean noticing) {
			this.noticing_ = noticing;
			return this;
		}
		
		public Boolean getNoticing() {
			return noticing_;
		}
		
	}
	
	/**
	 * Returns a new builder each time, with type preset and all other fields null.
	 */
	public static final Builder newBuilder() {
		return Builder.create();
	}

	/**
	 * Copies the builder's current references, including the flag, so later builder changes do not
	 * reach this event.
	 */
	private FollowingEvent(Builder builder) {
		this.id = builder.id_;
		this.type = builder.type_;
		this.action = builder.action_;
		this.source = builder.source_;
		this.target = builder.target_;
		this.time = builder.time_;
		this.origin = builder.origin_;
		this.noticing = builder.noticing_;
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
	 * Returns a Boolean that may be null. Unboxing it to boolean throws NullPointerException when
	 * the flag was never set.
	 */
	public Boolean noticing() {
		return this.noticing;
	}
	
	@Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("id", id())
                .add("type", type())
                .add("source", source())
                .add("target", target())
                .add("action", action())
                .add("time", time())
                .add("origin", origin())
                .add("needNotice", noticing())
                .toString();
    }
}
