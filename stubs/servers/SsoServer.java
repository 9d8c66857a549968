// Stand-in for the SSO login service (sign-in is not rebuilt) that 006_auth's DefaultSsoAuthProvider posts a
// user name and password to. Not from a package; started on 127.0.0.1 by scripts/servers.sh as
// `java stubs/servers/SsoServer.java <port> <pin> <users file>` (JDK 17 single-file launcher).
//   POST /sso/login  user, pw (RSA-encrypted hex), ip, m, appid, ...  (GBK form)
//     m != md5(user + pw + ip + pin)      -> reason=sign%20error
//     user in the users file              -> uniqueid=<uid>&userid=<user>
//     else                                -> reason=username%20or%20password%20error
// The password is encrypted with a key whose private half this stand-in doesn't hold: it is not checked.
// The users file has one user a line: name|uid; '#' starts a comment.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SsoServer {

	static final Charset GBK = Charset.forName("GBK");
	static final Map<String, String> USERS = new HashMap<>();
	static String pin;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		pin = args[1];
		for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\\|");
				USERS.put(f[0], f[1]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/sso/login", SsoServer::login);
		server.start();
		System.out.println("sso stand-in on 127.0.0.1:" + port + ", " + USERS.size() + " users");
	}

	static void login(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), GBK), URLDecoder.decode(pair.substring(i + 1), GBK));
			}
		}
		String user = p.getOrDefault("user", "");
		String sign = md5(user + p.getOrDefault("pw", "") + p.getOrDefault("ip", "") + pin);
		String reply;
		if (!sign.equals(p.get("m"))) {
			reply = "reason=sign%20error";
		} else if (USERS.containsKey(user)) {
			reply = "uniqueid=" + USERS.get(user) + "&userid=" + user;
		} else {
			reply = "reason=username%20or%20password%20error";
		}
		System.out.println("login user=" + user + " -> " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(GBK));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
