package com.weibo.api.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weibo.api.WeiboApiException;
import com.weibo.api.container.ContainerThreadCountProviderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * WebThreadManager as WeiboServlet makes it on Jetty (no container thread-count provider): a resource past its
 * limit of requests in flight is refused, then served again once its drops have counted down.
 */
public class WebThreadManagerTest {

	@Test
	public void aBusyResourceIsRefusedThenResumes() {
		// With no container thread-count provider this is the manager WeiboServlet gets on Jetty.
		WebThreadManager manager = new WebThreadManager(ContainerThreadCountProviderFactory.getContainerThreadCountProvider());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/2/test/busy.json");
		int refused = 0;
		// before is called NORMAL_TASK_COUNT + 50 times with no after in between. The test expects
		// exactly one refusal in all of them.
		for (int i = 0; i < WebThreadManager.NORMAL_TASK_COUNT + 50; i++) {
			try {
				manager.before(request);
			} catch (WeiboApiException e) {
				refused++;
			}
		}
		assertEquals(1, refused);
		// after is called as many times as before was, including the refused call.
		for (int i = 0; i < WebThreadManager.NORMAL_TASK_COUNT + 50; i++) {
			manager.after(request);
		}
		boolean served = false;
		// after in finally keeps each try balanced. Refusals here count the drops down until one
		// call is served.
		for (int i = 0; i < WebThreadManager.NORMAL_TASK_COUNT && !served; i++) {
			try {
				manager.before(request);
				served = true;
			} catch (WeiboApiException e) {
				refused++;
			} finally {
				manager.after(request);
			}
		}
		assertTrue(served);
		// At least one more refusal had to happen in the second loop.
		assertTrue(String.valueOf(refused), refused > 1);
	}
}
