package com.weibo.api.cedrus.tools.resources;

import static org.junit.Assert.assertTrue;

import com.weibo.api.test.ResourceTestBase;

import org.junit.Test;

/**
 * ToolsResource alone in a WeiboServlet of its own, through the project's base of resource tests (a mocked
 * auth service answers uid 1 of app 65).
 */
public class ToolsResourceTest extends ResourceTestBase {

	/**
	 * Only this resource is mounted, so every path below is answered by ToolsResource.
	 */
	@Override
	protected Class getResourceClass() {
		return ToolsResource.class;
	}

	@Override
	protected Object createResource() {
		return new ToolsResource();
	}

	@Test
	public void switchersAndAnIpLimitedSet() throws Exception {
		String list = get("/tools/switchers.json").assertOk().assertFormat("json").doTest().getContentAsString();
		assertTrue(list, list.contains("\"switchers\""));
		// the request's address is 127.0.0.1: a missing name is the parameter error
		post("/tools/switchers/set.json").withParam("value", 1).assertStatus(400).assertJson().doTest();
	}
}
