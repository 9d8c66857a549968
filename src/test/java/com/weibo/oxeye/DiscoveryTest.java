/*
 * Tests the discovery and command clients against the disco server named in global.properties and
 * against small socket servers started inside the tests. The two registry tests name their service
 * with System.nanoTime, so they never see each other's registrations or those of earlier runs.
 * waitForServers polls the factory's client list instead of checking it once, because the test
 * does not assume when a registration or removal shows up. The last two tests use
 * DefaultCommandClient directly: one against a port with no listener, one against a server that
 * answers on a fixed script.
 */
package com.weibo.oxeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weibo.oxeye.client.AbstractClientFactory;
import com.weibo.oxeye.client.Client;
import com.weibo.oxeye.client.OxeyeClientException;
import com.weibo.oxeye.client.ThriftPoolClientFactory;
import com.weibo.oxeye.disco.AppInfo;
import com.weibo.oxeye.disco.DiscoConnection;
import com.weibo.oxeye.protocol.CommandClientException;
import com.weibo.oxeye.protocol.CommandMessage;
import com.weibo.oxeye.protocol.ConnectionListener;
import com.weibo.oxeye.protocol.DefaultCommandClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A Thrift server registered on the disco stand-in through ServerBase, found and called through the
 * pooled clients of ThriftPoolClientFactory; taken off when it stops.
 */
public class DiscoveryTest {

	@Test
	public void serverIsDiscoveredCalledAndDroppedWhenItStops() throws Exception {
		ServiceAddress discoAddress = discoAddress();
		ServiceInfo info = new ServiceInfo("echo" + System.nanoTime(), ServiceType.THRIFT, "1.0");

		ServerBase server = new ServerBase(discoAddress, info);
		// The server is bound to a port from freePort, and its echo implementation prefixes
		// "echo:", which the calls below check.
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
			// Calls through the proxy are made only after the server is seen, so the echo checks
			// do not depend on how fast registration is.
			assertTrue("the server shows up on disco", waitForServers(factory, true));
			assertEquals("echo:hi", echo.echo("hi"));
			assertEquals("echo:again", echo.echo("again"));
		} finally {
			server.stop();
		}
		// Waits for removal after stop and closes the factory only afterwards, since
		// waitForServers reads the factory's client list.
		assertTrue("the stopped server is taken off", waitForServers(factory, false));
		factory.close();
	}

	@Test
	public void multiWriterWriteGoesToEveryServerAndThrowsTheirError() throws Exception {
		ServiceAddress discoAddress = discoAddress();
		ServiceInfo info = new ServiceInfo("writer" + System.nanoTime(), ServiceType.THRIFT, "1.0");
		DiscoConnection servers = new DiscoConnection();
		servers.connect(discoAddress);
		// Registers two ONLINE servers at ports 1 and 2. Nothing listens there, but the
		// createClient override below never connects, so that does not matter.
		for (int port = 1; port <= 2; port++) {
			AppInfo server = new AppInfo();
			server.setType(AppInfo.Type.SERVER);
			server.setServiceInfo(info);
			server.setAddress(new ServiceAddress("127.0.0.1", port));
			server.setStatus(AppInfo.Status.ONLINE);
			assertTrue(servers.register(server));
		}
		final AtomicInteger writes = new AtomicInteger();
		AbstractClientFactory<Runnable> factory = new AbstractClientFactory<Runnable>(Runnable.class, info,
				discoAddress, true) {
			@Override
			protected Client<Runnable> createClient(final ServiceAddress address) {
				return new Client<Runnable>() {
					public Runnable getProxy() {
						return new Runnable() {
							public void run() {
								writes.incrementAndGet();
								throw new IllegalStateException("write refused by " + address);
							}
						};
					}

					public ServiceAddress getServiceAddress() {
						return address;
					}

					public void close() {
					}
				};
			}
		};
		try {
			// One call on the factory's proxy is expected to reach both clients (writes becomes 2)
			// and to end in their IllegalStateException.
			factory.getProxy().run();
			fail("the servers' error is thrown");
		} catch (IllegalStateException expected) {
			assertEquals("both servers get the write", 2, writes.get());
		} finally {
			factory.close();
		}
	}

	@Test
	public void unreachableDiscoIsRetriedWithoutDisconnectNotices() throws Exception {
		final AtomicInteger disconnects = new AtomicInteger();
		DefaultCommandClient client = new DefaultCommandClient(true);
		client.addConnectionListener(new ConnectionListener() {
			public void onConnected() {
			}

			public void onDisconnected() {
				disconnects.incrementAndGet();
			}
		});
		try {
			// Port 1 has no listener, so no connection is ever made; the 1.5 s sleep gives the
			// reconnecting client time to retry before the listener count is checked.
			client.connect("127.0.0.1", 1);
			Thread.sleep(1500);
			assertEquals("no connection was ever made, so none was lost", 0, disconnects.get());
		} finally {
			client.close();
		}
	}

	/** the server answers the first command only after the second came, i.e. after the first timed out */
	@Test
	public void aLateResultOfATimedOutCommandIsNotTakenForTheNext() throws Exception {
		// Port 0 picks any free port; the server accepts a single client on the loopback
		// interface.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					OutputStream out = s.getOutputStream();
					// Reads both command lines before writing either reply, so the reply to the
					// first command arrives only after the client has given up on it.
					in.readLine();
					in.readLine();
					out.write("R OK first\nR OK second\n".getBytes("UTF-8"));
					// Holds the socket open until the client sends another line or closes, so the
					// client does not see the connection drop during the test.
					in.readLine();
				} catch (IOException e) {
					// the client is gone
				}
			}
		}.start();
		DefaultCommandClient client = new DefaultCommandClient(false);
		try {
			client.connect("127.0.0.1", server.getLocalPort());
			try {
				client.sendCommand(new CommandMessage("first"));
				fail("the first command times out");
			} catch (CommandClientException expected) {
			}
			// The stale "R OK first" line arrives first, yet the second command must get "second"
			// as its result.
			assertEquals("second", client.sendCommand(new CommandMessage("second")).getResult());
		} finally {
			client.close();
			server.close();
		}
	}

	/** the disco server's address, as global.properties gives it */
	private ServiceAddress discoAddress() throws Exception {
		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("global.properties"));
		// The property must have the form host:port; a value without a colon fails at disco[1].
		String[] disco = settings.getProperty("disco.address").split(":");
		return new ServiceAddress(disco[0], Integer.parseInt(disco[1]));
	}

	/** a free port of the range 18093-18097 */
	private static int freePort() throws IOException {
		// Checks each port by binding it on the loopback interface and closing it again; the first
		// port that binds is returned.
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

	/**
	 * Returns true once the emptiness of the client list matches present. An OxeyeClientException
	 * counts as no servers, so it ends a wait for absence with true. After 10 s of 100 ms polls it
	 * returns false.
	 */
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
