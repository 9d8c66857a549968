/*
 * Boots the web app's Spring root context without a servlet container. It copies each
 * context-param from web.xml into a MockServletContext, starts ContextLoaderListener once for the
 * class, checks that the propertyConfigurer bean exists, and shuts the context down after all
 * tests.
 */
package cn.galvevio.api;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the web app's Spring context as Jetty does: web.xml's context-param handed to Spring's
 * ContextLoaderListener.
 */
public class WebAppContextTest {

	private static MockServletContext servletContext;
	private static ContextLoaderListener listener;

	@BeforeClass
	public static void start() throws Exception {
		servletContext = new MockServletContext();
		// The path is relative to the working directory, so the test must run from the module
		// root.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("context-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			// item(0) assumes every context-param has both a name and a value; a missing one
			// throws a NullPointerException. Whitespace around the text is trimmed.
			servletContext.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent().trim(),
					param.getElementsByTagName("param-value").item(0).getTextContent().trim());
		}
		listener = new ContextLoaderListener();
		// Loads the root context from the contextConfigLocation parameter copied above. A bean
		// failure throws here and fails the class.
		listener.contextInitialized(new ServletContextEvent(servletContext));
	}

	@AfterClass
	public static void stop() {
		// Closes the root context so its beans' destroy methods run.
		listener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	@Test
	public void contextStartsWithTheSettings() {
		// Throws IllegalStateException if no root context was registered on the servlet context.
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		assertNotNull(ctx.getBean("propertyConfigurer"));
	}
}
