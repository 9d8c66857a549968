/*
 * Drives the servlet end to end inside one JVM. start copies web.xml's context-params onto a mock
 * servlet context and the WeiboServlet init-params onto a mock config, then starts the Spring
 * context through ContextLoaderListener. It then rewrites the request user's row in the sharded
 * user table, resets the app's TAuth token and initialises the servlet. Each test sends mock
 * requests through call or callAs into servlet.service and checks the status and JSON body. The
 * servlet, context and authorization header are static and shared by every test, so state one test
 * changes, such as blocks or API switches, is visible to the others.
 */
package com.weibo.api.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;

import com.weibo.api.auth.spi.tauth.TAuthService;
import com.weibo.api.auth.spi.tauth.TAuthUtils;
import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

/**
 * The JAX-RS pipeline as web.xml joins it: the Spring context of the web app, WeiboServlet with web.xml's
 * init-params, requests through the resource filters, the exception mapper and the serialization provider.
 * Requests carry the app key of the app-info stand-in and a TAuth header of user UID (auth.xml's defaultAuthService).
 */
public class WeiboServletTest {

	/**
	 * Rooted at the web app folder and handed to every mock request, so resource lookups and the
	 * servlet share one context.
	 */
	private static MockServletContext servletContext;
	private static ContextLoaderListener listener;
	private static WeiboServlet servlet;
	/**
	 * One mapper parses every response body; it holds no per-request state.
	 */
	private static final ObjectMapper json = new ObjectMapper();
	/**
	 * The uid whose row start rewrites, whose TAuth header every authenticated call carries and
	 * which blocksSetAndShow blocks.
	 */
	private static final long UID = 1820000001L;
	/**
	 * Sent as the source parameter on authenticated calls and used to reset and read the TAuth
	 * token.
	 */
	private static final String APPKEY = "1812000002";
	/**
	 * Built once in start; call attaches it to each request, while callAs with null sends neither
	 * it nor the source parameter.
	 */
	private static String authorization;

	@BeforeClass
	public static void start() throws Exception {
		// the switcher console of this test's context listens on a port of its own
		System.setProperty("switcher.console.port", "18201");
		// Only the direct children of the root element are scanned, so context-param and servlet
		// must sit at the top level of web.xml.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getDocumentElement().getChildNodes();
		// The "file:" base and the web.xml path are both relative to the working directory, so the
		// test has to run from the project root.
		servletContext = new MockServletContext("file:src/main/webapp");
		MockServletConfig config = new MockServletConfig(servletContext, "api");
		for (int i = 0; i < params.getLength(); i++) {
			// Whitespace text nodes and comments sit between the elements and are skipped here.
			if (!(params.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) params.item(i);
			if ("context-param".equals(e.getTagName())) {
				servletContext.addInitParameter(text(e, "param-name"), text(e, "param-value"));
			} else if ("servlet".equals(e.getTagName()) && WeiboServlet.class.getName().equals(text(e, "servlet-class"))) {
				NodeList inits = e.getElementsByTagName("init-param");
				for (int j = 0; j < inits.getLength(); j++) {
					Element p = (Element) inits.item(j);
					// All whitespace is stripped, so a value written over several lines such as
					// "a,\n    b" reaches the servlet as "a,b".
					config.addInitParameter(text(p, "param-name"), text(p, "param-value").replaceAll("\\s+", ""));
				}
			}
		}
		listener = new ContextLoaderListener();
		// The bean lookups below go through ApplicationContextHolder, so the Spring context has to
		// be started before them.
		listener.contextInitialized(new ServletContextEvent(servletContext));
		// the user of the requests: a row of the user database, and the app's TAuth token of the day
		org.springframework.context.ApplicationContext ctx = ApplicationContextHolder.getApplicationContext();
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		// The sharding policy picks the table for UID, so the delete and the insert hit the same
		// shard.
		String table = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class).getTableName(UID);
		// Deleting first lets the insert succeed again when an earlier run left the row behind.
		jdbc.update("delete from " + table + " where uid=?", UID);
		jdbc.update("insert into " + table + " (uid, level, type, nick, unick, domain, weihao, extra) values (?,?,?,?,?,?,?,?)",
				UID, 1, 2, "SrvWeb", "srvweb", "srvweb", "920001", "{}");
		// Drops the memcached entry under UID + ".sut" (here "1820000001.sut"), so later reads go
		// past any value cached before the row was rewritten.
		ctx.getBean("userMcTemplate", MemCacheTemplate.class).delete(UID + ".sut");
		TAuthService tauth = ctx.getBean("tauthService", TAuthService.class);
		// The token is reset before the header is built; built the other way round, the header
		// would carry the token that was just replaced.
		tauth.resetToken(APPKEY);
		authorization = TAuthUtils.generateTAuthHeader(UID, tauth.getTokenStrV4(APPKEY));
		// The servlet is initialised last, once the context, the user row and the header are all
		// ready.
		servlet = new WeiboServlet();
		servlet.init(config);
	}

	@AfterClass
	public static void stop() {
		// The servlet is destroyed before the context it depends on is closed.
		servlet.destroy();
		listener.contextDestroyed(new ServletContextEvent(servletContext));
		System.clearProperty("switcher.console.port");
	}

	@Test
	public void toolsListAndSetSwitchers() throws Exception {
		// The nanoTime suffix gives each run its own switcher name, so earlier registrations in
		// the JVM don't interfere.
		String name = "feature.servlet.test." + System.nanoTime();
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher(name, true);
		// A value of "0" turns the switch off; the response echoes the new value as a boolean,
		// which is checked next.
		MockHttpServletResponse set = call("POST", "/tools/switchers/set.json", "127.0.0.1", "name", name, "value", "0");
		assertEquals(set.getContentAsString(), 200, set.getStatus());
		assertEquals(false, json.readTree(set.getContentAsString()).get("value").getBooleanValue());

		JsonNode list = json.readTree(call("GET", "/tools/switchers.json", "127.0.0.1").getContentAsString());
		boolean found = false;
		for (JsonNode s : list.get("switchers")) {
			// |= keeps found true once any entry matches both the name and a false value.
			found |= name.equals(s.get("name").getTextValue()) && !s.get("value").getBooleanValue();
		}
		assertTrue(list.toString(), found);
		// The total field must equal the length of the switchers array.
		assertEquals(list.get("switchers").size(), list.get("total").getIntValue());
	}

	@Test
	public void setCallsFromAnotherAddressAreRefused() throws Exception {
		MockHttpServletResponse r = call("POST", "/tools/switchers/set.json", "10.1.2.3", "name", "feature.servlet.x", "value", "1");
		assertEquals(403, r.getStatus());
		assertTrue(r.getContentAsString(), error(r).contains("IP limit"));
	}

	@Test
	public void apiSwitchTurnsAnApiOffAndOn() throws Exception {
		// The 200 taken before switching off shows that the later 503 comes from the switch.
		assertEquals(200, call("GET", "/tools/blocks/show.json", "127.0.0.1").getStatus());
		MockHttpServletResponse off = call("POST", "/tools/tools/api/switch.json", "127.0.0.1", "api", "/tools/blocks/show", "enable", "0");
		assertEquals(off.getContentAsString(), 200, off.getStatus());
		assertEquals(503, call("GET", "/tools/blocks/show.json", "127.0.0.1").getStatus());
		// Switching back on matters beyond this test, because blocksSetAndShow calls the same API
		// on the shared servlet.
		call("POST", "/tools/tools/api/switch.json", "127.0.0.1", "api", "/tools/blocks/show", "enable", "1");
		assertEquals(200, call("GET", "/tools/blocks/show.json", "127.0.0.1").getStatus());
		// the switch API doesn't switch itself off
		call("POST", "/tools/tools/api/switch.json", "127.0.0.1", "api", "/tools/tools/api/switch", "enable", "0");
		// A 200 here shows the switch API still answers after the request that tried to switch it
		// off.
		assertEquals(200, call("POST", "/tools/tools/api/switch.json", "127.0.0.1", "api", "/tools/blocks/show", "enable", "1").getStatus());
		// an unknown API is a parameter error, whose message (with a quote) stays valid JSON
		MockHttpServletResponse unknown = call("POST", "/tools/tools/api/switch.json", "127.0.0.1", "api", "/unknown's", "enable", "1");
		assertEquals(400, unknown.getStatus());
		assertTrue(error(unknown).endsWith("can not find apiinfo by:/unknown's"));
	}

	@Test
	public void blocksSetAndShow() throws Exception {
		// Blocks the requests' own user on the console API, so the authenticated call below hits
		// the block.
		MockHttpServletResponse set = call("POST", "/tools/blocks/set.json", "127.0.0.1", "uri", "/console/switch/suggestion",
				"uids", String.valueOf(UID), "enable", "1");
		assertEquals(set.getContentAsString(), 200, set.getStatus());
		JsonNode shown = json.readTree(call("GET", "/tools/blocks/show.json", "127.0.0.1").getContentAsString());
		// A total of 1 relies on no other block being left behind, which is why the block is
		// removed again at the end of the test.
		assertEquals(1, shown.get("total").getIntValue());
		assertEquals("/console/switch/suggestion", shown.get("blocks").get(0).get("uri").getTextValue());
		// the requests' user is blocked on that API now
		assertEquals(503, call("GET", "/console/switch/suggestion.json", "127.0.0.1").getStatus());
		// With enable 0 and no uids the block is lifted; without this step
		// switchSuggestionThroughTheConsole would get 503 if it ran afterwards.
		call("POST", "/tools/blocks/set.json", "127.0.0.1", "uri", "/console/switch/suggestion", "enable", "0");
		assertEquals(0, json.readTree(call("GET", "/tools/blocks/show.json", "127.0.0.1").getContentAsString()).get("total").getIntValue());
	}

	@Test
	public void missingAndOutOfRangeParameters() throws Exception {
		// The name parameter is left out entirely.
		MockHttpServletResponse miss = call("POST", "/tools/switchers/set.json", "127.0.0.1", "value", "1");
		assertEquals(400, miss.getStatus());
		assertTrue(miss.getContentAsString(), error(miss).contains("miss required parameter (name)"));
		// A value of 7 lies outside the accepted range; the assertion only checks that the message
		// names the value parameter.
		MockHttpServletResponse range = call("POST", "/tools/switchers/set.json", "127.0.0.1", "name", "feature.servlet.x", "value", "7");
		assertEquals(400, range.getStatus());
		assertTrue(range.getContentAsString(), range.getContentAsString().contains("parameter (value)"));
	}

	@Test
	public void switchSuggestionThroughTheConsole() throws Exception {
		// The regexp parameter filters switcher names; the body is a JSON object keyed by name, so
		// every field name is checked.
		MockHttpServletResponse r = call("GET", "/console/switch/suggestion.json", "127.0.0.1", "regexp", "^feature\\.appinfo\\.");
		assertEquals(r.getContentAsString(), 200, r.getStatus());
		JsonNode states = json.readTree(r.getContentAsString());
		assertTrue(states.toString(), states.size() > 0);
		for (java.util.Iterator<String> it = states.getFieldNames(); it.hasNext();) {
			assertTrue(it.next().startsWith("feature.appinfo."));
		}
	}

	@Test
	public void unknownApiIsAnApiError() throws Exception {
		// A path that no resource serves is expected to give 404 with an API error.
		MockHttpServletResponse r = call("GET", "/tools/nothing.json", "127.0.0.1");
		assertEquals(404, r.getStatus());
		assertTrue(r.getContentAsString(), error(r).contains("request api not found"));
	}

	@Test
	public void unauthenticatedCallGetsTheAuthError() throws Exception {
		// A null auth omits both the header and the source parameter, so the auth step fails on
		// the missing app key.
		MockHttpServletResponse r = callAs(null, "GET", "/tools/switchers.json", "127.0.0.1");
		assertEquals(400, r.getStatus());
		assertTrue(r.getContentAsString(), error(r).contains("source paramter(appkey) is missing"));
	}

	/**
	 * The authenticated form of callAs, used by every test except the unauthenticated one.
	 */
	private static MockHttpServletResponse call(String method, String path, String ip, String... params) throws Exception {
		return callAs(authorization, method, path, ip, params);
	}

	private static MockHttpServletResponse callAs(String auth, String method, String path, String ip, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		if (auth != null) {
			request.addHeader("Authorization", auth);
			request.addParameter("source", APPKEY);
		}
		// An empty servlet path with the whole path as path info presents the request as if the
		// servlet were mapped at the root, so the full resource path gets matched.
		request.setServletPath("");
		request.setPathInfo(path);
		request.setRemoteAddr(ip);
		// params alternate name and value, e.g. ("name", n, "value", "0") adds two parameters; an
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		// The form content type lets the parameters of a POST be read as form fields; GET requests
		// keep no content type.
		if ("POST".equals(method)) {
			request.setContentType("application/x-www-form-urlencoded");
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	private static String error(MockHttpServletResponse r) throws Exception {
		// Throws NullPointerException when the body has no error field, which fails the test.
		return json.readTree(r.getContentAsString()).get("error").getTextValue();
	}

	private static String text(Element e, String tag) {
		// Takes the first descendant with that tag, trimmed; a missing tag throws
		// NullPointerException.
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
