package com.weibo.weibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.model.IdcInfo;
import com.weibo.weibus.model.WeibusMessage;
import com.weibo.weibus.processor.WeibusIdcProcessor;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The message bus as platform.xml joins it, over the queue server stand-in: the user services'
 * producer (userMessageClient) writes a message, and a consumer on the same idc reads it back.
 */
public class WeibusMessageBusTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml",
				"module/applicationContextMqProc.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void producerMessageReachesTheConsumer() throws Exception {
		String topic = "i21_weibus_test_" + System.nanoTime();
		WeibusIdcClient producer = ctx.getBean("userMessageClient", WeibusIdcClient.class);
		WeibusMessage message = new WeibusMessage("user", "update", null, "{\"uid\":1001}", 1001L, new Date());
		assertTrue(producer.set(topic, message));

		final BlockingQueue<WeibusMessage> received = new LinkedBlockingQueue<WeibusMessage>();
		WeibusIdcProcessor consumer = new WeibusIdcProcessor() {
			@Override
			protected void handleMsq(WeibusMessage msg) {
				received.add(msg);
			}
		};
		consumer.setIdcInfo(ctx.getBean("weibusIdcInfo", IdcInfo.class));
		consumer.setReadLocalQueue(true);
		consumer.setReadTopic(topic);
		consumer.setReadThreadCountEachQueue(1);
		consumer.startReading();

		WeibusMessage read = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(read);
		assertEquals("user", read.getType());
		assertEquals("update", read.getEvent());
		assertEquals(1001L, read.getBizId());
		assertEquals("{\"uid\":1001}", read.getData());
	}
}
