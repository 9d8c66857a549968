/*
 * Expands one graph event into the list of events it implies, such as a block that also removes
 * follows, aliases and circle memberships in both directions. A static map, filled once at class
 * load, keys one converter per event class. convert looks up the converter by the event's exact
 * runtime class. Each converter picks a handler from the event's happening, and each handler
 * returns the original event first, followed by any derived events. Classes with no registered
 * converter yield an empty list.
 */
package com.weibo.graph.stream.events;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;

import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.local.UnsupportedHappeningType;
import com.weibo.graph.stream.events.unitevents.AliasEvent;
import com.weibo.graph.stream.events.unitevents.BlockEvent;
import com.weibo.graph.stream.events.unitevents.CircleEvent;
import com.weibo.graph.stream.events.unitevents.CircleMemberEvent;
import com.weibo.graph.stream.events.unitevents.FollowerEvent;
import com.weibo.graph.stream.events.unitevents.FollowingEvent;
import com.weibo.graph.stream.events.unitevents.MaskEvent;
import com.weibo.graph.stream.events.unitevents.PrivateEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphEventsConverter {
	private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
	private static final InternalLogger INFO_LOG = InternalLoggerFactory.getInstance("info");
	/**
	 * Holds six entries: Following, Follower, Alias, Block, Private and Mask events. It is written
	 * only in the static block, and convert only reads it.
	 */
	private static final Map<Type, Converterable> converters;
	
	static {
		// Each converter puts itself under its own class key. If two converters ever shared a key,
		// the one registered later would replace the earlier one.
		Map<Type, Converterable> thisConverters = new HashMap<>();
		new FollowingEventConverter().register(thisConverters);
		new FollowerEventConverter().register(thisConverters);
		new AliasEventConverter().register(thisConverters);
		new BlockEventConverter().register(thisConverters);
		new PrivateEventConverter().register(thisConverters);
		new MaskEventConverter().register(thisConverters);
		converters = thisConverters;
	}
	
	public List<Event> convert(Event event) {
		// A null event fails with a NullPointerException. Events that are not AbstractEvent skip
		// the drivenable check and go straight to lookup.
		if (checkNotNull(event, "event must not be null") instanceof AbstractEvent && !((AbstractEvent) event).isDrivenable() ) {
			throw new EventException(event.getClass().getName() + " is not a @Drivenable event, so can't be converted to other @Drivenable events");
		}
		
		// The lookup matches the exact runtime class, so a subclass of, say, FollowingEvent finds
		// no converter. Such events, and CircleEvent or CircleMemberEvent, fall through to the
		// empty list.
		Converterable converter = converters.get(event.getClass());
		if (converter != null) {
			List<Event> events = converter.convert(event);
			INFO_LOG.info("original event=[{}] has been converted into {} events listed as follows=[{}]", event, events.size(), events);
			// The converter builds a mutable list, and it is wrapped here so that callers cannot
			// change the result.
			return unmodifiableList(events);
		}
		
		return emptyList();
	}
		
	/**
	 * register stores the converter in the shared map. convert turns one event into the original
	 * plus its derived events.
	 */
	private static interface Converterable {
		void register(Map<Type, Converterable> map);
		List<Event> convert(Event event);
	}
	
	private static abstract class AbstractEventConverter implements Converterable {
		/**
		 * This is the map key the converter registers under. It is also the only class that
		 * GraphEventsConverter.convert will route to this converter.
		 */
		private final Type type;
		
		protected AbstractEventConverter(Type type) {
			this.type = checkNotNull(type, "type must not be null");
		}
		
		public void register(Map<Type, Converterable> map) {
			checkNotNull(map, "map must not be null").put(type, this);
			INFO_LOG.info("{} registered a converter {} for {}", GraphEventsConverter.class.getSimpleName(), getClass().getSimpleName(), type);
		}
		
		/**
		 * The main logic of conversion: dispatches the unit event to the handler
		 * matching its happening.
		 */
		public List<Event> convert(Event event) {
			Event thisEvent = checkNotNull(event, "event must not be null");
			// A non-unit event fails here with an IllegalArgumentException before its happening is
			// read.
			checkArgument(
					Events.isUnitEvent(thisEvent), 
					"the target of this event must be an instance of @interface=UnitEvent"
					);
			
			Happening eventHappening = thisEvent.action();
			// The checks run in order: insertion, modification, deletion, user-defined. If a
			// happening answered true to more than one, the first match wins.
			if (eventHappening.isInsertion()) {
				return convertInsertActionEvent(thisEvent);
			} else if (eventHappening.isModification()) {
				return convertUpdateActionEvent(thisEvent);
			} else if (eventHappening.isDeletion()) {
				return convertDeleteActionEvent(thisEvent);
			} else if (eventHappening.isUserDefined()) {
				return convertUserDefinedActionEvent(thisEvent);
			}
			
			// This is reached only when all four checks return false. The error is logged, then
			// the exception carries the happening.
			ERROR_LOG.error("unexpected happening from this event, supports only INSERT, DELETE, UPDATE and USER_DEFINED happening");
			throw new UnsupportedHappeningType("Unexpected happening throwed during convertion", eventHappening);
		}
		
		protected abstract List<Event> convertInsertActionEvent(Event event);
		
		protected abstract List<Event> convertUpdateActionEvent(Event event);
		
		protected abstract List<Event> convertDeleteActionEvent(Event event);
		
		/**
		 * Default handels of USER-DEFINED action is to log the informations, and return
		 * the event itself without any extra handlings.
		 */
		protected List<Event> convertUserDefinedActionEvent(Event event) {
			// Only the event's origin is logged, not the event itself.
			INFO_LOG.info("Recevied a USER_DEFINED action from {}", event.origin());
			return returnSingleEventList(event);
		}
		
		/**
		 * Null entries in others are skipped, while eventOne is always added first. For example, a
		 * block insert with eight non-null derived events gives nine entries, and with two nulls
		 * it gives seven. The capacity 1 + others.length is an upper bound on the size.
		 */
		final List<Event> returnEventsList(Event eventOne, Event ...others) {
			int length = 1 + others.length;
			List<Event> eventList = new ArrayList<>(length);
			eventList.add(eventOne);
			
			for (Event e : others) {
				if (e != null) {
					eventList.add(e);
				}
			}
			
			return eventList;
		}
		
		final List<Event> returnSingleEventList(Event event) {
			List<Event> singleEventList = new ArrayList<>(1);
			singleEventList.add(event);
			return singleEventList;
		}
	}
	
	/**
	 * Every happening returns just the original event. User-defined happenings behave the same way
	 * through the inherited default.
	 */
	private static class NoConvertingConverter extends AbstractEventConverter {
		
		private NoConvertingConverter(Type type) {
			super(type);
		}
		
		protected List<Event> convertInsertActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
		protected List<Event> convertUpdateActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
		protected List<Event> convertDeleteActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
	}
	
	private static class AliasEventConverter extends NoConvertingConverter {
		private AliasEventConverter() {
			super(AliasEvent.class);
		}
	}
	
	private static class FollowingEventConverter extends AbstractEventConverter {
		private FollowingEventConverter() {
			super(FollowingEvent.class);
		}
		
		protected List<Event> convertInsertActionEvent(Event event) {
			// The cast relies on the class-keyed lookup, which routes only FollowingEvent
			// instances here.
			FollowingEvent thisEvent = (FollowingEvent) checkNotNull(event, "event must not be null");
			// After a new follow, the source user's circles are flushed for unsettled followings.
			// The result is the original event plus this CircleEvent.
			CircleEvent unsettledEvent= Events.flushCircleForUnsettledFollowingsEvent(
					thisEvent.id(), 
					thisEvent.source(), 
					thisEvent.origin(), 
					thisEvent.time());
			return returnEventsList(event, unsettledEvent);
		}
		
		protected List<Event> convertDeleteActionEvent(Event event) {
			FollowingEvent thisEvent = (FollowingEvent) checkNotNull(event, "event must not be null");
			UUIDLongEventId eventId = thisEvent.id();
			SourceUser sourceUser = thisEvent.source();
			TargetUser targetUser = thisEvent.target();
			GraphOrigin origin = thisEvent.origin();
			MillisecondsTime timestamp = thisEvent.time();
			
			// Dropping a follow derives three events for the same source and target pair: an alias
			// reset, a removal of any circle membership, and a circle flush for the source. The
			// list keeps that order after the original event.
			AliasEvent aliasEvent = Events.resetAliaseEvent(eventId, sourceUser, targetUser, origin, timestamp);
			
			CircleMemberEvent memberEvent = Events.removeAnyPossibleCircleMemberEvents(eventId, sourceUser, targetUser, origin, timestamp);
			
			CircleEvent unsettledEvent= Events.flushCircleForUnsettledFollowingsEvent(eventId, sourceUser, origin, timestamp);
			return returnEventsList(thisEvent, aliasEvent, memberEvent, unsettledEvent);
		}
		
		protected List<Event> convertUpdateActionEvent(Event event) {
			return returnSingleEventList(event);
		}
	}
	
	private static class FollowerEventConverter extends AbstractEventConverter {
		private FollowerEventConverter() {
			super(FollowerEvent.class);
		}
		
		protected List<Event> convertInsertActionEvent(Event event) {
			FollowerEvent thisEvent = (FollowerEvent) checkNotNull(event, "event must not be null");
			// In a follower event, the user who gains the follower is the target. That user's id
			// becomes the source of the flush, so the flush applies to that user's circles.
			CircleEvent unsettledEvent= Events.flushCircleForUnsettledFollowingsEvent(
					thisEvent.id(), 
					SourceUser.source(thisEvent.target().object().longValue()), 
					thisEvent.origin(), 
					thisEvent.time());
			return returnEventsList(thisEvent, unsettledEvent);
		}
		
		protected List<Event> convertUpdateActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
		protected List<Event> convertDeleteActionEvent(Event event) {
			FollowerEvent thisEvent = (FollowerEvent) checkNotNull(event, "event must not be null");
			UUIDLongEventId eventId = thisEvent.id();
			SourceUser sourceUser = thisEvent.source();
			TargetUser targetUser = thisEvent.target();
			GraphOrigin origin = thisEvent.origin();
			MillisecondsTime timestamp = thisEvent.time();
			// The roles are swapped. For example, with source 5 and target 9, the membership
			// removal runs with source 9 and target 5, and the flush runs for 9.
			SourceUser newSource = SourceUser.source(targetUser.object().longValue());
			CircleMemberEvent memberEvent = Events.removeAnyPossibleCircleMemberEvents(
					eventId, 
					newSource, 
					TargetUser.target(sourceUser.object().longValue()), 
					origin, 
					timestamp);
			CircleEvent unsettledEvent= Events.flushCircleForUnsettledFollowingsEvent(eventId, newSource, origin, timestamp);
			return returnEventsList(thisEvent, memberEvent, unsettledEvent);
		}
		
	}
	
	private static class BlockEventConverter extends AbstractEventConverter {
		
		private BlockEventConverter() {
			super(BlockEvent.class);
		}
		
		protected List<Event> convertInsertActionEvent(Event event) {
			BlockEvent thisEvent = (BlockEvent) checkNotNull(event, "event must not be null");
			UUIDLongEventId eventId = thisEvent.id();
			SourceUser sourceUser = thisEvent.source();
			TargetUser targetUser = thisEvent.target();
			GraphOrigin origin = thisEvent.origin();
			MillisecondsTime timestamp = thisEvent.time();
			// These are the reversed roles, used to undo the relation from the target's side as
			// well as from the source's side.
			SourceUser targetSourceUser = SourceUser.source(targetUser.object().longValue());
			TargetUser sourceTargetUser = TargetUser.target(sourceUser.object().longValue());
			//{ remove two followings events
			FollowingEvent sourceRmTargetFollowingEvent = Events.removeFollowingEvent(eventId, sourceUser, targetUser, origin, timestamp);
			FollowingEvent targetRmSourceFollowingEvent = Events.removeFollowingEvent(eventId, targetSourceUser, sourceTargetUser, origin, timestamp);
			//{ reset two aliase events
			AliasEvent sourceRmTargetAliasEvent = Events.resetAliaseEvent(eventId, sourceUser, targetUser, origin, timestamp);
			AliasEvent targetRmSourceAliasEvent = Events.resetAliaseEvent(eventId, targetSourceUser, sourceTargetUser, origin, timestamp);
			//{ remove two possible CircleMemberEvent
			CircleMemberEvent sourceRmTargetCircleMemberEvent = Events.removeAnyPossibleCircleMemberEvents(eventId, sourceUser, targetUser, origin, timestamp);
			CircleMemberEvent targetRmSourceCircleMemberEvent = Events.removeAnyPossibleCircleMemberEvents(eventId, targetSourceUser, sourceTargetUser, origin, timestamp);
			//{ flush two CircleEvents
			CircleEvent sourceUnsettledEvent = Events.flushCircleForUnsettledFollowingsEvent(eventId, sourceUser, origin, timestamp);
			CircleEvent targetUnsettledEvent = Events.flushCircleForUnsettledFollowingsEvent(eventId, targetSourceUser, origin, timestamp);
			return returnEventsList(
					thisEvent, 
					sourceRmTargetFollowingEvent, 
					targetRmSourceFollowingEvent, 
					sourceRmTargetAliasEvent, 
					targetRmSourceAliasEvent, 
					sourceRmTargetCircleMemberEvent, 
					targetRmSourceCircleMemberEvent, 
					sourceUnsettledEvent, 
					targetUnsettledEvent
					);
		}
		
		/**
		 * Updating or deleting a block derives nothing, so only the original event is returned.
		 */
		protected List<Event> convertUpdateActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
		protected List<Event> convertDeleteActionEvent(Event event) {
			return returnSingleEventList(event);
		}
		
	}
	
	private static class PrivateEventConverter extends NoConvertingConverter {
		private PrivateEventConverter() {
			super(PrivateEvent.class);
		}
	}
	
	private static class MaskEventConverter extends NoConvertingConverter {
		private MaskEventConverter() {
			super(MaskEvent.class);
		}
	}
	
}
