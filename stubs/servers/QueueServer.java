// Stand-in for the queue server (memcacheq) that the mcq writers and readers talk to: the memcached
// text protocol over in-memory FIFO queues, one queue a key. Not from a package; started on 127.0.0.1
// by scripts/servers.sh as `java stubs/servers/QueueServer.java <port>` (JDK 17 single-file launcher).
//   set <queue> <flags> <exptime> <bytes> [noreply]   appends a message (the flags come back with it)
//   get <queue> [<queue> ...]                          takes the head of each queue; an empty queue is a miss
//   version | stats | stats queue | quit
// The exptime is ignored; the queues live as long as the process.

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves memcacheq's set, get, version, stats and quit from in-memory queues, one daemon thread a
 * connection, but answers ERROR to every other command, including the delete that memcacheq offers
 * for removing a queue, so a queue here, once created by a set, is never removed.
 */
public class QueueServer {

	static final String VERSION = "1.2.1-stub";
	static final int MAX_KEY = 250;
	static final int MAX_LINE = 2048;
	static final int MAX_MESSAGE = 64 * 1024 * 1024;

	/** one queued message: the client's flags and the bytes as sent */
	record Message(int flags, byte[] data) {
	}

	/** a queue with its totals of messages put in and taken out */
	static final class MessageQueue {
		final Queue<Message> messages = new ConcurrentLinkedQueue<>();
		final AtomicLong in = new AtomicLong();
		final AtomicLong out = new AtomicLong();
	}

	final Map<String, MessageQueue> queues = new ConcurrentHashMap<>();
	final AtomicInteger connections = new AtomicInteger();
	final long started = System.currentTimeMillis();

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java stubs/servers/QueueServer.java <port>");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		System.out.println("queue server listening on 127.0.0.1:" + port);
		new QueueServer().serve(server);
	}

	void serve(ServerSocket server) throws IOException {
		while (true) {
			Socket socket = server.accept();
			Thread t = new Thread(() -> handle(socket), "queue-conn-" + socket.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	void handle(Socket socket) {
		connections.incrementAndGet();
		try (Socket s = socket) {
			s.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line;
			while ((line = readLine(in)) != null) {
				if (!command(line, in, out)) {
					break;
				}
				// 只在没有后续请求（流水线）时才刷出，减少小包
				if (in.available() == 0) {
					out.flush();
				}
			}
			out.flush();
		} catch (IOException e) {
			// 客户端断开
		} finally {
			connections.decrementAndGet();
		}
	}

	/** 处理一行命令；返回false时关闭连接 */
	boolean command(String line, InputStream in, OutputStream out) throws IOException {
		String[] parts = line.trim().split(" +");
		switch (parts[0]) {
		case "set":
			set(parts, in, out);
			return true;
		case "get":
			get(parts, out);
			return true;
		case "version":
			write(out, "VERSION " + VERSION + "\r\n");
			return true;
		case "stats":
			stats(parts, out);
			return true;
		case "quit":
			return false;
		default:
			write(out, "ERROR\r\n");
			return true;
		}
	}

	void set(String[] parts, InputStream in, OutputStream out) throws IOException {
		boolean noreply = parts.length == 6 && "noreply".equals(parts[5]);
		int flags;
		int size;
		try {
			if (parts.length != 5 && !noreply) {
				throw new NumberFormatException();
			}
			flags = Integer.parseUnsignedInt(parts[2]);
			Long.parseLong(parts[3]);
			size = Integer.parseInt(parts[4]);
		} catch (NumberFormatException e) {
			write(out, "CLIENT_ERROR bad command line format\r\n");
			return;
		}
		if (size < 0) {
			write(out, "CLIENT_ERROR bad command line format\r\n");
			return;
		}
		if (size > MAX_MESSAGE) {
			// 丢弃数据块
			in.skipNBytes(size + 2L);
			write(out, "SERVER_ERROR object too large for cache\r\n");
			return;
		}
		byte[] data = in.readNBytes(size);
		int cr = in.read();
		int lf = in.read();
		if (data.length != size || cr != '\r' || lf != '\n') {
			if (cr < 0 || lf < 0) {
				throw new IOException("connection closed in a data block");
			}
			// 丢弃到行尾
			for (int b = lf; b != '\n' && b >= 0; b = in.read()) {
			}
			write(out, "CLIENT_ERROR bad data chunk\r\n");
			return;
		}
		String key = parts[1];
		if (key.length() > MAX_KEY) {
			write(out, "CLIENT_ERROR bad command line format\r\n");
			return;
		}
		MessageQueue q = queues.computeIfAbsent(key, k -> new MessageQueue());
		q.messages.add(new Message(flags, data));
		q.in.incrementAndGet();
		if (!noreply) {
			write(out, "STORED\r\n");
		}
	}

	void get(String[] parts, OutputStream out) throws IOException {
		if (parts.length < 2) {
			write(out, "ERROR\r\n");
			return;
		}
		for (int i = 1; i < parts.length; i++) {
			MessageQueue q = queues.get(parts[i]);
			Message m = q == null ? null : q.messages.poll();
			if (m != null) {
				q.out.incrementAndGet();
				write(out, "VALUE " + parts[i] + " " + Integer.toUnsignedString(m.flags()) + " " + m.data().length + "\r\n");
				out.write(m.data());
				write(out, "\r\n");
			}
		}
		write(out, "END\r\n");
	}

	void stats(String[] parts, OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (parts.length == 2 && "queue".equals(parts[1])) {
			// 每个队列：写入总数/读出总数
			for (Map.Entry<String, MessageQueue> e : new TreeMap<>(queues).entrySet()) {
				sb.append("STAT ").append(e.getKey()).append(' ').append(e.getValue().in.get()).append('/')
						.append(e.getValue().out.get()).append("\r\n");
			}
		} else if (parts.length == 1) {
			// Plain stats gives only the seven fields below, fewer than memcacheq reports.
			long items = 0;
			long total = 0;
			for (MessageQueue q : queues.values()) {
				items += q.messages.size();
				total += q.in.get();
			}
			long now = System.currentTimeMillis();
			sb.append("STAT pid ").append(ProcessHandle.current().pid()).append("\r\n");
			sb.append("STAT uptime ").append((now - started) / 1000).append("\r\n");
			sb.append("STAT time ").append(now / 1000).append("\r\n");
			sb.append("STAT version ").append(VERSION).append("\r\n");
			sb.append("STAT curr_connections ").append(connections.get()).append("\r\n");
			sb.append("STAT curr_items ").append(items).append("\r\n");
			sb.append("STAT total_items ").append(total).append("\r\n");
		} else {
			write(out, "ERROR\r\n");
			return;
		}
		write(out, sb.append("END\r\n").toString());
	}

	/** 读一行（以\r\n或\n结束，不含结束符）；连接关闭时返回null */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(64);
		int b;
		while ((b = in.read()) >= 0) {
			if (b == '\n') {
				byte[] bytes = buf.toByteArray();
				int n = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
				return new String(bytes, 0, n, StandardCharsets.UTF_8);
			}
			if (buf.size() >= MAX_LINE) {
				throw new IOException("line too long");
			}
			buf.write(b);
		}
		return null;
	}

	static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
