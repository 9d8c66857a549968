// Stand-in for the remote object services that 002_com's post decorations call: the object trend counter
// (ObjectReadCountServiceImpl: a status's objects read by a user) and the film and song lists behind the darwin
// tag white lists (StatusDarwinTagFilmWhiteListServiceImpl, StatusDarwinTagSongWhiteListServiceImpl). Not from a
// package; started on 127.0.0.1 by scripts/servers.sh as
// `java stubs/servers/DarwinServer.java <port> <film list .json> <song list .json>` (JDK 17 single-file launcher).
//   GET /2/darwin/object/trend_incr.json?objid=a,b&fid=<uid>&ts=<s>&minfo=a~<t>,b~<t>&name=<count>
//       adds one to the count <name> of each object; {"status":"ok"}, or {"status":"error","msg":...}
//   GET /2/darwin/object/trend.json?objid=a,b&name=<count>   {"a":n,"b":m}: the counts so far
//   GET /movie/Port_Ticketfilmrelat/getRelats                the film list file
//   GET /port/songdigtag/songsellwhitelist                   the song list file
// The counts live as long as the process; the list files are read at each request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DarwinServer {

	private static final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18146;
		Path films = Path.of(args.length > 1 ? args[1] : "stubs/servers/darwin-films.json");
		Path songs = Path.of(args.length > 2 ? args[2] : "stubs/servers/darwin-songs.json");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/2/darwin/object/trend_incr.json", DarwinServer::incr);
		server.createContext("/2/darwin/object/trend.json", DarwinServer::show);
		server.createContext("/movie/Port_Ticketfilmrelat/getRelats", e -> send(e, 200, Files.readString(films)));
		server.createContext("/port/songdigtag/songsellwhitelist", e -> send(e, 200, Files.readString(songs)));
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("darwin object services on 127.0.0.1:" + port);
	}

	private static void incr(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		String objid = q.get("objid");
		String name = q.get("name");
		if (objid == null || objid.isEmpty() || name == null || name.isEmpty() || q.get("fid") == null) {
			send(exchange, 200, "{\"status\":\"error\",\"msg\":\"objid, fid and name are required\"}");
			return;
		}
		for (String id : objid.split(",")) {
			counts.computeIfAbsent(id + "\t" + name, k -> new AtomicLong()).incrementAndGet();
		}
		send(exchange, 200, "{\"status\":\"ok\"}");
	}

	private static void show(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		String name = q.getOrDefault("name", "read");
		StringBuilder sb = new StringBuilder("{");
		for (String id : q.getOrDefault("objid", "").split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			AtomicLong n = counts.get(id + "\t" + name);
			sb.append(sb.length() > 1 ? "," : "").append('"').append(id.replace("\"", "\\\"")).append("\":")
					.append(n == null ? 0 : n.get());
		}
		send(exchange, 200, sb.append('}').toString());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
