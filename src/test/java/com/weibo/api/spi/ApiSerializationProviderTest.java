/*
 * Writes one fixed bean through ApiSerializationProvider.writeTo as JSON and as XML, then compares
 * the UTF-8 text with the expected output. write passes null for the generic type and the headers.
 */
package com.weibo.api.spi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.junit.Test;

import com.weibo.api.annotations.FieldDesc;
import com.weibo.api.annotations.IgnoredField;
import com.weibo.api.annotations.ModelDesc;
import com.weibo.api.enumerations.ApiStatus;

/**
 * The rules of bean serialization: output names from @FieldDesc, @IgnoredField and private fields without
 * a getter left out, properties sorted by name, the @ModelDesc name as the XML element.
 */
public class ApiSerializationProviderTest {

	@ModelDesc(name = "api_bean")
	public static class Bean {
		/**
		 * "a<b" shows how escaping differs: the JSON keeps it raw, while the XML writes "a&lt;b".
		 */
		@FieldDesc(name = "screen_name", desc = "")
		private String name = "a<b";
		@IgnoredField
		private String secret = "s";
		@FieldDesc(name = "hidden", desc = "")
		private String noGetter = "n";
		private long id = 7;
		private List<Integer> ids = Arrays.asList(1, 2);
		/**
		 * The enum is written by its constant name in both formats.
		 */
		private ApiStatus status = ApiStatus.COOPERATE;

		public String getName() { return name; }
		public String getSecret() { return secret; }
		public long getId() { return id; }
		public List<Integer> getIds() { return ids; }
		public ApiStatus getStatus() { return status; }
	}

	private static String write(Object o, MediaType type) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ApiSerializationProvider().writeTo(o, o.getClass(), null, new Annotation[0], type, null, out);
		return new String(out.toByteArray(), "UTF-8");
	}

	@Test
	public void beanToJson() throws Exception {
		assertEquals("{\"id\":7,\"ids\":[1,2],\"screen_name\":\"a<b\",\"status\":\"COOPERATE\"}",
				write(new Bean(), MediaType.APPLICATION_JSON_TYPE));
	}

	@Test
	public void beanToXml() throws Exception {
		String xml = write(new Bean(), MediaType.APPLICATION_XML_TYPE);
		// contains rather than equals, so any prolog written before the root element doesn't
		// affect the check.
		assertEquals(xml, true, xml.contains("<api_bean><id>7</id><ids><item>1</item><item>2</item></ids>"
				+ "<screen_name>a&lt;b</screen_name><status>COOPERATE</status></api_bean>"));
	}
}
