package com.weibo.api.jersey;

import cn.galvevio.api.commons.util.Assert;

import com.sun.jersey.api.representation.Form;
import com.sun.jersey.core.header.MediaTypes;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.spi.container.AdaptingContainerRequest;
import com.sun.jersey.spi.container.ContainerRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * HttpServletRequest delegate ContainerRequest.
 */
public class ContainerRequestWrapper extends AdaptingContainerRequest {

	/**
	 * Shared, zero-length array so getEntity(Class) does not allocate on every call.
	 */
	private static final Annotation[] EMTPTY_ANNOTATIONS = new Annotation[0];
	private HttpServletRequest servletRequest;

	private Form form;
	private MultivaluedMap<String, String> query;
	public ContainerRequestWrapper(HttpServletRequest servletRequest,
			ContainerRequest acr) {
		super(acr);
		Assert.notNull(servletRequest);
		this.servletRequest = servletRequest;
	}

	@Override
	public MultivaluedMap<String, String> getQueryParameters() {
		return this.getQueryParameters(true);
	}

	/**
	 * Get the multivalued map of Strings of query parameters of the request.
	 * 
	 * @param decode
	 *            if true the parameters (both names and values) will be
	 *            decoded.
	 * @return a multivalued map of parameter names and values
	 */
	public MultivaluedMap<String, String> getQueryParameters(boolean decode) {
		if (decode) {
			// The decoded map is built once per wrapper and cached; later changes to the servlet
			// parameters are not seen.
			if (query != null) {
				return query;
			}
			query = new MultivaluedMapImpl();
			// Servlet parameters merge query string and form body, so "query" here can also carry
			// posted form fields.
			Map<String, String[]> parameters = servletRequest.getParameterMap();
			toMultimap(parameters, query);
			return query;
		}
		// Raw, undecoded values still come from the wrapped Jersey request and are not cached
		// here.
		return super.getQueryParameters(decode);

	}

	/**
	 * Get the Form representation of the request entity. The parameters (both
	 * names and values) will be decoded.
	 *
	 * If the MediaType does not equal
	 * {@link MediaType.APPLICATION_FORM_URLENCODED_TYPE} then an empty Form is
	 * returned.
	 * 
	 * @return a Form representation
	 */
	public Form getFormParameters() {
		// Cached after the first call, including the empty Form returned for a non form-encoded
		// body.
		if (form != null) {
			return form;
		}

		form = new Form();
		// Check if entity is form-encoded
		if (MediaTypes.typeEquals(MediaType.APPLICATION_FORM_URLENCODED_TYPE,
				getMediaType())) {
			Map<String, String[]> parameters = servletRequest.getParameterMap();
			toMultimap(parameters, form);
		}
		return form;

	}

	/**
	 * A name with a null or empty value array still appears, mapped to a single null, so its
	 * presence is kept.
	 */
	private static void toMultimap(Map<String, String[]> oldMap,
			MultivaluedMap<String, String> newMap) {

		for (Map.Entry<String, String[]> param : oldMap.entrySet()) {
			String name = param.getKey();
			String[] values = param.getValue();
			if (values == null || values.length == 0) {
				newMap.add(name, null);
			} else {
				for (String value : values) {
					newMap.add(name, value);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getEntity(Class<T> type) throws WebApplicationException {
		return this.getEntity(type, type, EMTPTY_ANNOTATIONS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getEntity(Class<T> type, Type genericType,
			Annotation[] annotations) throws WebApplicationException {
		// Form is the only entity type served; the body has already been parsed into servlet
		// parameters.
		if (type == Form.class) {
			T result = (T) this.getFormParameters();
			return result;
		}
		throw new RuntimeException("unsupport entity type:" + type.getName());
	}

	private static final InputStream NULL_INPUT_STREAM = new ByteArrayInputStream(new byte[0]);

	@Override
	public InputStream getEntityInputStream() {
		// Always empty, since the servlet container has consumed the body; setEntityInputStream
		// ignores replacements to match.
		return NULL_INPUT_STREAM;
	}

	@Override
	public void setEntityInputStream(InputStream entity) {
	}
}
