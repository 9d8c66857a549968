// Stand-in for the SSD counter server of the status read counts (002_com ReadCountDaoImpl behind
// StatusReadCountComponentImpl / StatusPageReadCountComponetImpl): a Redis-protocol counter store whose read
// scripts are built in and called by name (EVALSHA reada|readb <n> <key>...). Not from a package; started on
// 127.0.0.1 by scripts/servers.sh as `java stubs/servers/CountServer.java <port>` (JDK 17 single-file launcher).
//   GET k, MGET k..., SET k v, INCR k, INCRBY k n, DEL k..., EXISTS k, PING, ECHO, SELECT, QUIT
//   EVALSHA reada|readb <n> <key>...   adds one read to each key, answers the new counts in key order
//     (reada: the history counts, readb: the recent ones; both count the same way here)
// The counts live as long as the process.

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountServer {

	private static final Map<String, String> values = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18145;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("count server on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			Thread t = new Thread(() -> serve(socket));
			t.setDaemon(true);
			t.start();
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (true) {
				List<String> cmd = readCommand(in);
				if (cmd == null) {
					return;
				}
				boolean quit = cmd.size() > 0 && "QUIT".equalsIgnoreCase(cmd.get(0));
				out.write(answer(cmd).getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (quit) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String answer(List<String> cmd) {
		if (cmd.isEmpty()) {
			return "-ERR empty command\r\n";
		}
		String name = cmd.get(0).toUpperCase();
		try {
			switch (name) {
			case "PING":
				return "+PONG\r\n";
			case "ECHO":
				return bulk(cmd.get(1));
			// SELECT answers OK and switches nothing; unlike Redis, every database index shares
			// one key space here.
			case "SELECT":
			case "QUIT":
				return "+OK\r\n";
			case "GET":
				return bulk(values.get(cmd.get(1)));
			case "MGET": {
				StringBuilder sb = new StringBuilder("*").append(cmd.size() - 1).append("\r\n");
				for (int i = 1; i < cmd.size(); i++) {
					sb.append(bulk(values.get(cmd.get(i))));
				}
				return sb.toString();
			}
			case "SET":
				// Only key and value are read; options after them such as EX are ignored, unlike
				// Redis, so keys never expire.
				values.put(cmd.get(1), cmd.get(2));
				return "+OK\r\n";
			case "INCR":
				return ":" + incr(cmd.get(1), 1) + "\r\n";
			case "INCRBY":
				return ":" + incr(cmd.get(1), Long.parseLong(cmd.get(2))) + "\r\n";
			case "DEL": {
				int n = 0;
				for (int i = 1; i < cmd.size(); i++) {
					n += values.remove(cmd.get(i)) == null ? 0 : 1;
				}
				return ":" + n + "\r\n";
			}
			case "EXISTS":
				return ":" + (values.containsKey(cmd.get(1)) ? 1 : 0) + "\r\n";
			case "EVALSHA": {
				String script = cmd.get(1);
				if (!"reada".equals(script) && !"readb".equals(script)) {
					return "-NOSCRIPT No matching script. Please use EVAL.\r\n";
				}
				int keys = Integer.parseInt(cmd.get(2));
				StringBuilder sb = new StringBuilder("*").append(keys).append("\r\n");
				for (int i = 0; i < keys; i++) {
					sb.append(":").append(incr(cmd.get(3 + i), 1)).append("\r\n");
				}
				return sb.toString();
			}
			default:
				return "-ERR unknown command '" + cmd.get(0) + "'\r\n";
			}
		} catch (NumberFormatException e) {
			return "-ERR value is not an integer or out of range\r\n";
		} catch (IndexOutOfBoundsException e) {
			return "-ERR wrong number of arguments for '" + cmd.get(0) + "' command\r\n";
		}
	}

	private static long incr(String key, long delta) {
		// The sum wraps past Long.MAX_VALUE here, where Redis refuses an increment that would
		// overflow.
		String v = values.compute(key, (k, old) -> String.valueOf((old == null ? 0 : Long.parseLong(old)) + delta));
		return Long.parseLong(v);
	}

	private static String bulk(String v) {
		if (v == null) {
			return "$-1\r\n";
		}
		return "$" + v.getBytes(StandardCharsets.UTF_8).length + "\r\n" + v + "\r\n";
	}

	/** One command: an array of bulk strings, or an inline line; null at the end of the stream. */
	private static List<String> readCommand(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null) {
			return null;
		}
		List<String> cmd = new ArrayList<>();
		if (!line.startsWith("*")) {
			for (String part : line.trim().split("\\s+")) {
				if (!part.isEmpty()) {
					cmd.add(part);
				}
			}
			return cmd;
		}
		int n = Integer.parseInt(line.substring(1));
		for (int i = 0; i < n; i++) {
			String header = readLine(in);
			if (header == null || !header.startsWith("$")) {
				return null;
			}
			int len = Integer.parseInt(header.substring(1));
			byte[] data = in.readNBytes(len);
			in.readNBytes(2);
			cmd.add(new String(data, StandardCharsets.UTF_8));
		}
		return cmd;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\r') {
				in.read();
				return sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
