/*
 * Stands up the web app without a container. It parses web.xml, copies its context-params into a
 * mock servlet context, starts Spring's ContextLoaderListener, then creates and inits each mapped
 * servlet except api. Tests call those servlets by URL path with mock requests and parse the JSON
 * they answer. Changing requests carry an MD5 sign of one chosen value. Tests that add modes,
 * groups or APIs delete them again. Names carry nanoTime so runs don't collide.
 */
package com.weibo.api.weiservice.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.commons.cache.MemcacheClient;

import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.service.WeiApiInfoService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.digest.DigestUtils;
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
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The API registry admin as the web app joins it: web.xml's Spring context and servlets, each request
 * sent to the servlet its path maps to, against MariaDB and memcached of scripts/servers.sh.
 */
public class WeiserviceServletsTest {

	/**
	 * Rooted at src/main/webapp. Requests are built against it, so servlets see the context Spring
	 * was loaded into.
	 */
	private static MockServletContext servletContext;
	/**
	 * Kept so stop can close the Spring context through the same listener.
	 */
	private static ContextLoaderListener listener;
	/**
	 * The root web context the listener registered; tests fetch beans from it.
	 */
	private static WebApplicationContext ctx;
	/**
	 * Servlets keyed by their url-pattern exactly as written in web.xml.
	 */
	private static final Map<String, HttpServlet> servlets = new HashMap<String, HttpServlet>();
	/**
	 * Parses response bodies into trees.
	 */
	private static final ObjectMapper json = new ObjectMapper();

	@BeforeClass
	public static void start() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root.
		Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml"));
		servletContext = new MockServletContext("file:src/main/webapp");
		// The params must be in place before the listener starts, because it reads its
		// configuration location from them.
		for (Element param : elements(webXml, "context-param")) {
			servletContext.addInitParameter(text(param, "param-name"), text(param, "param-value"));
		}
		listener = new ContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		// Throws IllegalStateException if the listener registered no context.
		ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		// Maps servlet name to class name, so each mapping below can find its class.
		Map<String, String> classes = new HashMap<String, String>();
		for (Element servlet : elements(webXml, "servlet")) {
			classes.put(text(servlet, "servlet-name"), text(servlet, "servlet-class"));
		}
		// One instance per mapping, so a servlet mapped under two patterns is created and inited
		// twice.
		for (Element mapping : elements(webXml, "servlet-mapping")) {
			String name = text(mapping, "servlet-name");
			if ("api".equals(name)) continue; // the Jersey servlet needs its init-params: WeiboServletTest
			// The class needs a public no-arg constructor, or newInstance throws.
			HttpServlet servlet = (HttpServlet) Class.forName(classes.get(name)).newInstance();
			// The config carries the context and the name but no init-params.
			servlet.init(new MockServletConfig(servletContext, name));
			// A later mapping with the same pattern replaces the earlier one in the map.
			servlets.put(text(mapping, "url-pattern"), servlet);
		}
	}

	@AfterClass
	public static void stop() {
		// Reverses start: servlets are destroyed first, then the context they were inited against.
		for (HttpServlet servlet : servlets.values()) {
			servlet.destroy();
		}
		listener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	@Test
	public void registryLifeCycleOverHttp() throws Exception {
		String mode = "m" + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiMode", "mode", mode, "sign", sign(mode)));
		// pageNum 100000 asks for one page big enough to hold every mode, so the new one can be
		// found by name.
		int modeId = idOf(get("/weiservice/getWeiApiMode", "pageNum", "100000").get("mode"), "mode", mode);
		// Reading by id answers a single object under mode, not a list.
		assertEquals(mode, get("/weiservice/getWeiApiMode", "id", "" + modeId).get("mode").get("mode").getTextValue());

		String group = "g" + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiGroup", "groupName", group, "modeId", "" + modeId, "description",
				"d", "sign", sign(group)));
		int groupId = idOf(get("/weiservice/getWeiApiGroup", "pageNum", "100000").get("group"), "group_name", group);
		assertEquals(modeId, get("/weiservice/getWeiApiGroup", "id", "" + groupId).get("group").get("mode_id").getIntValue());
		WhiteListService whiteListService = ctx.getBean(WhiteListService.class);
		// Adding a group also makes two white-list groups named after it, ending in _wl and
		// _bl_wl.
		assertNotNull(whiteListService.getApiGroup("weiapi_" + group + "_wl"));
		assertNotNull(whiteListService.getApiGroup("weiapi_" + group + "_bl_wl"));

		String api = "test.api." + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiInfo", "apiName", api, "groupId", "" + groupId, "sign", sign(api)));
		JsonNode inGroup = get("/weiservice/getWeiApiInfo", "groupId", "" + groupId);
		// A new group holds only the API just added, so count is 1.
		assertEquals(1, inGroup.get("count").getIntValue());
		int apiId = idOf(inGroup.get("api"), "api_name", api);
		assertEquals(groupId, get("/weiservice/getWeiApiInfo", "id", "" + apiId).get("api").get("group_id").getIntValue());
		// An id list naming the same id twice yields one entry.
		assertEquals(1, get("/weiservice/getWeiApiInfo", "id", apiId + "," + apiId).get("api").size());
		// The plain-text answer is the group name and mode id, joined by a comma and a space.
		assertEquals(group + ", " + modeId, call("GET", "/weiservice/getWeiApiGroupMode", "apiName", api).getContentAsString());

		// an update carries no apiName: the group mode is cached under the stored one
		MemcacheClient memcache = ctx.getBean("weiserviceMemcacheClient", MemcacheClient.class);
		// Dropping the entry first shows that the update itself writes the cache again.
		memcache.delete(api + ".API_MODE_INFO");
		assertOk(call("POST", "/weiservice/updateWeiApiInfo", "id", "" + apiId, "groupId", "" + groupId, "description",
				"new", "sign", sign("" + apiId)));
		assertEquals("new", get("/weiservice/getWeiApiInfo", "id", "" + apiId).get("api").get("description").getTextValue());
		// The cached form has no space after the comma, unlike the text answer above.
		assertEquals(group + "," + modeId, memcache.get(api + ".API_MODE_INFO"));

		assertOk(call("DELETE", "/weiservice/deleteWeiApiInfo", "id", "" + apiId, "sign", sign("" + apiId)));
		// A deleted row reads back as the text null, not as a missing field.
		assertEquals("null", get("/weiservice/getWeiApiInfo", "id", "" + apiId).get("api").getTextValue());
		// Deleting the API also drops its cached group mode.
		assertNull(memcache.get(api + ".API_MODE_INFO"));
		assertOk(call("DELETE", "/weiservice/deleteWeiApiGroup", "id", "" + groupId, "sign", sign("" + groupId)));
		assertEquals("null", get("/weiservice/getWeiApiGroup", "id", "" + groupId).get("group").getTextValue());
		// Deleting the group drops its white-list group.
		assertNull(whiteListService.getApiGroup("weiapi_" + group + "_wl"));
		// deleting a mode deletes its wei_mode row
		assertOk(call("DELETE", "/weiservice/deleteWeiApiMode", "id", "" + modeId, "sign", sign("" + modeId)));
		assertEquals("null", get("/weiservice/getWeiApiMode", "id", "" + modeId).get("mode").getTextValue());
	}

	@Test
	public void perUserAccessOverHttp() throws Exception {
		// A uid in a 1000-wide range above a fixed base, varying per run.
		long uid = 1816999000L + System.nanoTime() % 1000;
		String mode = "m" + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiMode", "mode", mode, "sign", sign(mode)));
		int modeId = idOf(get("/weiservice/getWeiApiMode", "pageNum", "100000").get("mode"), "mode", mode);
		String group = "g" + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiGroup", "groupName", group, "modeId", "" + modeId, "description",
				"d", "sign", sign(group)));
		int groupId = idOf(get("/weiservice/getWeiApiGroup", "pageNum", "100000").get("group"), "group_name", group);
		WhiteListService whiteListService = ctx.getBean(WhiteListService.class);
		try {
			// a uid the user service doesn't know is not verified: the default mode
			assertEquals(1, get("/weiservice/getUserMode", "uid", "" + uid).get("modeId").getIntValue());
			assertOk(call("POST", "/weiservice/updateUserMode", "uid", "" + uid, "modeId", "" + modeId));
			// Setting the mode puts the uid on the white list named weiapi_ plus the mode name.
			assertTrue(whiteListService.isWhiteUID("weiapi_" + mode, uid));

			// a group beyond the user's mode is granted through its whitelist, and taken back
			assertOk(call("POST", "/weiservice/addUserGroup", "uid", "" + uid, "groupId", "" + groupId, "sign", sign("" + uid)));
			// groupId comes back as a comma list. Wrapping it in commas makes contains match whole
			// ids, so 12 can't match inside 112.
			assertTrue(("," + get("/weiservice/getUserGroup", "uid", "" + uid).get("groupId").getTextValue() + ",")
					.contains("," + groupId + ","));
			assertOk(call("DELETE", "/weiservice/deleteUserGroup", "uid", "" + uid, "groupId", "" + groupId, "sign",
					sign("" + uid)));
			assertFalse(("," + get("/weiservice/getUserGroup", "uid", "" + uid).get("groupId").getTextValue() + ",")
					.contains("," + groupId + ","));
		} finally {
			// The deletes ignore their answers. They run in finally, so a failed assertion still
			// removes the group and then its mode.
			call("DELETE", "/weiservice/deleteWeiApiGroup", "id", "" + groupId, "sign", sign("" + groupId));
			call("DELETE", "/weiservice/deleteWeiApiMode", "id", "" + modeId, "sign", sign("" + modeId));
		}
	}

	@Test
	public void apiNameListAndGroupModeAsTheLimitFilterReadsThem() throws Exception {
		String group = "g" + System.nanoTime();
		// No modeId is given, and the group mode read below reports 1.
		assertOk(call("POST", "/weiservice/addWeiApiGroup", "groupName", group, "sign", sign(group)));
		int groupId = idOf(get("/weiservice/getWeiApiGroup", "pageNum", "100000").get("group"), "group_name", group);
		String api = "test.api." + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiInfo", "apiName", api, "groupId", "" + groupId, "sign", sign(api)));

		// the filter loads the list at its start, then reads it and each API's group mode
		WeiApiInfoService service = ctx.getBean(WeiApiInfoService.class);
		// The name is checked in memcached, in the service's list and in the servlet's text list,
		// where names end in a comma and a space.
		assertTrue(service.getTotalWeiApiNameListFromMC().contains(api));
		assertTrue(service.getTotalWeiApiNameList().contains(api));
		assertTrue(call("GET", "/weiservice/getWeiApiNameList").getContentAsString().contains(api + ", "));
		assertEquals(group, service.getWeiApiGroupMode(api).getGroupName());
		assertEquals(1, service.getWeiApiGroupMode(api).getModeId());

		int apiId = idOf(get("/weiservice/getWeiApiInfo", "groupId", "" + groupId).get("api"), "api_name", api);
		assertOk(call("DELETE", "/weiservice/deleteWeiApiInfo", "id", "" + apiId, "sign", sign("" + apiId)));
		assertOk(call("DELETE", "/weiservice/deleteWeiApiGroup", "id", "" + groupId, "sign", sign("" + groupId)));
		// After the deletes, the cached list no longer holds the name.
		assertTrue(!service.getTotalWeiApiNameListFromMC().contains(api));
	}

	@Test
	public void paramsAndSignAreCheckedBeforeAnyChange() throws Exception {
		// A wrong sign is refused with 403 and code 21313 before anything is written.
		assertError(call("POST", "/weiservice/addWeiApiInfo", "apiName", "x.y", "groupId", "1", "sign", "bad"), 403, 21313,
				"add api info error, sign is wrong");
		// With no groupName, the params check fails first, with code 21302.
		assertError(call("POST", "/weiservice/addWeiApiGroup", "sign", sign("")), 403, 21302, "param is wrong");
		// Signing 2 while deleting id 1 is refused: the sign must cover the id being deleted.
		assertError(call("DELETE", "/weiservice/deleteWeiApiMode", "id", "1", "sign", sign("2")), 403, 21314,
				"delete api mode error, sign is wrong");
		// An update that names apiName is refused even with a valid sign.
		assertError(call("POST", "/weiservice/updateWeiApiInfo", "id", "1", "groupId", "1", "apiName", "x", "sign",
				sign("1")), 403, 21302, "param is wrong, apiName can not be edit.");
	}

	@Test
	public void failuresAnswerJsonWithTheStatusOfTheirFactor() throws Exception {
		// A non-numeric id is answered 500 with code 10001.
		assertError(call("GET", "/weiservice/getWeiApiInfo", "id", "abc"), 500, 10001, "system error!");
		// The sign over the apiName is valid, so it is the check on groupId -1 that fails.
		assertError(call("POST", "/weiservice/addWeiApiInfo", "apiName", "x.y", "groupId", "-1", "sign", sign("x.y")), 403,
				21313, "add wei api info error, groupId is not existed");
		String mode = "m" + System.nanoTime();
		assertOk(call("POST", "/weiservice/addWeiApiMode", "mode", mode, "sign", sign(mode)));
		// Mode names compare without case, so the upper-case copy counts as already existing.
		assertError(call("POST", "/weiservice/addWeiApiMode", "mode", mode.toUpperCase(), "sign", sign(mode.toUpperCase())),
				403, 21313, "add api mode error, mode name already exsited");
		int modeId = idOf(get("/weiservice/getWeiApiMode", "pageNum", "100000").get("mode"), "mode", mode);
		assertOk(call("DELETE", "/weiservice/deleteWeiApiMode", "id", "" + modeId, "sign", sign("" + modeId)));
	}

	@Test
	public void listsArePagedByPageAndPageNum() throws Exception {
		List<String> modes = new ArrayList<String>();
		// Three new modes guarantee at least three rows, so page 2 of size 2 is never empty.
		for (int i = 0; i < 3; i++) {
			modes.add("m" + System.nanoTime());
			assertOk(call("POST", "/weiservice/addWeiApiMode", "mode", modes.get(i), "sign", sign(modes.get(i))));
		}
		JsonNode all = get("/weiservice/getWeiApiMode", "pageNum", "100000");
		int count = all.get("count").getIntValue();
		assertEquals(count, all.get("mode").size());
		// Page 2 with pageNum 2 starts at the third row: with 7 modes it holds rows 2 and 3 (from
		// 0), and count stays 7.
		JsonNode page2 = get("/weiservice/getWeiApiMode", "page", "2", "pageNum", "2");
		assertEquals(count, page2.get("count").getIntValue());
		// With count 3, the second page holds min(2, 1) = 1 row.
		assertEquals(Math.min(2, count - 2), page2.get("mode").size());
		assertEquals(all.get("mode").get(2), page2.get("mode").get(0));
		// With no paging params, a page holds 20 rows.
		assertEquals(Math.min(20, count), get("/weiservice/getWeiApiMode").get("mode").size());
		for (String mode : modes) {
			int id = idOf(all.get("mode"), "mode", mode);
			assertOk(call("DELETE", "/weiservice/deleteWeiApiMode", "id", "" + id, "sign", sign("" + id)));
		}
	}

	private static MockHttpServletResponse call(String method, String path, String... params) throws Exception {
		// The request URI is the path itself.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		// Params come in name-value pairs, so their number must be even.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Calls service directly, which dispatches on the HTTP method. The path must equal a
		// url-pattern in the map, or the lookup gives null.
		servlets.get(path).service(request, response);
		return response;
	}

	private static JsonNode get(String path, String... params) throws Exception {
		MockHttpServletResponse response = call("GET", path, params);
		// Any answer other than 200 fails here, before parsing.
		assertEquals(200, response.getStatus());
		return json.readTree(response.getContentAsString());
	}

	private static void assertOk(MockHttpServletResponse response) throws Exception {
		// The body doubles as the failure message.
		assertEquals(response.getContentAsString(), "{\"code\":200,\"result\":true}", response.getContentAsString());
	}

	private static void assertError(MockHttpServletResponse response, int status, int code, String message)
			throws Exception {
		assertEquals(status, response.getStatus());
		// Error bodies carry the numeric code, and the message under result.
		JsonNode body = json.readTree(response.getContentAsString());
		assertEquals(code, body.get("code").getIntValue());
		assertEquals(message, body.get("result").getTextValue());
	}

	/**
	 * Returns the id of the first item whose field equals value; used to find rows just added by
	 * name.
	 */
	private static int idOf(JsonNode list, String field, String value) {
		for (JsonNode item : list) {
			if (value.equals(item.get(field).getTextValue())) {
				return item.get("id").getIntValue();
			}
		}
		// A value missing from the list fails the test and shows the list.
		throw new AssertionError(value + " not listed in " + list);
	}

	private static String sign(String value) {
		// Valid requests in these tests are signed with this; the bad-sign test shows other values
		// are refused.
		return DigestUtils.md5Hex(value + "|YOUR_SIGN_KEY");
	}

	/**
	 * Collects every match in the whole document, in document order.
	 */
	private static List<Element> elements(Document doc, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static String text(Element element, String tag) {
		// Trimmed text of the first matching child; a missing tag throws NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
