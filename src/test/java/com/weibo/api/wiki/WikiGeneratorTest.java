package com.weibo.api.wiki;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The wiki console's main over the resources in the build: the menu (index.wiki) and one page a resource method
 * (wiki.base_path, template wiki.template of global.properties).
 */
public class WikiGeneratorTest {

	@Test
	public void mainWritesTheMenuAndAPageAMethod() throws Exception {
		WikiGenerator.main(new String[0]);
		String menu = new String(Files.readAllBytes(new File("target/wiki/index.wiki").toPath()), "UTF-8");
		assertTrue(menu, menu.contains("*[[POST:tools/switchers/set]]") && menu.contains("*[[GET:console/switch/suggestion]]"));
		// the pages are written by threads of their own
		File page = new File("target/wiki/1_baseapi/21_other/1_POST@tools~switchers~set");
		String doc = "";
		// Polls up to 100 times, 100 ms apart, so the page has at most about ten seconds to appear
		// and hold its curl example before the asserts run.
		for (int i = 0; i < 100 && !doc.contains("curl"); i++) {
			Thread.sleep(100);
			doc = page.exists() ? new String(Files.readAllBytes(page.toPath()), "UTF-8") : "";
		}
		assertTrue(doc, doc.contains("{{api_args|name|true|string|name}}"));
		assertTrue(doc, doc.contains("curl -d \"name=ABC&value=0\" \"http://127.0.0.1:8080/tools/switchers/set.json?source=APPKEY\""));
	}
}
