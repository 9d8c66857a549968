package cn.norvanor.common.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvanor.common.scribe.reader.AbstractReader;
import cn.norvanor.common.scribe.reader.ScribeLogReaderUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * The scribe job: test.TestScribe's main logs through the "comm" logger, whose ScribeAppender (log4j.properties)
 * sends to the scribe stand-in; a log reader reads the stand-in's files and resumes from its checkpoint.
 */
public class ScribeTest {

	/**
	 * Reads the shared scribe directory from global.properties, so earlier runs may have left
	 * lines there. The test checks only that the last two lines are the ones TestScribe's main
	 * just logged, and that there are at least two lines.
	 */
	@Test
	public void consoleLogsThroughScribeAndTheReaderResumes() throws Exception {
		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("global.properties"));
		File dir = new File(settings.getProperty("scribe.log.dir"), "comm");

		test.TestScribe.main(new String[] { "1", "1" });

		LineReader reader = new LineReader(dir.getPath());
		// Each run gets a fresh checkpoint directory, so no old checkpoint skips this run's lines.
		// Both readers must share it, or the second would read from the start again.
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
		// This marker is logged after the first reader saved its position, so it is the only line
		// past that position. The count of 1 shows that nothing read before is read again.
		Logger.getLogger("comm").info(marker);
		LineReader again = new LineReader(dir.getPath());
		again.setTmpDataPath(checkpoints.getPath());
		again.execute();
		assertEquals(1, again.lines.size());
		assertTrue(again.lines.get(0), again.lines.get(0).endsWith(marker));
	}

	@Test
	public void aReaderWhoseFileIsGoneReadsTheNextFileFromItsStart() throws Exception {
		File dir = new File("target/scribe-rotated-" + System.nanoTime());
		File checkpoints = new File(dir.getPath() + "-reader");
		dir.mkdirs();
		checkpoints.mkdirs();
		File first = new File(dir, "comm_00001");
		Files.write(first.toPath(), "one\ntwo\n".getBytes("UTF-8"));
		LineReader reader = new LineReader(dir.getPath());
		reader.setTmpDataPath(checkpoints.getPath());
		reader.execute();
		// comm_00001 is now read to its end, and the checkpoint holds that file and its end
		// offset.
		assertEquals(Arrays.asList("one", "two"), reader.lines);

		// the file read to its end is rotated away before the next run
		assertTrue(first.delete());
		// "one\ntwo\n" is 8 bytes. Used as an offset into "three\nfour\n", 8 would start inside
		// "four". Getting both lines back shows the new file is read from its start.
		Files.write(new File(dir, "comm_00002").toPath(), "three\nfour\n".getBytes("UTF-8"));
		LineReader again = new LineReader(dir.getPath());
		again.setTmpDataPath(checkpoints.getPath());
		again.execute();
		assertEquals(Arrays.asList("three", "four"), again.lines);
	}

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
		 * Transient, so if the reader is serialized these per-run results are left out.
		 * Deserialization skips field initializers, so the field would come back null.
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
			// Reads until readLine gives null, past the checkpoint. Every line is kept unfiltered,
			// which is what the exact-list asserts rely on.
			while ((line = util.readLine()) != null) {
				lines.add(line);
			}
		}
	}
}
