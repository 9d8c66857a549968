/*
 * Holds per-thread request state: an error number and a map from original URL to its JsonNode. The
 * map is created empty on a thread's first access, and removeShortUrl discards it so the next
 * access starts empty; errno has no initial value, so getErrno returns null until set.
 */
package cn.galvevio.dm.util;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class RequestThreadLocal {
	
	public static ThreadLocal<Integer> errnoThreadLocal = new ThreadLocal<Integer>();
	
	public static ThreadLocal<Map<String, JsonNode>> shortUrlThreadLocal =  new ThreadLocal<Map<String,JsonNode>>(){
		@Override
		protected Map<String, JsonNode> initialValue() {
			return new HashMap<String, JsonNode>();
		}
	};
	
	public static Integer getErrno(){
		return errnoThreadLocal.get();
	}
	
	public static void setErrno(Integer errno) {
		errnoThreadLocal.set(errno);
	}
	
	public static Map<String, JsonNode> getShortUrl(){
		return shortUrlThreadLocal.get();
	}
	
	public static void setShortUrl(String orignUrl, JsonNode node) {
		Map<String, JsonNode> map = shortUrlThreadLocal.get();
		if(map != null)
			map.put(orignUrl, node);
	}
	
	public static void removeShortUrl(){
		shortUrlThreadLocal.remove();
	}
}
