/*
 * Adapts an AuthRequest into an OAuthMessage for signature validation. The parameter list is built
 * first: Authorization header parameters without realm, then query parameters, then multipart
 * parameters when includeMultipart is set. Every request header is then copied into the message's
 * header list. No body stream is provided, so body parameters reach the message only through the
 * multipart map.
 */
package com.weibo.api.auth.spi.oauth;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.oauth.OAuth;
import com.weibo.api.oauth.OAuthMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuthRequestMessage extends OAuthMessage {

	private final AuthRequest request;

	/**
	 * Includes multipart body parameters by default.
	 */
	public AuthRequestMessage(AuthRequest request) {
		this(request, true);
	}

	public AuthRequestMessage(AuthRequest request, boolean includeMultipart) {
		super(request.getMethod(), request.getURL(), AuthRequestMessage
				.getParameters(request, includeMultipart));
		this.request = request;
		copyHeaders(request, getHeaders());
	}

	@Override
	public InputStream getBodyAsStream() throws IOException {
		return null;
	}

	@Override
	public String getBodyEncoding() {
		return this.request.getCharacterEncoding();
	}

	private static void copyHeaders(AuthRequest request,
			Collection<Map.Entry<String, String>> into) {
		// Each value of a repeated header becomes its own entry.
		Iterator<String> headerNames = request.getHeaderNames().iterator();
		if (headerNames != null) {
			while (headerNames.hasNext()) {
				String headerName = headerNames.next();
				List<String> headers = request.getHeaders(headerName);
				if (headers != null) {
					for (String headerValue : headers) {
						into.add(new OAuth.Parameter(headerName, headerValue));
					}
				}
			}
		}
	}

	/**
	 * Order and duplicates are kept, so a name given in both the header and the query appears
	 * twice.
	 */
	public static List<OAuth.Parameter> getParameters(AuthRequest request, boolean includeMultipart) {
		List<OAuth.Parameter> list = new ArrayList<OAuth.Parameter>();

		// parameters from the Authorization header, except realm
		List<String> authHeaders = request.getHeaders("Authorization");
		if (authHeaders != null) {
			for (String authHeader : authHeaders) {
				for (OAuth.Parameter parameter : OAuthMessage
						.decodeAuthorization(authHeader)) {
					// realm is dropped whatever its case, so "Realm" is dropped too.
					if (!"realm".equalsIgnoreCase(parameter.getKey())) {
						list.add(parameter);
					}
				}
			}
		}

		// query string parameters
		for (Object e : request.getParameterMap().entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) e;
			String name = entry.getKey();
			for (String value : entry.getValue()) {
				list.add(new OAuth.Parameter(name, value));
			}
		}
		// Callers pass false to retry validation with only the header and query parameters.
		if(includeMultipart){
			// multipart body parameters
			for (Object e : request.getMultipartParameterMap().entrySet()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) e;
				String name = entry.getKey();
				for (String value : entry.getValue()) {
					list.add(new OAuth.Parameter(name, value));
				}
			}
		}
		return list;
	}

}
