// Stand-in for the remote app-info service (the open platform's app registry) that 005_appinfo calls, and
// for the refresh address that AppInfoOptServiceImpl's main posts appkeys to. Not from a package; started on
// 127.0.0.1 by scripts/servers.sh as `java stubs/servers/AppInfoServer.java <port> <apps file>` (JDK 17
// single-file launcher).
//   GET  /openapi/getappinfo.php?appkey=<k>[&...]   {"errno":1,"result":{app_id, app_name, ..., intra_apilist}}
//                                                 for an app of the file, {"errno":0,"error":"not found"} else
//   POST /2/appinfo/refresh.json  app_key=<k>       {"result":true} for an app of the file,
//                                                 {"result":false,"error":"is not exist"} else
// The apps file has one app a line: appkey|app_id|app_name|source_url|app_secret|app_status|text_status|is_ours|
// apply_time (yyyy-MM-dd HH:mm:ss)|intra_apilist (a JSON array); '#' starts a comment. The sign is not checked.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppInfoServer {

	static final Map<String, String[]> APPS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f.length != 10) {
				throw new IllegalArgumentException("app line needs 10 fields: " + line);
			}
			APPS.put(f[0], f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/openapi/getappinfo.php", AppInfoServer::getAppInfo);
		server.createContext("/2/appinfo/refresh.json", AppInfoServer::refresh);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("app-info stand-in on 127.0.0.1:" + port + ", " + APPS.size() + " apps");
	}

	static void getAppInfo(HttpExchange ex) throws IOException {
		String[] f = APPS.get(params(ex.getRequestURI().getRawQuery()).getOrDefault("appkey", ""));
		if (f == null) {
			reply(ex, "{\"errno\":0,\"error\":\"not found\"}");
			return;
		}
		StringBuilder sb = new StringBuilder("{\"errno\":1,\"result\":{");
		sb.append("\"app_key\":").append(f[0]).append(",\"app_id\":").append(f[1]);
		sb.append(",\"app_name\":").append(quote(f[2])).append(",\"source_url\":").append(quote(f[3]));
		sb.append(",\"app_secret\":").append(quote(f[4])).append(",\"app_status\":").append(f[5]);
		sb.append(",\"text_status\":").append(f[6]).append(",\"is_ours\":").append(f[7]);
		sb.append(",\"apply_time\":").append(quote(f[8])).append(",\"intra_apilist\":").append(f[9].isEmpty() ? "[]" : f[9]);
		sb.append("}}");
		reply(ex, sb.toString());
	}

	static void refresh(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = params(ex.getRequestURI().getRawQuery());
		params.putAll(params(body));
		String appkey = params.getOrDefault("app_key", "");
		boolean known = APPS.containsKey(appkey);
		System.out.println("refresh app_key=" + appkey + (known ? "" : " (not exist)"));
		reply(ex, known ? "{\"result\":true}" : "{\"result\":false,\"error\":\"is not exist\"}");
	}

	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange ex, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
