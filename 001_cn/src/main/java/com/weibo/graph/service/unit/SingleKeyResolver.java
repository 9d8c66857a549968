/*
 * Maps a key body to a byte or string key, and parses either form back, failing on malformed
 * input.
 */
package com.weibo.graph.service.unit;

public interface SingleKeyResolver<Body> extends KeyResolver {
	
	byte[] resolveSingleStreamKey(Body body);
	Body keyBody(byte[] key) throws NullPointerException, MalformatBytesKey;
	
	String resolveSingleStringKey(Body body);
	Body keyBody(String key) throws NullPointerException, MalformatStringKey;
	
}
