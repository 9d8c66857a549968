/*
 * Each case pushes a message with FeedExtVectorMsgPusher and then polls the timeline's vector
 * service, up to 100 times at 100 ms, until the pushed value appears, because the message is
 * applied by the queue reader rather than by the push. Uids and values take a nanoTime part, so
 * runs against the same memcached don't read each other's vectors. One Spring context built from
 * the resource and status XML is shared by the cases and closed after the class.
 */
package com.weibo.api.status;

import static org.junit.Assert.assertEquals;

import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.protobuf.FeedExtMetaVector.StatusExtMeta;

import com.weibo.api.status.mcq.FeedExtVectorMsgPusher;
import com.weibo.api.status.service.impl.FeedExtMetaVectorService;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Ext-meta vectors as status.xml joins them: an update pushed to the queue server is read back by the
 * queue reader, whose handler writes it into the uid's vector in memcached; a removal pushed the same way empties it.
 */
public class FeedExtVectorQueueTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "status.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void queuedInteractionReachesTheVector() throws Exception {
		FeedExtMetaVectorService service = context.getBean("feedExtMetaVectorService", FeedExtMetaVectorService.class);
		FeedExtVectorMsgPusher pusher = context.getBean(FeedExtVectorMsgPusher.class);
		// The uid offset stays under one million, and the interaction falls between 1 and 1000, so
		// it is never 0, the value an emptied vector reads as.
		long uid = 1999000014000L + System.nanoTime() % 1000000;
		int interaction = 1 + (int) (System.nanoTime() % 1000);

		// big-data type 1: the timeline's interaction
		pusher.updateUidInteraction(uid, interaction, 1);
		// The loop stops at the pushed value or after about ten seconds; a timeout then shows up
		// as a mismatch in the assertion.
		for (int i = 0; i < 100 && service.getFeedExtMetaVector(uid).getInteraction() != interaction; i++) {
			Thread.sleep(100);
		}
		assertEquals(interaction, service.getFeedExtMetaVector(uid).getInteraction());
		// the unread pool's vector is not the timeline's
		assertEquals(0, context.getBean("unreadPoolFeedExtMetaVectorService", FeedExtMetaVectorService.class)
				.getFeedExtMetaVector(uid).getInteraction());
	}

	@Test
	public void queuedRemovalEmptiesTheVector() throws Exception {
		FeedExtMetaVectorService service = context.getBean("feedExtMetaVectorService", FeedExtMetaVectorService.class);
		FeedExtVectorMsgPusher pusher = context.getBean(FeedExtVectorMsgPusher.class);
		long uid = 1999000014000L + System.nanoTime() % 1000000;
		int interaction = 1 + (int) (System.nanoTime() % 1000);

		pusher.updateUidInteraction(uid, interaction, 1);
		for (int i = 0; i < 100 && service.getFeedExtMetaVector(uid).getInteraction() != interaction; i++) {
			Thread.sleep(100);
		}
		assertEquals(interaction, service.getFeedExtMetaVector(uid).getInteraction());
		// The removal is pushed only after the update has been seen, so the later 0 can come only
		// from the removal.
		pusher.removeFeedExtMetaVector(uid);
		for (int i = 0; i < 100 && service.getFeedExtMetaVector(uid).getInteraction() != 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, service.getFeedExtMetaVector(uid).getInteraction());
	}

	@Test
	public void queuedFeatureBeyondAnIntReachesTheVector() throws Exception {
		FeedExtMetaVectorService service = context.getBean("feedExtMetaVectorService", FeedExtMetaVectorService.class);
		// a status of today: the vector drops those older than five days
		long uid = 1999000014000L + System.nanoTime() % 1000000, mid = UuidHelper.getIdByDate(new Date()) + uid % 1000;
		// The feature is above 5 billion, past Integer.MAX_VALUE (about 2.1 billion), so reading
		// back an equal value shows it was not cut to an int.
		long feature = 5000000000L + System.nanoTime() % 1000;

		context.getBean(FeedExtVectorMsgPusher.class).updateMidFeature(uid, mid, feature, 1);
		long read = 0;
		for (int i = 0; i < 100 && read != feature; i++) {
			Thread.sleep(100);
			List<StatusExtMeta> metas = service.getFeedExtMetaVector(uid).getStatusExtMetas();
			// Until the message arrives the vector may have no metas, which is read as 0; only the
			// first meta is checked because this uid gets one status.
			read = metas == null || metas.isEmpty() ? 0 : metas.get(0).getFeature();
		}
		assertEquals(feature, read);
	}
}
