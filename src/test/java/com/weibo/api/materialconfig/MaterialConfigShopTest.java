/*
 * Builds the web stack by hand. A root XmlWebApplicationContext over a mock servlet context based
 * on src/main/webapp is stored under the root-context attribute, so the DispatcherServlet created
 * next takes it as its parent during init. HTTP tests go through get, which sets the servlet path
 * and path info as a /materials mapping would and parses the JSON body. Other tests call the
 * service, the upload service, the publisher and the shop beans directly. The service writes the
 * table at once, while the shop only sees rows after a refresh over HTTP or through the publisher.
 * Most tests delete the types they add because the table is shared.
 */
package com.weibo.api.materialconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.beans.MaterialConfigPage;
import com.weibo.api.materialconfig.service.MaterialConfigPublisher;
import com.weibo.api.materialconfig.service.MaterialConfigService;
import com.weibo.api.materialconfig.service.UploadService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The material config shop (011/012) as web.xml joins it: the root context from the part's XML, the
 * DispatcherServlet with WEB-INF/materialconfig-servlet.xml, over the real MariaDB tables and Redis. The whole
 * config set is this test's (the shop holds one set a deployment), so it is cleared first.
 */
public class MaterialConfigShopTest {

	/**
	 * Shared with the tests for bean lookups. It is closed after the servlet.
	 */
	private static XmlWebApplicationContext root;
	private static DispatcherServlet servlet;
	private static MaterialConfigService service;
	private static MaterialConfigShop shop;

	@BeforeClass
	public static void start() throws Exception {
		// The "file:" base makes /WEB-INF paths resolve to the source webapp directory. The null
		// loader leaves the mock context its default resource loader.
		MockServletContext sc = new MockServletContext("file:src/main/webapp", null);
		root = new XmlWebApplicationContext();
		root.setServletContext(sc);
		root.setConfigLocations("classpath:resource/applicationContext-resource.xml", "classpath:materialconfig.xml");
		root.refresh();
		// Must be set before servlet.init, because the DispatcherServlet looks up its parent
		// context in the servlet context while it initialises.
		sc.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		MockServletConfig config = new MockServletConfig(sc, "materialconfig");
		config.addInitParameter("contextConfigLocation", "/WEB-INF/materialconfig-servlet.xml");
		servlet = new DispatcherServlet();
		servlet.init(config);
		service = root.getBean(MaterialConfigService.class);
		shop = root.getBean("materialConfigShop", MaterialConfigShop.class);
		// Empties the config set so the sizes counted later come only from what the tests add.
		service.deleteAllMaterialConfig();
	}

	@AfterClass
	public static void stop() {
		// The servlet's context is a child of root, so it is destroyed first.
		servlet.destroy();
		root.close();
	}

	/**
	 * The path must start with "/materials"; for example, "/materials/show.json" gives path info
	 * "/show.json". The 200 check comes before parsing, so a handler error fails here and not
	 * inside the JSON parser.
	 */
	private static JSONObject get(String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath("/materials");
		request.setPathInfo(path.substring("/materials".length()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals(200, response.getStatus());
		return JSONObject.parseObject(new String(response.getContentAsByteArray(), "UTF-8"));
	}

	/**
	 * The name is derived from the key, e.g. type 5 with subtype 1 gives "card 5_1". The extension
	 * may be null.
	 */
	private static MaterialConfig config(int type, int subType, String extension) {
		MaterialConfig config = new MaterialConfig();
		config.setName("card " + type + "_" + subType);
		config.setMessageType(type);
		config.setMessageSubType(subType);
		config.setExtension(extension);
		return config;
	}

	@Test
	public void addedConfigsAreShownAfterARefresh() throws Exception {
		// test.json is only checked for success.
		assertTrue(get("/materials/test.json").getBooleanValue("success"));
		MaterialConfig vip = config(5, 1, "{\"double_flow\":true}");
		vip.setName("会员卡片");
		vip.setUseVipWhiteList(true);
		vip.setVipWhiteListUids(Arrays.asList(101L, 202L));
		assertTrue(service.addMaterialConfig(vip));
		assertTrue(service.addMaterialConfig(config(9, 0, null)));

		JSONObject refreshed = get("/materials/refresh.json");
		assertTrue(refreshed.getBooleanValue("success"));
		// The refresh reports both configs added above, since start emptied the set.
		assertEquals(2, refreshed.getIntValue("size"));
		JSONObject shown = get("/materials/show.json");
		assertEquals(2, shown.getIntValue("size"));
		assertEquals("会员卡片", shown.getJSONArray("details").getJSONObject(0).getString("name"));
		// The expected list holds 24 ahead of 5, although only type 5 is added with double_flow
		// here.
		assertEquals("24,5", shop.getDoubleFlowTypes());
		assertEquals(Arrays.asList(101L, 202L), shop.getConfigOfType(5).getVipWhiteListUids());
		assertTrue(shop.isConfigMaterial(9));
		// Type 7 was never added, so the shop does not report it.
		assertFalse(shop.isConfigMaterial(7));
	}

	@Test
	public void configsSharingATypeAreRefreshedIntoTheLookups() throws Exception {
		// Two subtypes under one type: the refresh must succeed and the type must still be found.
		// The finally block deletes both even when an assertion fails.
		service.addMaterialConfig(config(60, 1, null));
		service.addMaterialConfig(config(60, 2, null));
		try {
			assertTrue(get("/materials/refresh.json").getBooleanValue("success"));
			assertTrue(shop.isConfigMaterial(60));
		} finally {
			service.deleteByType(60, 1);
			service.deleteByType(60, 2);
		}
	}

	@Test
	public void updateAndDeleteReachTheTableAndTheLists() {
		MaterialConfig config = config(30, 2, null);
		service.addMaterialConfig(config);
		config.setName("renamed");
		config.setBlackListUids(Collections.singletonList(77L));
		// The update also writes the black list, which the read-back below checks against the
		// table.
		assertTrue(service.updateMaterialConfig(config));
		MaterialConfig read = service.queryMaterialConfigByKey(30, 2);
		assertEquals("renamed", read.getName());
		assertEquals(Collections.singletonList(77L), service.queryBlackList(read));

		// The first delete removes the row; the second finds nothing and returns false.
		assertTrue(service.deleteByType(30, 2));
		assertFalse(service.deleteByType(30, 2));
		for (MaterialConfig left : service.queryAllMaterialConfigs()) {
			assertFalse(left.getMessageType() == 30);
		}
		// The black list goes with the deleted row, so it reads back empty.
		assertTrue(service.queryBlackList(read).isEmpty());
	}

	@Test
	public void pagesHoldTenConfigsEach() {
		// Eleven distinct types, one more than a page holds, so there is always a second page even
		// when starting from an empty set.
		for (int i = 0; i < 11; i++) {
			service.addMaterialConfig(config(100 + i, 0, null));
		}
		MaterialConfigPage second = service.queryMaterialConfigs(2);
		// Uses >= because rows of other tests may still be in the table.
		assertTrue(second.getTotalPage() >= 2);
		assertEquals(2, second.getCurrentPage());
		assertFalse(second.getMaterialConfigList().isEmpty());
		for (int i = 0; i < 11; i++) {
			service.deleteByType(100 + i, 0);
		}
	}

	@Test
	public void uploadedUidFileSkipsBadLines() throws Exception {
		MaterialConfig config = config(40, 0, null);
		// The content "11\n\nx\n22\n" has an empty line and the non-numeric "x"; both are skipped,
		// leaving [11, 22] on the config object.
		root.getBean(UploadService.class).uploadBlackFile(config,
				new MockMultipartFile("file", "uids.txt", "text/plain", "11\n\nx\n22\n".getBytes("UTF-8")));
		assertEquals(Arrays.asList(11L, 22L), config.getBlackListUids());
	}

	@Test
	public void publishedRefreshReloadsTheShop() throws Exception {
		service.addMaterialConfig(config(50, 0, null));
		// The add alone does not reach the shop, so type 50 stays unknown until the refresh is
		// published.
		assertFalse(shop.isConfigMaterial(50));
		root.getBean(MaterialConfigPublisher.class).publishRefreshMaterialConfigs();
		// The published refresh is applied asynchronously, so this polls up to 50 times at 100 ms.
		for (int i = 0; i < 50 && !shop.isConfigMaterial(50); i++) {
			Thread.sleep(100);
		}
		assertTrue(shop.isConfigMaterial(50));
		service.deleteByType(50, 0);
	}
}
