/*
 * Checks the event stream with no store involved: a follow-removal event goes through
 * GraphEventsConverter, which the test expects to return the event itself first, followed by
 * derived events that share its id. Each event is then written as JSON under the Event type and
 * read back. The first test builds its Gson from a directly created GraphGsonConfigurer. The
 * second takes the configurer from the Spring contexts and closes them at once, so only the built
 * Gson outlives the context.
 */
package com.weibo.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.weibo.graph.container.spring.GraphGsonConfigurer;
import com.weibo.graph.model.CircleForUnsettledFollowing;
import com.weibo.graph.stream.events.Event;
import com.weibo.graph.stream.events.GraphEventsConverter;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.local.WeiboInnerSocketAddress;
import com.weibo.graph.stream.events.unitevents.BlockEvent;
import com.weibo.graph.stream.events.unitevents.FollowingEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The event stream as a library: a unit event converted into the events it drives, coded as JSON
 * by the graph's Gson.
 */
public class GraphEventStreamTest {

	/**
	 * Builds a DELETE following event with fixed id, users, time and origin, so that the
	 * expectations below, such as the number of derived events, do not depend on the clock.
	 */
	private static FollowingEvent unfollow() {
		return FollowingEvent.newBuilder().setId(UUIDLongEventId.eventId(3919000000000001L))
				.setSource(SourceUser.source(1919000201L)).setTarget(TargetUser.target(1919000202L))
				.setAction(GraphHappeningEnum.DELETE).setTime(MillisecondsTime.time(1500000000000L))
				.setOrigin(GraphOrigin.origin(new WeiboInnerSocketAddress("10.0.0.1", 8080))).build();
	}

	@Test
	public void anUnfollowDrivesAliasCircleMemberAndCircleEventsAndTravelsAsJson() {
		FollowingEvent event = unfollow();
		// convert is expected to keep the original at index 0 and append one alias, one
		// circle-member and one circle event, in that order, for four in all.
		List<Event> events = new GraphEventsConverter().convert(event);
		assertSame(event, events.get(0));
		assertEquals(4, events.size());
		assertEquals(GraphGenreEnum.ALIAS, events.get(1).type());
		assertEquals(GraphGenreEnum.CIRCLE_MEMBER, events.get(2).type());
		assertEquals(GraphGenreEnum.CIRCLE, events.get(3).type());
		// Every derived event carries the source event's id, which ties it back to the unfollow
		// that caused it.
		for (Event derived : events) {
			assertEquals(event.id(), derived.id());
		}

		Gson gson = new GraphGsonConfigurer().configure().create();
		// Both directions name Event.class, the interface, so the concrete class has to be carried
		// in the JSON by the configured Gson; the instanceof check below proves that it is.
		String json = gson.toJson(event, Event.class);
		Event read = gson.fromJson(json, Event.class);
		assertTrue(json, read instanceof FollowingEvent);
		// Ids are compared by their inner long value, and the other fields by equals.
		assertEquals(event.id().id(), read.id().id());
		assertEquals(event.source(), read.source());
		assertEquals(event.target(), read.target());
		assertEquals(GraphHappeningEnum.DELETE, read.action());
		assertEquals(event.time(), read.time());
	}

	@Test
	public void theEventsOfAnUnfollowAndOfABlockTravelAsJsonWithTheUnsettledFollowingsCircle() {
		// Builds the Gson from the Spring-managed configurer, so anything the XML wires into it is
		// included; the context is closed in finally because only the Gson is needed afterwards.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("classpath:resource/applicationContext-resource.xml", "classpath:applicationContext.xml");
		Gson gson;
		try {
			gson = ctx.getBean("graphGsonConfigurer", GraphGsonConfigurer.class).configure().create();
		} finally {
			ctx.close();
		}
		GraphOrigin origin = GraphOrigin.origin(new WeiboInnerSocketAddress("10.0.0.1", 8080));
		FollowingEvent unfollow = FollowingEvent.newBuilder().setId(UUIDLongEventId.eventId(3928250000000101L))
				.setSource(SourceUser.source(1928250101L)).setTarget(TargetUser.target(1928250102L))
				.setAction(GraphHappeningEnum.DELETE).setTime(MillisecondsTime.time(1500000000000L)).setOrigin(origin).build();
		BlockEvent block = BlockEvent.newBuilder().setId(UUIDLongEventId.eventId(3928250000000102L))
				.setSource(SourceUser.source(1928250103L)).setTarget(TargetUser.target(1928250104L))
				.setAction(GraphHappeningEnum.INSERT).setTime(MillisecondsTime.time(1500000000000L)).setOrigin(origin).build();
		List<Event> events = new ArrayList<Event>(new GraphEventsConverter().convert(unfollow));
		events.addAll(new GraphEventsConverter().convert(block));
		// The unfollow yields 4 events, as in the first test, so the block accounts for the other
		// 9 of the 13.
		assertEquals(13, events.size());

		int unsettled = 0;
		for (Event event : events) {
			String json = gson.toJson(event, Event.class);
			Event read = gson.fromJson(json, Event.class);
			// Equal toString output stands for a full round trip, since the events of different
			// types are not compared field by field here.
			assertEquals(event.toString(), read.toString());
			if (event.target() instanceof CircleForUnsettledFollowing) {
				assertTrue(json, read.target() instanceof CircleForUnsettledFollowing);
				unsettled++;
			}
		}
		// Three of the thirteen events target the circle for unsettled followings, and each must
		// keep that target type after decoding.
		assertEquals(3, unsettled);

		CircleForUnsettledFollowing circle = CircleForUnsettledFollowing.circle(1928250102L);
		// The circle is encoded as a one-field object that holds the user id under the key shown,
		// not under id.
		assertEquals("{\"prpretr\":1928250102}", gson.toJson(circle));
		assertEquals(circle.toString(), gson.fromJson("{\"prpretr\":1928250102}", CircleForUnsettledFollowing.class).toString());
		// JSON that lacks that key decodes to null rather than to a circle with a zero id.
		assertNull(gson.fromJson("{\"id\":0}", CircleForUnsettledFollowing.class));
	}
}
