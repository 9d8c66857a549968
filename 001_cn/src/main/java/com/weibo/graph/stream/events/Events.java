/*
 * Builds graph-stream events with static factory methods and classifies events by kind. Each
 * factory starts a fresh builder for its event type and sets an id, a fixed action (INSERT, DELETE
 * or UPDATE), a source, one target or a set of targets, an origin and a time, then returns
 * build(). Required arguments pass through Guava checkNotNull, which throws NullPointerException
 * with the given message. Methods taking TargetUser return unit event types, and those taking
 * TargetUsers return poly event types. No state is shared, so the methods can be called
 * independently and in any order.
 */
package com.weibo.graph.stream.events;

import static com.google.common.base.Preconditions.checkNotNull;

import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Circle;
import com.weibo.graph.model.CircleForUnsettledFollowing;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.TargetUsers;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.polymerevents.BlockPolyEvent;
import com.weibo.graph.stream.events.polymerevents.FollowerPolyEvent;
import com.weibo.graph.stream.events.polymerevents.FollowingPolyEvent;
import com.weibo.graph.stream.events.polymerevents.MaskPolyEvent;
import com.weibo.graph.stream.events.polymerevents.PrivatePolyEvent;
import com.weibo.graph.stream.events.unitevents.AliasEvent;
import com.weibo.graph.stream.events.unitevents.BlockEvent;
import com.weibo.graph.stream.events.unitevents.CircleEvent;
import com.weibo.graph.stream.events.unitevents.CircleMemberEvent;
import com.weibo.graph.stream.events.unitevents.FollowerEvent;
import com.weibo.graph.stream.events.unitevents.FollowingEvent;
import com.weibo.graph.stream.events.unitevents.MaskEvent;
import com.weibo.graph.stream.events.unitevents.PrivateEvent;

/**
 * Holds only static members and no fields; every call makes a new builder and leaves nothing
 * behind.
 */
public final class Events {
	/**
	 * Records an INSERT on the following relation with a caller-chosen notice flag. The boxed
	 * needNotice is null-checked like the others, and checks run in chain order, so with eventId
	 * and timestamp both null the message names eventId.
	 */
	public static FollowingEvent addFollowingEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp, Boolean needNotice) {
		FollowingEvent.Builder event = FollowingEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setNoticing(checkNotNull(needNotice, "needNotice must not be null"));
        return event.build();
	}  
	
	/**
	 * Same as addFollowingEvent except that it takes no flag and always sets noticing to
	 * Boolean.TRUE.
	 */
	public static FollowingEvent addFollowingEventWithNotice(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		FollowingEvent.Builder event = FollowingEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setNoticing(Boolean.TRUE);
        return event.build();
	}  
	
	/**
	 * Multi-target INSERT for following: one event carries the whole TargetUsers set under one id
	 * and time, and the notice flag goes to setNoticing as passed.
	 */
	public static FollowingPolyEvent addFollowingEvents(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp, Boolean needNotice) {
		FollowingPolyEvent.Builder event = FollowingPolyEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setNoticing(needNotice);
        return event.build();
	}  
    
    /**
     * DELETE for one following edge; setNoticing is not called, so the flag keeps whatever the
     * builder holds by default.
     */
    public static FollowingEvent removeFollowingEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		FollowingEvent.Builder event = FollowingEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}  
    
    /**
     * Multi-target DELETE for following, with noticing left as the builder default, as in the
     * single-target removal.
     */
    public static FollowingPolyEvent removeFollowingEvents(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
    	FollowingPolyEvent.Builder event = FollowingPolyEvent.newBuilder();
    	event.setId(checkNotNull(eventId, "eventId must not be null"))
    	.setAction(GraphHappeningEnum.DELETE)
    	.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
    	.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
    	.setOrigin(checkNotNull(origin, "origin must not be null"))
    	.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
    }      
    
    /**
     * INSERT on the follower relation; unlike the following factories, follower events never set a
     * notice flag.
     */
    public static FollowerEvent addFollowerEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		FollowerEvent.Builder event = FollowerEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}  
    
	/**
	 * Multi-target follower INSERT; a null targetUsers throws before build() is reached.
	 */
	public static FollowerPolyEvent addFollowerEvents(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
		FollowerPolyEvent.Builder event = FollowerPolyEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}
    
    /**
     * DELETE of one follower edge, built the same way as addFollowerEvent but with the DELETE
     * action.
     */
    public static FollowerEvent removeFollowerEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		FollowerEvent.Builder event = FollowerEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}  
    
    /**
     * Multi-target follower DELETE; all targets share the single eventId and timestamp given.
     */
    public static FollowerPolyEvent removeFollowerEvents(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
    	FollowerPolyEvent.Builder event = FollowerPolyEvent.newBuilder();
    	event.setId(checkNotNull(eventId, "eventId must not be null"))
    	.setAction(GraphHappeningEnum.DELETE)
    	.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
    	.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
    	.setOrigin(checkNotNull(origin, "origin must not be null"))
    	.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
    }     
    
    /**
     * INSERT on the private relation between one source and one target.
     */
    public static PrivateEvent addPrivateEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		PrivateEvent.Builder event = PrivateEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}
    
    /**
     * DELETE of one private relation, matching addPrivateEvent field for field apart from the
     * action.
     */
    public static PrivateEvent removePrivateEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		PrivateEvent.Builder event = PrivateEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}       
    
    /**
     * Multi-target DELETE for the private relation, producing a PrivatePolyEvent.
     */
    public static PrivatePolyEvent removePrivateEvents(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
    	PrivatePolyEvent.Builder event = PrivatePolyEvent.newBuilder();
    	event.setId(checkNotNull(eventId, "eventId must not be null"))
    	.setAction(GraphHappeningEnum.DELETE)
    	.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
    	.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
    	.setOrigin(checkNotNull(origin, "origin must not be null"))
    	.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
    }     
    
    /**
     * INSERT of one mask relation from source to target.
     */
    public static MaskEvent addMaskEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		MaskEvent.Builder event = MaskEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}
    
	/**
	 * Multi-target mask INSERT; every argument including targetUsers must be non-null.
	 */
	public static MaskPolyEvent addMaskEvents(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
		MaskPolyEvent.Builder event = MaskPolyEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}  
    
    /**
     * DELETE of one mask relation, mirroring addMaskEvent except for the action.
     */
    public static MaskEvent removeMaskEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		MaskEvent.Builder event = MaskEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}       
    
    /**
     * Multi-target mask DELETE, returning a MaskPolyEvent.
     */
    public static MaskPolyEvent removeMaskEvents(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
    	MaskPolyEvent.Builder event = MaskPolyEvent.newBuilder();
    	event.setId(checkNotNull(eventId, "eventId must not be null"))
    	.setAction(GraphHappeningEnum.DELETE)
    	.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
    	.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
    	.setOrigin(checkNotNull(origin, "origin must not be null"))
    	.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
    }     
    
    /**
     * INSERT of one block relation; unlike the other factories it also calls setPosition, always
     * with 0, and no caller argument can change that.
     */
    public static BlockEvent addBlockEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		BlockEvent.Builder event = BlockEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.INSERT)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setPosition(0);
        return event.build();
	}
    
    /**
     * DELETE of one block relation; setPosition is not called here, so position stays at the
     * builder default.
     */
    public static BlockEvent removeBlockEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		BlockEvent.Builder event = BlockEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}       
    
    /**
     * Multi-target block DELETE, returning a BlockPolyEvent with no position set.
     */
    public static BlockPolyEvent removeBlockEvents(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUsers targetUsers, GraphOrigin origin, MillisecondsTime timestamp) {
    	BlockPolyEvent.Builder event = BlockPolyEvent.newBuilder();
    	event.setId(checkNotNull(eventId, "eventId must not be null"))
    	.setAction(GraphHappeningEnum.DELETE)
    	.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
    	.setTargets(checkNotNull(targetUsers, "targetUsers must not be null"))
    	.setOrigin(checkNotNull(origin, "origin must not be null"))
    	.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
    }     
    
    /**
     * Uses UPDATE rather than INSERT and attaches an Alias built from the two users' object()
     * values, the alias text and the raw timestamp. The setAlias arguments are evaluated after the
     * earlier setters in the chain, so sourceUser, targetUser and timestamp have already passed
     * their checks before object() and timestamp() are called on them.
     */
    public static AliasEvent dubAliaseEvent(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUser targetUser, String alias, GraphOrigin origin, MillisecondsTime timestamp) {
		AliasEvent.Builder event = AliasEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.UPDATE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setAlias(Alias.alias(sourceUser.object(), targetUser.object(), 
				checkNotNull(alias, "alias must not be null"), timestamp.timestamp()));
        return event.build();
	}
    
    /**
     * DELETE for an alias; no Alias payload is attached, so the event names only the source and
     * target pair.
     */
    public static AliasEvent resetAliaseEvent(UUIDLongEventId eventId, SourceUser sourceUser,
    		TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		AliasEvent.Builder event = AliasEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}
	
	/**
	 * DELETE of one target's membership in the given circle; circle is the last value checked, so
	 * a null circle throws only after all other arguments pass.
	 */
	public static CircleMemberEvent removeCircleMemberEvent(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp, Circle circle) {
		CircleMemberEvent.Builder event = CircleMemberEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"))
		.setCircle(checkNotNull(circle, "circle must not be null"));
        return event.build();
	}  
	
	/**
	 * Differs from removeCircleMemberEvent only in that no circle is set, so the event carries
	 * just the source and target pair with a DELETE action.
	 */
	public static CircleMemberEvent removeAnyPossibleCircleMemberEvents(UUIDLongEventId eventId, SourceUser sourceUser,
			TargetUser targetUser, GraphOrigin origin, MillisecondsTime timestamp) {
		CircleMemberEvent.Builder event = CircleMemberEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(checkNotNull(targetUser, "targetUser must not be null"))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}

	/**
	 * Takes no target parameter; the target is derived from the source by
	 * CircleForUnsettledFollowing.circle(sourceUser.object()). Because setSource runs first in the
	 * chain, a null sourceUser fails with the checkNotNull message before object() is called.
	 */
	public static CircleEvent flushCircleForUnsettledFollowingsEvent(UUIDLongEventId eventId, 
			SourceUser sourceUser, GraphOrigin origin, MillisecondsTime timestamp) {
		CircleEvent.Builder event = CircleEvent.newBuilder();
		event.setId(checkNotNull(eventId, "eventId must not be null"))
		.setAction(GraphHappeningEnum.DELETE)
		.setSource(checkNotNull(sourceUser, "sourceUser must not be null"))
		.setTarget(CircleForUnsettledFollowing.circle(sourceUser.object()))
		.setOrigin(checkNotNull(origin, "origin must not be null"))
		.setTime(checkNotNull(timestamp, "timestamp must not be null"));
        return event.build();
	}
	
	/**
	 * The null check matters: a bare instanceof would return false for null, but here a null event
	 * throws NullPointerException instead.
	 */
	public static boolean isUnitEvent(Event event){
		return checkNotNull(event, "event must not be null")  instanceof UnitEvent ;
	}
	
	/**
	 * Tests for the PolymerEvent type, which the poly events built above are expected to
	 * implement; null throws rather than returning false.
	 */
	public static boolean isPolymerEvent(Event event){
		return checkNotNull(event, "event must not be null")  instanceof PolymerEvent ;
	}
	
	/**
	 * Tests for the CartesianEvent type. None of the factories here builds one, but events from
	 * elsewhere can be classified; null throws.
	 */
	public static boolean isCartesianEvent(Event event){
		return checkNotNull(event, "event must not be null")  instanceof CartesianEvent ;
	}
}
