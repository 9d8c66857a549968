/*
 * Starts the list counter server in this JVM through its main and reads the discovery address from
 * global.properties. It then builds a Thrift client pool that finds the server at that address.
 * Over that client it resets, increments and reads unread counts for one uid over two lists, and
 * checks the per-list values, the uid's total and the stats text.
 */
package cn.galvevio.api.data.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import cn.galvevio.api.data.model.ListCounterInfo;
import cn.galvevio.api.data.service.thrift.ListCounterServiceDelegate;

import com.weibo.oxeye.ServiceAddress;
import com.weibo.oxeye.client.ThriftPoolClientFactory;

/**
 * The list counter server started by its main (applicationContext-listCounter.xml): found on the discovery
 * stand-in and called over Thrift.
 */
public class ListCounterServiceServerTest {

	@Test
	public void unreadCountsOverThriftThroughDiscovery() throws Exception {
		ListCounterServiceServer.main(new String[0]);

		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("global.properties"));
		// disco.address is read as host:port, and the split gives the two parts that
		// ServiceAddress takes.
		String[] disco = settings.getProperty("disco.address").split(":");
		ThriftPoolClientFactory<ListCounterServiceDelegate.Iface> factory = new ThriftPoolClientFactory<ListCounterServiceDelegate.Iface>(
				ListCounterServiceDelegate.Iface.class, new ListCounterInfo(),
				new ServiceAddress(disco[0], Integer.parseInt(disco[1])), false);
		try {
			// The server may not show up in discovery at once, so this polls every 100 ms for up
			// to 10 s until the pool holds a client; getProxy is called either way.
			long end = System.currentTimeMillis() + 10000;
			while (factory.getClients().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			ListCounterServiceDelegate.Iface client = factory.getProxy();
			// Fresh ids for each run come from the clock. For example, a millis value of
			// ...12345678 mod 1e8 gives 12345678, times 10 is 123456780, so base is 1500123456780;
			// the ×10 leaves room for the +1..+3 offsets.
			long base = 1500000000000L + (System.currentTimeMillis() % 100000000L) * 10;
			long uid = base + 1, a = base + 2, b = base + 3;
			client.reset(uid, Arrays.asList(a, b));
			client.incr(a);
			client.incr(a);
			client.incr(b);
			Map<Long, Integer> unread = client.getOne(uid, Arrays.asList(a, b));
			assertEquals(Integer.valueOf(2), unread.get(a));
			assertEquals(Integer.valueOf(1), unread.get(b));
			// The uid's total is the sum over its lists, 2 + 1 = 3; resetOne on list a then leaves
			// only b's 1.
			assertEquals(3, client.get(uid));
			client.resetOne(uid, a);
			assertEquals(1, client.get(uid));
			// The three incr calls above are expected to appear as incr:3 in the stats text.
			assertTrue(client.stats().contains("incr:3"));
		} finally {
			// Closing in finally releases the pool even when an assertion fails.
			factory.close();
		}
	}
}
