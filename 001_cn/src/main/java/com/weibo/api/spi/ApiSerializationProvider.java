/*
 * Jersey message body writer that turns any returned entity except strings and byte arrays into
 * JSON or XML. isWriteable accepts a media type only when a generator type maps to it. writeTo
 * builds a generator over a UTF-8 writer, takes the serialization context stored for this
 * request's thread, and passes the entity to this thread's serializer provider.
 */
package com.weibo.api.spi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

import com.weibo.api.serialization.BeanSerializerFactory;
import com.weibo.api.serialization.DefaultSerializerProvider;
import com.weibo.api.serialization.Generator;
import com.weibo.api.serialization.SerializationConfig;
import com.weibo.api.serialization.SerializationContext;
import com.weibo.api.servlet.RequestThreadLocal;

/**
 * 把资源方法返回的对象按请求的MediaType序列化为JSON或XML（字符串和字节数组由Jersey自带的Provider输出）
 */
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN, MediaType.TEXT_HTML })
public class ApiSerializationProvider implements MessageBodyWriter<Object> {

	/** 每个线程一个：DefaultSerializerProvider 缓存的日期格式不能并发使用 */
	private static final ThreadLocal<DefaultSerializerProvider> providers = new ThreadLocal<DefaultSerializerProvider>() {
		@Override
		protected DefaultSerializerProvider initialValue() {
			// Built lazily on first use in each thread, with a default config and the shared bean
			// serializer factory.
			return new DefaultSerializerProvider(new SerializationConfig(), BeanSerializerFactory.instance);
		}
	};

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Returning false lets Jersey's own writers send these types unchanged.
		if (type == String.class || type == byte[].class) {
			return false;
		}
		return mediaType != null && Generator.GeneratorType.formMediaType(mediaType) != null;
	}

	@Override
	public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// -1 tells JAX-RS the length is unknown, so no Content-Length is computed in advance.
		return -1;
	}

	@Override
	public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException,
			WebApplicationException {
		Generator.GeneratorType generatorType = Generator.GeneratorType.formMediaType(mediaType);
		if (generatorType == null) {
			// Falls back to JSON when the media type has no generator.
			generatorType = Generator.GeneratorType.json;
		}
		Writer writer = new OutputStreamWriter(entityStream, "UTF-8");
		Generator gen = generatorType.createGenerator(writer);
		SerializationContext sc = RequestThreadLocal.getSerializationContext();
		providers.get().serializeValue(gen, t, sc);
		// Flushed, not closed: the writer buffers output, and closing it would also close Jersey's
		// entity stream.
		writer.flush();
	}
}
