/*
 * Covers the scribe path in three cases: logging through the configured appender and reading the
 * written files back, a reader moving on after the file it finished is deleted, and the appender
 * resending an entry the server refused. LineReader collects every line AbstractReader hands out
 * after the checkpoint kept under its tmp data path, and two readers sharing one path is how
 * resuming is checked. The third case speaks Thrift's framed binary protocol on a loopback socket
 * itself and records the messages carried by each Log call.
 */
package cn.norvanor.common.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvanor.common.scribe.reader.AbstractReader;
import cn.norvanor.common.scribe.reader.ScribeLogReaderUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/**
 * The scribe job: test.TestScribe's main logs through the "comm" logger, whose ScribeAppender (log4j.properties)
 * sends to the scribe stand-in; a log reader reads the stand-in's files and resumes from its checkpoint.
 */
public class ScribeTest {

	@Test
	public void consoleLogsThroughScribeAndTheReaderResumes() throws Exception {
		Properties settings = new Properties();
		// The log directory comes from scribe.log.dir in global.properties, with a comm
		// subdirectory matching the logger.
		settings.load(getClass().getClassLoader().getResourceAsStream("global.properties"));
		File dir = new File(settings.getProperty("scribe.log.dir"), "comm");

		test.TestScribe.main(new String[] { "1", "1" });

		LineReader reader = new LineReader(dir.getPath());
		// A fresh checkpoint directory means the first reader has no saved position and reads
		// everything on disk, possibly including earlier runs; hence the >= 2 and the checks on
		// the last two lines only.
		File checkpoints = new File("target/scribe-reader-" + System.nanoTime());
		checkpoints.mkdirs();
		reader.setTmpDataPath(checkpoints.getPath());
		reader.execute();
		assertTrue(reader.lines.size() >= 2);
		String last = reader.lines.get(reader.lines.size() - 1);
		assertTrue(last, last.endsWith("INFO  " + repeat('a', 50)));
		assertTrue(reader.lines.get(reader.lines.size() - 2).contains("TODO Auto-generated method stubl"));

		// a new reader resumes from the saved file and position: only the new line
		String marker = "scribe-test-" + System.nanoTime();
		// Logged straight through the same comm logger after the first reader has saved its
		// position.
		Logger.getLogger("comm").info(marker);
		LineReader again = new LineReader(dir.getPath());
		again.setTmpDataPath(checkpoints.getPath());
		again.execute();
		// Exactly one line shows that the second reader started at the saved position rather than
		// at the start of the file.
		assertEquals(1, again.lines.size());
		assertTrue(again.lines.get(0), again.lines.get(0).endsWith(marker));
	}

	@Test
	public void aReaderWhoseFileIsGoneReadsTheNextFileFromItsStart() throws Exception {
		File dir = new File("target/scribe-rotated-" + System.nanoTime());
		File checkpoints = new File(dir.getPath() + "-reader");
		dir.mkdirs();
		checkpoints.mkdirs();
		// The files are written by hand here, so this case needs neither a logger nor a server.
		File first = new File(dir, "comm_00001");
		Files.write(first.toPath(), "one\ntwo\n".getBytes("UTF-8"));
		LineReader reader = new LineReader(dir.getPath());
		reader.setTmpDataPath(checkpoints.getPath());
		reader.execute();
		assertEquals(Arrays.asList("one", "two"), reader.lines);

		// the file read to its end is rotated away before the next run
		assertTrue(first.delete());
		// The second file appears only after the first is gone, and both of its lines come back,
		// so the old position is not applied to it.
		Files.write(new File(dir, "comm_00002").toPath(), "three\nfour\n".getBytes("UTF-8"));
		LineReader again = new LineReader(dir.getPath());
		again.setTmpDataPath(checkpoints.getPath());
		again.execute();
		assertEquals(Arrays.asList("three", "four"), again.lines);
	}

	/** a server that answers the first Log with TRY_LATER and the second with OK */
	@Test
	public void anEntryRefusedWithTryLaterGoesAgainWithTheNext() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single appender
		// connection on loopback.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final List<String> calls = new ArrayList<String>();
		Thread serve = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					s.setSoTimeout(5000);
					TBinaryProtocol p = new TBinaryProtocol(new TFramedTransport(new TSocket(s)));
					// One reply for each Log call: TRY_LATER to the first and OK to the second,
					// after which the thread ends.
					for (int code : new int[] { ResultCode.TRY_LATER, ResultCode.OK }) {
						TMessage m = p.readMessageBegin();
						p.readStructBegin();
						// The args struct's one field is read as a list of LogEntry; each message
						// is appended with a semicolon, so one call becomes one string.
						p.readFieldBegin();
						String call = "";
						for (int n = p.readListBegin().size; n > 0; n--) {
							LogEntry e = new LogEntry();
							e.read(p);
							call += e.message + ";";
						}
						p.readFieldBegin(); // the stop of the args
						calls.add(call);
						// The reply reuses the call's seqid and writes the result code as field 0,
						// success, of Log_result, which the client reads back.
						p.writeMessageBegin(new TMessage("Log", TMessageType.REPLY, m.seqid));
						p.writeStructBegin(new TStruct("Log_result"));
						p.writeFieldBegin(new TField("success", TType.I32, (short) 0));
						p.writeI32(code);
						p.writeFieldStop();
						p.writeStructEnd();
						p.writeMessageEnd();
						p.getTransport().flush();
					}
				} catch (Exception e) {
					// Any failure, such as the 5 s read timeout, is added to calls so that the
					// final assertion shows it.
					calls.add(e.toString());
				}
			}
		};
		serve.start();
		ScribeAppender appender = new ScribeAppender();
		appender.setHostname("127.0.0.1");
		appender.setPort(server.getLocalPort());
		appender.setLogger("comm");
		appender.setProjectName("p");
		// With %m the layout gives the bare message, so the [p] prefix expected below comes with
		// the project name.
		appender.setLayout(new PatternLayout("%m"));
		appender.activateOptions();
		Logger log = Logger.getLogger("scribe-try-later");
		appender.doAppend(new LoggingEvent("", log, Level.INFO, "one", null));
		appender.doAppend(new LoggingEvent("", log, Level.INFO, "two", null));
		serve.join(5000);
		appender.close();
		server.close();
		// The first call carries only "one", which is refused; the second carries "one" again
		// ahead of "two", so the refused entry was kept and resent.
		assertEquals(Arrays.asList("[p] one;", "[p] one;[p] two;"), calls);
	}

	/**
	 * Builds the run of n copies of c that the first case expects at the end of the log.
	 */
	private static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** reads every line after the checkpoint */
	static class LineReader extends AbstractReader {
		private static final long serialVersionUID = 1L;
		private final String dir;
		/**
		 * Transient, so the collected lines stay out of any serialized form; each new reader
		 * starts with an empty list.
		 */
		transient List<String> lines = new ArrayList<String>();

		LineReader(String dir) {
			this.dir = dir;
		}

		@Override
		public String getBaseFilePath() {
			return dir;
		}

		@Override
		public String getName() {
			return "comm-lines";
		}

		@Override
		public void baseScrbeExecute(ScribeLogReaderUtil util) throws Exception {
			String line;
			// Reads until readLine returns null, keeping the lines in the order they are read.
			while ((line = util.readLine()) != null) {
				lines.add(line);
			}
		}
	}
}
