// Stand-in for the remote services the user checks call (UserCheckServiceImpl): the admin keyword service
// (sensitive words in nicks, descriptions and tags), the admin switch that opens or closes profile changes,
// the content-safety service, and the main site's school list that the school changes are pushed to. Not from a package; started on 127.0.0.1 by scripts/servers.sh as
// `java stubs/servers/UserAdminServer.java <port> <keywords file>` (JDK 17 single-file launcher).
// The keywords file holds one word a line; a text that contains one of them is refused.
//   POST /admin/keyword/keyword.json            content=<text>          {"result":0} clean, {"result":4} has a keyword
//   POST /admin/keyword/keyword_batch.json      content=["t1","t2"]     [{"t1":0},{"t2":4}]
//   POST /admin/keyword/check_tag_keyword.json  content=<tag>           {"result":false} clean, true black
//   POST /admin/keyword/check_tagkwd_batch.json content=["t1","t2"]     [{"t1":false},{"t2":true}]
//   GET  /admin/limitall/modifyuserinfo.json?infotype=<item>&...     {"result":true}; false for the items
//        listed in the keywords file as "closed:<item>"
//   GET  /v4/common.php?s=..&t=..&a=<json with "content">               {"errno":1} clean, {"errno":2} has a keyword
//   POST /school/update  id=..&type=..&province=..&city=..&area=..&name=..  {"code":100000}; keeps the school by id
//   POST /school/delete  id=..                                            {"code":100000}; {"code":100001} unknown id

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAdminServer {

	static final List<String> keywords = new ArrayList<>();
	static final List<String> closed = new ArrayList<>();
	static final Map<String, Map<String, String>> schools = new java.util.concurrent.ConcurrentHashMap<>();
	static final Pattern JSON_STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
	static final Pattern JSON_CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("closed:")) {
				closed.add(line.substring(7));
			} else if (!line.isEmpty() && !line.startsWith("#")) {
				keywords.add(line.toLowerCase());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", UserAdminServer::handle);
		server.start();
		System.out.println("UserAdminServer on 127.0.0.1:" + port + ", " + keywords.size() + " keywords");
	}

	static boolean hasKeyword(String text) {
		String t = text == null ? "" : text.toLowerCase();
		for (String k : keywords) {
			if (t.contains(k)) {
				return true;
			}
		}
		return false;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String content = params.get("content");
		String body;
		switch (path) {
		case "/admin/keyword/keyword.json":
			body = "{\"result\":" + (hasKeyword(content) ? 4 : 0) + "}";
			break;
		case "/admin/keyword/check_tag_keyword.json":
			body = "{\"result\":" + hasKeyword(content) + "}";
			break;
		case "/admin/keyword/keyword_batch.json":
		case "/admin/keyword/check_tagkwd_batch.json":
			boolean asInt = path.endsWith("keyword_batch.json");
			StringBuilder sb = new StringBuilder("[");
			Matcher m = JSON_STRING.matcher(content == null ? "" : content);
			while (m.find()) {
				String text = unescape(m.group(1));
				boolean black = hasKeyword(text);
				sb.append(sb.length() > 1 ? "," : "").append("{\"").append(m.group(1)).append("\":")
						.append(asInt ? (black ? "4" : "0") : String.valueOf(black)).append("}");
			}
			body = sb.append("]").toString();
			break;
		case "/admin/limitall/modifyuserinfo.json":
			body = "{\"result\":" + !closed.contains(params.get("infotype")) + "}";
			break;
		case "/v4/common.php":
			Matcher c = JSON_CONTENT.matcher(params.getOrDefault("a", ""));
			String text = c.find() ? unescape(c.group(1)) : "";
			body = "{\"errno\":" + (hasKeyword(text) ? 2 : 1) + "}";
			break;
		case "/school/update":
			boolean valid = params.containsKey("id") && params.containsKey("name");
			if (valid) {
				schools.put(params.get("id"), params);
			}
			body = "{\"code\":" + (valid ? 100000 : 100001) + "}";
			break;
		case "/school/delete":
			body = "{\"code\":" + (schools.remove(params.getOrDefault("id", "")) != null ? 100000 : 100001) + "}";
			break;
		default:
			reply(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		reply(ex, 200, body);
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				if (n == 'u' && i + 4 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
				}
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
