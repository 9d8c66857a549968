// Stand-in for the TFS file store that long texts of statuses are kept in (cn.galvevio.api.data.storage.tfs.StorageTFSProxy):
// a small HTTP server holding files in memory. Not from a package; started on 127.0.0.1 by scripts/servers.sh as
// `java stubs/servers/FileStoreServer.java <port>` (JDK 17 single-file launcher).
//   POST /v1/<appkey>          body = the file; answers {"TFS_FILE_NAME":"<name>"} with a new name
//   GET  /v1/<appkey>/<name>   answers the file, or 404
// The files live as long as the process.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FileStoreServer {

	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final AtomicLong next = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18140;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/", FileStoreServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("file store on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		// "", "v1", appkey[, name]
		try {
			if ("POST".equals(exchange.getRequestMethod()) && parts.length == 3) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String name = "T" + Long.toString(next.incrementAndGet(), 36).toUpperCase();
				files.put(parts[2] + "/" + name, body);
				reply(exchange, 200, ("{\"TFS_FILE_NAME\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod()) && parts.length == 4) {
				byte[] file = files.get(parts[2] + "/" + parts[3]);
				if (file == null) {
					reply(exchange, 404, new byte[0]);
				} else {
					reply(exchange, 200, file);
				}
			} else {
				reply(exchange, 400, new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
