/*
 * Stores text as files behind an HTTP file service and keeps a memcached copy keyed by the
 * returned file id plus a type. Writes go to the file service first, and only a write that yields
 * an id is copied into the cache. Reads try the cache first, fall back to the file service, and
 * repopulate the cache when the file service has the text. Every non-200 status or IOException
 * becomes a null result, so callers get null both for missing text and for failures. tfsUrl,
 * appKey and cacheClient must be set before any call.
 */
package cn.galvevio.api.data.storage.tfs;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.StorageAble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本存TFS文件存储，前面一层memcached缓存：写时先存TFS得到文件名(fid)，再按fid写缓存；读时先读缓存，未命中读TFS并回写缓存。
 * TFS经HTTP访问：POST {tfsUrl}/v1/{appKey} 存文件，返回{"TFS_FILE_NAME":"fid"}；GET {tfsUrl}/v1/{appKey}/{fid} 读文件。
 */
public class StorageTFSProxy {

	/**
	 * Captures the first quoted value of TFS_FILE_NAME in the response body. For {"TFS_FILE_NAME"
	 * : "x1"} group 1 is x1, and a body without that key yields a null id.
	 */
	private static final Pattern FILE_NAME = Pattern.compile("\"TFS_FILE_NAME\"\\s*:\\s*\"([^\"]+)\"");

	private MemcacheClient cacheClient;

	private String tfsUrl;

	private String appKey;

	/**
	 * Milliseconds, applied to both the connect timeout and the read timeout of each request.
	 */
	private int timeout = 1000;

	/**
	 * 一次TFS读写的参数；目前各调用都用默认的
	 */
	public static class StorageTFSProxyParameter {
	}

	public String set(String text, StorageAble.Type type, StorageTFSProxyParameter parameter) {
		// The cache is written only after a file id exists, because the id is part of the cache
		// key.
		String fid = setTFS(text, parameter);
		if (fid != null) {
			setCache(fid, type, text);
		}
		return fid;
	}

	public String setTFS(String text, StorageTFSProxyParameter parameter) {
		try {
			HttpURLConnection conn = open(tfsUrl + "/v1/" + appKey);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				// Text is sent as UTF-8 and read back as UTF-8 in read, so the round trip keeps
				// non-ASCII text intact.
				out.write(text.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ApiLogger.warn("StorageTFSProxy setTFS fail, code=" + conn.getResponseCode());
				return null;
			}
			Matcher m = FILE_NAME.matcher(read(conn));
			return m.find() ? m.group(1) : null;
		} catch (IOException e) {
			ApiLogger.warn("StorageTFSProxy setTFS error", e);
			return null;
		}
	}

	public void setCache(String fid, StorageAble.Type type, String text) {
		cacheClient.set(StorageAble.getCacheKey(fid, type), text);
	}

	public String get(String fid, StorageAble.Type type, StorageTFSProxyParameter parameter) {
		Object cached = cacheClient.get(StorageAble.getCacheKey(fid, type));
		if (cached != null) {
			// Cached values are returned through toString, so a cached value of another type still
			// comes back as text.
			return cached.toString();
		}
		String text = getFromTFSOnly(fid, parameter);
		if (text != null) {
			setCache(fid, type, text);
		}
		return text;
	}

	public String getFromTFSOnly(String fid, StorageTFSProxyParameter parameter) {
		try {
			HttpURLConnection conn = open(tfsUrl + "/v1/" + appKey + "/" + fid);
			// Any status other than 200, including not found, gives null without a log line,
			// unlike setTFS.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn);
		} catch (IOException e) {
			ApiLogger.warn("StorageTFSProxy get error, fid=" + fid, e);
			return null;
		}
	}

	/**
	 * 只读缓存，未命中的fid不在结果中
	 */
	public Map<String, String> getsMutliFromCache(Collection<String> fids, StorageAble.Type type) {
		// keys and byKey are parallel arrays: keys[i] is the cache key built from byKey[i], which
		// lets each hit be reported under its original fid.
		String[] keys = new String[fids.size()];
		String[] byKey = fids.toArray(new String[fids.size()]);
		for (int i = 0; i < keys.length; i++) {
			keys[i] = StorageAble.getCacheKey(byKey[i], type);
		}
		Map<String, Object> values = cacheClient.getMulti(keys);
		Map<String, String> result = new HashMap<String, String>();
		// A null map from getMulti leaves the result empty instead of failing.
		for (int i = 0; values != null && i < keys.length; i++) {
			Object value = values.get(keys[i]);
			if (value != null) {
				result.put(byKey[i], value.toString());
			}
		}
		return result;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The output buffer
			// grows as needed, so the response size is not capped here.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public void setCacheClient(MemcacheClient cacheClient) {
		this.cacheClient = cacheClient;
	}

	public void setTfsUrl(String tfsUrl) {
		this.tfsUrl = tfsUrl;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
