// Stand-in for the scribe log server that cn.norvanor.common.scribe.ScribeAppender sends to. Not from a
// package; started on 127.0.0.1 by scripts/servers.sh as `java stubs/servers/ScribeServer.java <port> <dir> [maxFileBytes]`
// (JDK 17 single-file launcher). Speaks Thrift's binary protocol over framed transport for the one call
// Log(1: list<LogEntry{1: string category, 2: string message}>) -> i32 (0 = OK), and appends each message
// (with a newline if it has none) to <dir>/<category>/<category>_NNNNN, starting the next file once one holds
// maxFileBytes (default 1 MB): the layout the scribe log reader (ScribeLogReaderUtil) reads in name order.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScribeServer {

	final File dir;
	final long maxFileBytes;

	ScribeServer(File dir, long maxFileBytes) {
		this.dir = dir;
		this.maxFileBytes = maxFileBytes;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/servers/ScribeServer.java <port> <dir> [maxFileBytes]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		ScribeServer scribe = new ScribeServer(new File(args[1]), args.length > 2 ? Long.parseLong(args[2]) : 1 << 20);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		System.out.println("scribe server listening on 127.0.0.1:" + port + ", logs in " + args[1]);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> scribe.serve(socket), "scribe-conn").start();
		}
	}

	void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int frame;
				try {
					frame = in.readInt();
				} catch (IOException eof) {
					return;
				}
				byte[] buf = new byte[frame];
				in.readFully(buf);
				DataInputStream msg = new DataInputStream(new java.io.ByteArrayInputStream(buf));
				int first = msg.readInt();
				String name;
				int seqid;
				if (first < 0) { // strict: version and type, then the name
					name = string(msg);
				} else { // old style: the name, then the type
					byte[] n = new byte[first];
					msg.readFully(n);
					name = new String(n, StandardCharsets.UTF_8);
					msg.readByte();
				}
				seqid = msg.readInt();
				List<String[]> entries = new ArrayList<>();
				readArgs(msg, entries);
				int code = 0;
				if ("Log".equals(name)) {
					for (String[] e : entries) {
						write(e[0], e[1]);
					}
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream r = new DataOutputStream(reply);
				byte[] n = name.getBytes(StandardCharsets.UTF_8);
				r.writeInt(n.length);
				r.write(n);
				r.writeByte(2); // REPLY
				r.writeInt(seqid);
				r.writeByte(8); // i32 field 0: success
				r.writeShort(0);
				r.writeInt(code);
				r.writeByte(0); // stop
				DataOutputStream o = new DataOutputStream(out);
				o.writeInt(reply.size());
				reply.writeTo(o);
				o.flush();
			}
		} catch (IOException e) {
			System.err.println("scribe connection error: " + e);
		}
	}

	/** reads the Log args struct: field 1 is the list of LogEntry, other fields are skipped */
	static void readArgs(DataInputStream in, List<String[]> entries) throws IOException {
		while (true) {
			byte type = in.readByte();
			if (type == 0) {
				return;
			}
			short id = in.readShort();
			if (id == 1 && type == 15) {
				byte elem = in.readByte();
				int size = in.readInt();
				for (int i = 0; i < size; i++) {
					if (elem != 12) {
						skip(in, elem);
						continue;
					}
					String[] entry = new String[2];
					while (true) {
						byte ft = in.readByte();
						if (ft == 0) {
							break;
						}
						short fid = in.readShort();
						if ((fid == 1 || fid == 2) && ft == 11) {
							entry[fid - 1] = string(in);
						} else {
							skip(in, ft);
						}
					}
					entries.add(entry);
				}
			} else {
				skip(in, type);
			}
		}
	}

	static void skip(DataInputStream in, byte type) throws IOException {
		switch (type) {
		case 2, 3 -> in.readByte();
		case 6 -> in.readShort();
		case 8 -> in.readInt();
		case 4, 10 -> in.readLong();
		case 11 -> string(in);
		case 12 -> {
			while (true) {
				byte t = in.readByte();
				if (t == 0) {
					break;
				}
				in.readShort();
				skip(in, t);
			}
		}
		case 13 -> {
			byte k = in.readByte(), v = in.readByte();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				skip(in, k);
				skip(in, v);
			}
		}
		case 14, 15 -> {
			byte e = in.readByte();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				skip(in, e);
			}
		}
		default -> throw new IOException("unknown thrift type " + type);
		}
	}

	static String string(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	synchronized void write(String category, String message) throws IOException {
		String cat = category == null || category.isBlank() ? "default" : category.replaceAll("[^A-Za-z0-9_.-]", "_");
		File catDir = new File(dir, cat);
		catDir.mkdirs();
		int n = 0;
		while (new File(catDir, String.format("%s_%05d", cat, n + 1)).exists()) {
			n++;
		}
		File file = new File(catDir, String.format("%s_%05d", cat, n));
		if (file.length() >= maxFileBytes) {
			file = new File(catDir, String.format("%s_%05d", cat, n + 1));
		}
		String text = message == null ? "" : message;
		if (!text.endsWith("\n")) {
			text += "\n";
		}
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
