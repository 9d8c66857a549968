/*
 * Writes a one-bean Spring XML file, whose property value is a placeholder, and a properties file
 * into a temporary folder. It then runs the checker's main with three paths: input, properties and
 * output. BEANS is a format string whose %s becomes the placeholder key. The first test passes the
 * folder as the input and expects the resolved bean in the output file. The second passes the XML
 * file itself with a key the properties lack, and expects a RuntimeException naming that key.
 */
package com.weibo.platform.commons.spring.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console tool: checks the placeholders of a Spring XML file against a properties file and
 * writes the resolved beans to the output file; an unresolvable placeholder stops it.
 */
public class SpringConfigPlaceholderCheckerTest {

	/**
	 * Each test gets a fresh directory, removed afterwards; both write beans.xml under the same
	 * name, so they need that isolation.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The ${...} around %s makes the property a placeholder; String.format supplies the key.
	 */
	private static final String BEANS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
			+ " <bean id=\"redisConfig\" class=\"cn.galvevio.api.commons.redis.balancer.RedisConfig\">\n"
			+ "  <property name=\"server\" value=\"${%s}\" />\n </bean>\n</beans>\n";

	@Test
	public void resolvedBeansAreWritten() throws Exception {
		File xml = write("beans.xml", String.format(BEANS, "ca.redis.server"));
		File props = write("check.properties", "ca.redis.server=127.0.0.1:6379\n");
		File out = new File(folder.newFolder("out"), "full.xml");

		// The input argument here is the folder, not the XML file.
		SpringConfigPlaceholderChecker.main(new String[] { folder.getRoot().getPath(), props.getPath(), out.getPath() });

		String full = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(full, full.contains("<bean id=\"redisConfig\" class=\"cn.galvevio.api.commons.redis.balancer.RedisConfig\">"));
		// A <value> element holding the properties value shows that the placeholder was replaced.
		assertTrue(full, full.contains("<value>127.0.0.1:6379</value>"));
		assertTrue(xml.isFile());
	}

	@Test
	public void unresolvablePlaceholderStopsTheCheck() throws Exception {
		File xml = write("beans.xml", String.format(BEANS, "no.such.setting"));
		File props = write("check.properties", "ca.redis.server=127.0.0.1:6379\n");
		try {
			SpringConfigPlaceholderChecker.main(new String[] { xml.getPath(), props.getPath(),
					new File(folder.getRoot(), "full.xml").getPath() });
			fail("an unresolvable placeholder must stop the check");
		} catch (RuntimeException e) {
			// String.valueOf turns a null message into "null", so the assertion fails instead of
			// throwing a NullPointerException.
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("no.such.setting"));
		}
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
