// Stand-in for the monitor's black-IP list (crawler IPs) that 006_auth's BlackIpProvider polls. Not from a
// package; started on 127.0.0.1 by scripts/servers.sh as `java stubs/servers/BlackIpServer.java <port> <file>`
// (JDK 17 single-file launcher).
//   GET /blackips[?...]  [{"ip":<a.b.c.d as a number>,"end_time":<seconds>}, ...]
// The file, read at each request, has one entry a line: a.b.c.d|seconds the block lasts from now (a.b.c.0 blocks
// the segment); '#' starts a comment.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BlackIpServer {

	static String file;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		file = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/blackips", BlackIpServer::list);
		server.start();
		System.out.println("black-ip stand-in on 127.0.0.1:" + port);
	}

	static void list(HttpExchange ex) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder("[");
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			long ip = 0;
			for (String part : f[0].split("\\.")) {
				ip = (ip << 8) | Integer.parseInt(part);
			}
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append("{\"ip\":").append(ip).append(",\"end_time\":").append(now + Long.parseLong(f[1])).append('}');
		}
		byte[] bytes = sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
