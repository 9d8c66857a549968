// Stand-in for the discovery (disco) server that com.weibo.oxeye's DiscoConnection talks to. Not from a
// package; started on 127.0.0.1 by scripts/servers.sh as `java stubs/servers/DiscoServer.java <port>`
// (JDK 17 single-file launcher). One line a message, each part URL-encoded (see oxeye.protocol):
//   command "C <name> <arg>..." -> result "R OK|ERROR <text>"; the server also pushes commands to clients.
//   register SERVER <name> <type> <version> <host> <port> | register CLIENT <name> <type> <version>
//   lookup <name> <type> <version> SERVER|CLIENT   -> one line an app: name type version TYPE connId STATUS [host port]
//   update <name> <type> <version> SERVER <ONLINE|OFFLINE> <host> <port>
//   remove <connId> | getback <connId>             (all SERVER apps of a connection OFFLINE / ONLINE)
// Each change of a SERVER app is pushed as "update" to the connections registered as CLIENT of that service;
// a closed connection takes its apps with it (pushed as OFFLINE). All lives in memory.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DiscoServer {

	/** an app registered by a connection */
	static final class App {
		String connId;
		String type;
		String service; // "name type version"
		String status = "ONLINE";
		String host;
		String port;
	}

	/** a client connection */
	static final class Conn {
		final String id;
		final PrintWriter out;

		Conn(String id, PrintWriter out) {
			this.id = id;
			this.out = out;
		}

		synchronized void send(String line) {
			out.print(line + "\n");
			out.flush();
		}
	}

	final List<App> apps = new ArrayList<>();
	final Map<String, Conn> conns = new ConcurrentHashMap<>();
	final AtomicInteger ids = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java stubs/servers/DiscoServer.java <port>");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		System.out.println("disco server listening on 127.0.0.1:" + port);
		DiscoServer disco = new DiscoServer();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> disco.serve(socket), "disco-conn").start();
		}
	}

	void serve(Socket socket) {
		Conn conn = null;
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			conn = new Conn("c" + ids.incrementAndGet(), new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8));
			conns.put(conn.id, conn);
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith("C ")) {
					continue; // results of pushed commands, if any
				}
				String[] parts = line.split(" ");
				String[] args = new String[parts.length - 2];
				for (int i = 0; i < args.length; i++) {
					args[i] = URLDecoder.decode(parts[i + 2], StandardCharsets.UTF_8);
				}
				String reply;
				try {
					reply = "R OK " + enc(command(conn, URLDecoder.decode(parts[1], StandardCharsets.UTF_8), args));
				} catch (RuntimeException e) {
					reply = "R ERROR " + enc(String.valueOf(e.getMessage()));
				}
				conn.send(reply);
			}
		} catch (IOException e) {
			// the connection is gone
		} finally {
			if (conn != null) {
				conns.remove(conn.id);
				synchronized (this) {
					for (App app : new ArrayList<>(apps)) {
						if (app.connId.equals(conn.id)) {
							apps.remove(app);
							if ("SERVER".equals(app.type)) {
								app.status = "OFFLINE";
								push(app);
							}
						}
					}
				}
			}
		}
	}

	synchronized String command(Conn conn, String name, String[] args) {
		switch (name) {
		case "register": {
			App app = new App();
			app.connId = conn.id;
			app.type = args[0];
			app.service = args[1] + " " + args[2] + " " + args[3];
			if ("SERVER".equals(app.type)) {
				if (args.length < 6) {
					throw new IllegalArgumentException("a SERVER registers with host and port");
				}
				app.host = args[4];
				app.port = args[5];
				apps.removeIf(o -> "SERVER".equals(o.type) && o.service.equals(app.service) && app.host.equals(o.host)
						&& app.port.equals(o.port));
			} else {
				apps.removeIf(o -> o.connId.equals(conn.id) && "CLIENT".equals(o.type) && o.service.equals(app.service));
			}
			apps.add(app);
			if ("SERVER".equals(app.type)) {
				push(app);
			}
			return conn.id;
		}
		case "lookup": {
			String service = args[0] + " " + args[1] + " " + args[2];
			StringBuilder sb = new StringBuilder();
			for (App app : apps) {
				if (app.service.equals(service) && app.type.equals(args[3])) {
					sb.append(line(app)).append('\n');
				}
			}
			return sb.toString();
		}
		case "update": {
			String service = args[0] + " " + args[1] + " " + args[2];
			for (App app : apps) {
				if ("SERVER".equals(app.type) && app.service.equals(service) && args[5].equals(app.host) && args[6].equals(app.port)) {
					app.status = args[4];
					push(app);
					return "";
				}
			}
			throw new IllegalArgumentException("no such server: " + service + " " + args[5] + ":" + args[6]);
		}
		case "remove":
		case "getback": {
			for (App app : apps) {
				if (app.connId.equals(args[0]) && "SERVER".equals(app.type)) {
					app.status = "remove".equals(name) ? "OFFLINE" : "ONLINE";
					push(app);
				}
			}
			return "";
		}
		default:
			throw new IllegalArgumentException("unknown command " + name);
		}
	}

	static String line(App app) {
		return app.service + " " + app.type + " " + app.connId + " " + app.status
				+ (app.host == null ? " " : " " + app.host + " " + app.port);
	}

	/** sends "update" for a SERVER app to every connection registered as CLIENT of its service */
	void push(App server) {
		String[] s = server.service.split(" ");
		String cmd = "C update " + enc(s[0]) + " " + enc(s[1]) + " " + enc(s[2]) + " SERVER " + server.status + " "
				+ enc(server.host) + " " + enc(server.port);
		for (App app : apps) {
			if ("CLIENT".equals(app.type) && app.service.equals(server.service)) {
				Conn conn = conns.get(app.connId);
				if (conn != null) {
					conn.send(cmd);
				}
			}
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
