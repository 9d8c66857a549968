package com.weibo.oxeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weibo.oxeye.client.OxeyeClientException;
import com.weibo.oxeye.client.ThriftPoolClientFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

/**
 * A Thrift server registered on the disco stand-in through ServerBase, found and called through the
 * pooled clients of ThriftPoolClientFactory; taken off when it stops.
 */
public class DiscoveryTest {

	@Test
	public void serverIsDiscoveredCalledAndDroppedWhenItStops() throws Exception {
		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("global.properties"));
		String[] disco = settings.getProperty("disco.address").split(":");
		ServiceAddress discoAddress = new ServiceAddress(disco[0], Integer.parseInt(disco[1]));
		ServiceInfo info = new ServiceInfo("echo" + System.nanoTime(), ServiceType.THRIFT, "1.0");

		ServerBase server = new ServerBase(discoAddress, info);
		server.tryRegister("127.0.0.1", freePort(), new EchoService.Processor(new EchoService.Iface() {
			@Override
			public String echo(String text) {
				return "echo:" + text;
			}
		}));
		ThriftPoolClientFactory<EchoService.Iface> factory = new ThriftPoolClientFactory<EchoService.Iface>(
				EchoService.Iface.class, info, discoAddress, false);
		try {
			EchoService.Iface echo = factory.getProxy();
			assertTrue("the server shows up on disco", waitForServers(factory, true));
			assertEquals("echo:hi", echo.echo("hi"));
			assertEquals("echo:again", echo.echo("again"));
		} finally {
			server.stop();
		}
		assertTrue("the stopped server is taken off", waitForServers(factory, false));
		factory.close();
	}

	/** a free port of this range 18093-18097 */
	private static int freePort() throws IOException {
		for (int port = 18093; port <= 18097; port++) {
			try {
				new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
				return port;
			} catch (IOException busy) {
				// the next one
			}
		}
		throw new IOException("ports 18093-18097 are all taken");
	}

	private static boolean waitForServers(ThriftPoolClientFactory<?> factory, boolean present) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try {
				if (!factory.getClients().isEmpty() == present) {
					return true;
				}
			} catch (OxeyeClientException e) {
				if (!present) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

}
