/*
 * Builds a three-handler pipeline in which the middle handler throws, then fires one event from
 * the first context. The test checks that the throw stops the event there and reaches that
 * handler's own exceptionCaught. It then removes and replaces handlers and checks the pipeline's
 * lookups. Each Recorder records the event and then calls ctx.fireEventTriggered. That forwarding
 * is the only thing that moves an event to the next handler.
 */
package com.weibo.graph.stream.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weibo.graph.stream.events.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The event pipeline (package-private, so from its own package): events go to the inbound handlers
 * in order, a handler's exception to its own exceptionCaught, and handlers are removed and
 * replaced.
 */
public class DefaultEventPipelineTest {

	/** Keeps the events it sees, and the exceptions that reach it. */
	private static class Recorder extends EventHandlerAdapter implements EventInboundHandler {
		/**
		 * Events are added before any throw, so a failing recorder still counts the event it
		 * rejected.
		 */
		final List<Object> seen = new ArrayList<Object>();
		final List<Throwable> caught = new ArrayList<Throwable>();
		/**
		 * When true, eventTriggered throws right after recording and never forwards.
		 */
		final boolean failing;

		Recorder(boolean failing) {
			this.failing = failing;
		}

		/**
		 * The lifecycle callbacks do nothing; only eventTriggered and exceptionCaught take part in
		 * the test.
		 */
		public void eventRegistered(EventHandlerContext ctx) {
		}

		public void eventUnregistered(EventHandlerContext ctx) {
		}

		public void eventActive(EventHandlerContext ctx) {
		}

		public void eventInactive(EventHandlerContext ctx) {
		}

		public void eventTriggered(EventHandlerContext ctx, Object event) {
			seen.add(event);
			if (failing) {
				throw new IllegalStateException("can't take " + event);
			}
			// Without this call the event would stop here, and later handlers would see nothing.
			ctx.fireEventTriggered(event);
		}

		@Override
		public void exceptionCaught(EventHandlerContext ctx, Throwable cause) {
			// The test expects exactly one entry here, for the one event the failing recorder
			// took.
			caught.add(cause);
		}
	}

	@Test
	public void aPipelinePassesEventsToItsInboundHandlersInOrder() {
		EventPipeline pipeline = new DefaultEventPipeline(Event.class);
		Recorder first = new Recorder(false);
		Recorder second = new Recorder(true);
		Recorder third = new Recorder(false);
		// addBefore("third", ...) inserts between the other two, so the order is first, second,
		// third.
		pipeline.addLast("first", first).addLast("third", third).addBefore("third", "second", second);
		assertEquals(3, pipeline.names().size());

		Object event = "an event";
		// first forwards to second, which throws; so third.seen stays empty and second.caught gets
		// one cause.
		pipeline.firstContext().fireEventTriggered(event);
		assertEquals(1, second.seen.size());
		assertEquals(1, second.caught.size());
		assertEquals(0, third.seen.size());

		// Once second is gone, first forwards straight to third, so third.seen reaches one.
		assertSame(second, pipeline.remove("second"));
		assertTrue(pipeline.context(second) == null);
		pipeline.firstContext().fireEventTriggered(event);
		assertEquals(1, third.seen.size());
		Recorder replacing = new Recorder(false);
		// replace returns the old handler and puts the new one under "last" at the same spot,
		// which is the end.
		assertSame(third, pipeline.replace("third", "last", replacing));
		assertNull(pipeline.get("third"));
		assertSame(replacing, pipeline.last());
	}
}
