/*
 * Starts the switcher configuration in Spring with a one-second poll interval and an application
 * name of its own, then drives the switches two ways. Console tests send one text line over TCP
 * and compare the single reply line. The table test inserts rows into the switchers table and
 * waits for the poller to apply them. The context, the JdbcTemplate and the switch registered in
 * start are static and shared by every test. Test order is not fixed, so the two tests that need
 * the registered switch open set it to true first.
 */
package com.weibo.api.harmonia.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weibo.api.harmonia.switcher.annotation.SwitcherDeclare;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The switcher framework (010) as the start runs it (switcher.xml): the console on switcher.console.port and
 * the poller of the switchers table (here every second, for an application of this test's own), over the
 * switches the program declares on the platform switch manager.
 */
public class SwitcherStartTest {

	/**
	 * Scopes every table row this test writes. The deletes in start and stop use it, so they
	 * remove only this application's rows.
	 */
	private static final String APP = "starttest";

	/** a switch declared by annotation, in a package that switcher.annotated.packages scans */
	@SwitcherDeclare(id = "start.annotated", comment = "annotated switch")
	private static final AtomicBoolean ANNOTATED = new AtomicBoolean(true);
	/**
	 * A Boolean cannot be changed in place, so the console can only change this switch by
	 * assigning the static field; the test therefore rereads the field after each command.
	 */
	@SwitcherDeclare(id = "start.annotated.boolean", comment = "annotated boolean switch")
	private static Boolean annotatedBoolean = true;
	private static ClassPathXmlApplicationContext ctx;
	private static JdbcTemplate db;
	/**
	 * Handle to the switch registered through the platform manager. Tests open it, read it and
	 * wait on it through this reference.
	 */
	private static Switcher declared;

	@BeforeClass
	public static void start() {
		// Both properties are set before the context is built so that its configuration can read
		// them. stop clears them again so they do not leak into other test classes in the same
		// JVM.
		System.setProperty("switcher.db.interval", "1");
		System.setProperty("switcher.app_name", APP);
		// Registered, open, before the context starts, so the switch already exists in the manager
		// when the console and the poller come up.
		declared = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher("feature.start.test", true);
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "switcher.xml");
		db = new JdbcTemplate(ctx.getBean("switcherDataSource", DataSource.class));
		// Removes rows an earlier run may have left, so the poller starts with no settings for
		// this application.
		db.update("delete from switchers where app_name=?", APP);
	}

	@AfterClass
	public static void stop() {
		// Drops the rows the table test inserted before the context is closed.
		db.update("delete from switchers where app_name=?", APP);
		ctx.close();
		System.clearProperty("switcher.db.interval");
		System.clearProperty("switcher.app_name");
	}

	/**
	 * Opens a fresh connection to the console port on loopback for each command. Autoflush sends
	 * the line at once, and only the first reply line is returned; readLine gives null if the
	 * console closes without answering.
	 */
	private static String command(String line) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 18129)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.println(line);
			return in.readLine();
		}
	}

	@Test
	public void consoleShowsAndTurnsADeclaredSwitch() throws Exception {
		// Resets the switch because the table test may already have left it closed.
		declared.setValue(true);
		assertEquals("feature.start.test true", command("show resource feature.start.test"));
		assertEquals("feature.start.test false", command("off resource feature.start.test"));
		assertFalse(declared.isOpen());
		// The verb and the word "resource" are matched without regard to case, so this upper-case
		// command works like the lower-case one above.
		assertEquals("feature.start.test true", command("ON Resource feature.start.test"));
		assertTrue(declared.isOpen());
	}

	@Test
	public void consoleTurnsAnAnnotatedField() throws Exception {
		assertEquals("start.annotated true", command("show resource start.annotated"));
		assertEquals("start.annotated false", command("off resource start.annotated"));
		assertFalse(ANNOTATED.get());
		command("on resource start.annotated");
		assertTrue(ANNOTATED.get());
	}

	@Test
	public void consoleTurnsAnAnnotatedBooleanField() throws Exception {
		// The reply carries the new value, and the field itself now holds false.
		assertEquals("start.annotated.boolean false", command("off resource start.annotated.boolean"));
		assertFalse(annotatedBoolean);
		command("on resource start.annotated.boolean");
		assertTrue(annotatedBoolean);
	}

	@Test
	public void consoleRefusesUnknownSwitchesAndCommands() throws Exception {
		// An unknown switch fails with the verb quoted. A known switch addressed with "switch"
		// instead of "resource" fails the same way. A bare verb gets an empty reply line.
		assertEquals("Failed to 'show' on feature.start.none", command("show resource feature.start.none"));
		assertEquals("Failed to 'on' on feature.start.test", command("on switch feature.start.test"));
		assertEquals("", command("show"));
	}

	@Test
	public void tableSettingsTurnTheSwitchGroupBeforeApp() throws Exception {
		declared.setValue(true);
		// A row with an empty group and state 0 closes the switch for the whole application.
		db.update("insert into switchers(app_name, group_name, switcher, state, active) values(?, '', ?, 0, 1)", APP,
				"feature.start.test");
		waitFor(false);
		// A row for the group "local" with state 1 opens the switch again, so the group row wins
		// over the application-wide row.
		db.update("insert into switchers(app_name, group_name, switcher, state, active) values(?, 'local', ?, 1, 1)", APP,
				"feature.start.test");
		waitFor(true);
		// After the "local" row is made inactive, the switch must close again. The only active
		// rows left for it are the one for group "other" and the application-wide row, and both
		// say 0.
		db.update("insert into switchers(app_name, group_name, switcher, state, active) values(?, 'other', ?, 0, 1)", APP,
				"feature.start.test");
		db.update("update switchers set active=0 where app_name=? and group_name='local'", APP);
		waitFor(false);
	}

	/**
	 * Polls up to 60 times at 100 ms, about six poll intervals, then asserts, so a slow poller
	 * fails with the value it actually reached.
	 */
	private static void waitFor(boolean open) throws InterruptedException {
		for (int i = 0; i < 60 && declared.isOpen() != open; i++) {
			Thread.sleep(100);
		}
		assertEquals(open, declared.isOpen());
	}
}
