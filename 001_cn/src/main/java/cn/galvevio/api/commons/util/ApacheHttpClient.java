/*
 * Sends GET and form POST requests through one pooled Apache HttpClient and returns the body as a
 * string, or an empty string on any failure. Each path first builds an HttpGet or HttpPost, which
 * is null for a bad URL or charset. execute then runs it, gating it through HttpCheckerScheduler
 * when HttpManager knows the resource, reads at most maxSize bytes and writes an access log entry.
 * The async variants run execute on a StandardThreadExecutor, and waitFor bounds the wait,
 * aborting the request on timeout.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.commons.thead.StandardThreadExecutor;
import cn.galvevio.api.commons.util.HttpCheckerScheduler.HttpChecker;
import cn.galvevio.api.commons.util.HttpCheckerScheduler.HttpFlag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基于Apache HttpClient 4的http客户端。
 * 
 * <pre>
 * 连接池：每个host最多maxConPerHost个连接，总数最多其10倍；连接超时conTimeOut、读超时soTimeOut（毫秒）；
 * 响应超过maxSize字节时放弃，返回""。
 * 异步方法（getAsync、postAsync、postAsyncFuture）在本客户端的线程池（minThread到maxThread个线程，
 * 带调用链上下文）中执行请求；getAsync、postAsync最多等待soTimeOut（或给定的timeout）毫秒，超时返回""。
 * 访问HttpManager登记过的资源时经过HttpCheckerScheduler的异常检测。
 * </pre>
 */
public class ApacheHttpClient implements ApiHttpClient {

	private static final int DEFAULT_MAX_CON_PER_HOST = 150;
	private static final int DEFAULT_SO_TIMEOUT = 2000;
	private static final int DEFAULT_CON_TIMEOUT = 1000;
	private static final int DEFAULT_MAX_SIZE = 1024 * 1024;
	private static final int DEFAULT_MIN_THREAD = 1;
	/**
	 * The total pool size is this many times the per-host limit: with the default of 150 per host,
	 * that is 1500 connections overall.
	 */
	private static final int MAX_TOTAL_PER_HOST_RATIO = 10;

	private final CloseableHttpClient client;
	private final int soTimeOut;
	private final int maxSize;
	private final ExecutorService asyncExecutor;

	/**
	 * Volatile so that a log set from another thread is seen by the workers; null turns access
	 * logging off.
	 */
	private volatile DefaultHttpClientAceessLog accessLog;

	public ApacheHttpClient() {
		this(DEFAULT_MAX_CON_PER_HOST, DEFAULT_SO_TIMEOUT, DEFAULT_CON_TIMEOUT, DEFAULT_MAX_SIZE);
	}

	/**
	 * 异步线程池为1到maxConPerHost个线程。
	 */
	public ApacheHttpClient(int maxConPerHost, int soTimeOut, int conTimeOut, int maxSize) {
		this(maxConPerHost, soTimeOut, conTimeOut, maxSize, DEFAULT_MIN_THREAD, maxConPerHost);
	}

	public ApacheHttpClient(int maxConPerHost, int soTimeOut, int conTimeOut, int maxSize, int minThread, int maxThread) {
		this.soTimeOut = soTimeOut;
		this.maxSize = maxSize;

		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		connectionManager.setDefaultMaxPerRoute(maxConPerHost);
		connectionManager.setMaxTotal(maxConPerHost * MAX_TOTAL_PER_HOST_RATIO);
		// conTimeOut also bounds the wait for a free pooled connection, so a full pool fails after
		// the same delay as a slow connect.
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(conTimeOut).setSocketTimeout(soTimeOut)
				.setConnectionRequestTimeout(conTimeOut).build();
		// Retries are off, so each call makes exactly one attempt; idle pooled connections are
		// dropped after 60 seconds.
		this.client = HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig)
				.disableAutomaticRetries().evictExpiredConnections().evictIdleConnections(60L, TimeUnit.SECONDS).build();

		this.asyncExecutor = new StandardThreadExecutor(minThread, maxThread);
	}

	@Override
	public void setAccessLog(DefaultHttpClientAceessLog accessLog) {
		this.accessLog = accessLog;
	}

	@Override
	public String get(String url) {
		HttpGet get = newGet(url, null);
		// A URL that HttpGet rejects yields an empty string with no request and no access log
		// entry.
		return get == null ? "" : execute(get, null);
	}

	@Override
	public String get(String url, Map<String, String> headers, String charset) {
		HttpGet get = newGet(url, headers);
		return get == null ? "" : execute(get, charset);
	}

	/**
	 * 同get(url)。
	 */
	public String getURL(String url) {
		return get(url);
	}

	@Override
	public String post(String url, Map<String, String> params) {
		HttpPost post = newPost(url, params, DEFAULT_CHARSET);
		return post == null ? "" : execute(post, null);
	}

	@Override
	public RequestBuilder buildPost(String url) {
		return new RequestBuilder(url) {
			@Override
			public String execute() {
				HttpPost post = newPost(this.url, this.params, this.charset);
				// The builder's charset both encodes the form and decodes the response.
				return post == null ? "" : ApacheHttpClient.this.execute(post, this.charset);
			}
		};
	}

	/**
	 * 在线程池中GET，最多等待soTimeOut毫秒。
	 */
	public String getAsync(String url) {
		return getAsync(url, soTimeOut);
	}

	/**
	 * 在线程池中GET，最多等待timeout毫秒，超时返回""。
	 */
	public String getAsync(String url, long timeout) {
		HttpGet get = newGet(url, null);
		return get == null ? "" : waitFor(submit(get, null), get, timeout);
	}

	/**
	 * 在线程池中POST，最多等待soTimeOut毫秒，超时返回""。
	 */
	public String postAsync(String url, Map<String, String> params) {
		HttpPost post = newPost(url, params, DEFAULT_CHARSET);
		return post == null ? "" : waitFor(submit(post, null), post, soTimeOut);
	}

	/**
	 * 在线程池中POST，由调用方等待结果；请求失败时结果为""。
	 */
	public Future<String> postAsyncFuture(String url, Map<String, String> params) {
		final HttpPost post = newPost(url, params, DEFAULT_CHARSET);
		if (post == null) {
			// An invalid URL still yields a Future through the pool, so callers handle both cases
			// the same way; it completes with an empty string.
			return asyncExecutor.submit(new Callable<String>() {
				@Override
				public String call() {
					return "";
				}
			});
		}
		return submit(post, null);
	}

	private Future<String> submit(final HttpRequestBase request, final String charset) {
		return asyncExecutor.submit(new Callable<String>() {
			@Override
			public String call() {
				return execute(request, charset);
			}
		});
	}

	private String waitFor(Future<String> future, HttpRequestBase request, long timeout) {
		try {
			return future.get(timeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// Aborting closes the in-flight connection, so the worker's execute gets an
			// IOException on an aborted request and logs it only at debug level.
			request.abort();
			future.cancel(true);
			ApiLogger.warn("ApacheHttpClient timeout " + timeout + "ms: " + request.getMethod() + " " + request.getURI());
		} catch (InterruptedException e) {
			request.abort();
			future.cancel(true);
			// Sets the interrupt flag again after future.get cleared it, so callers further up the
			// stack still see the interruption.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			// Reached only when the task threw something that execute did not catch; the result is
			// then an empty string.
			ApiLogger.warn("ApacheHttpClient error: " + request.getMethod() + " " + request.getURI(), e.getCause());
		}
		return "";
	}

	private HttpGet newGet(String url, Map<String, String> headers) {
		HttpGet get;
		try {
			// HttpGet throws IllegalArgumentException for a malformed URI; callers treat the null
			// return as an empty result.
			get = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			ApiLogger.warn("ApacheHttpClient invalid url: " + url + ", " + e.getMessage());
			return null;
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				get.addHeader(header.getKey(), header.getValue());
			}
		}
		return get;
	}

	private HttpPost newPost(String url, Map<String, String> params, String charset) {
		HttpPost post;
		try {
			post = new HttpPost(url);
		} catch (IllegalArgumentException e) {
			ApiLogger.warn("ApacheHttpClient invalid url: " + url + ", " + e.getMessage());
			return null;
		}
		if (params != null) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
			for (Map.Entry<String, String> param : params.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			try {
				// Parameters go in the body as a URL-encoded form in charset; an unsupported
				// charset makes the whole request null.
				post.setEntity(new UrlEncodedFormEntity(pairs, charset));
			} catch (UnsupportedEncodingException e) {
				ApiLogger.warn("ApacheHttpClient unsupported charset: " + charset, e);
				return null;
			}
		}
		return post;
	}

	/**
	 * 发出请求并读取响应。
	 * 
	 * @param charset 响应内容的编码，null时取响应头中的编码，没有则为UTF-8
	 * @return 2xx的响应内容，失败时为""
	 */
	private String execute(HttpRequestBase request, String charset) {
		long start = System.currentTimeMillis();
		// The resource key comes from HttpManager; only resources it reports are checked, and all
		// others go straight to the request.
		String resource = HttpManager.resourceOf(request.getURI());
		boolean checking = HttpManager.isHttpResource(resource);
		HttpChecker checker = null;
		if (checking) {
			// A disabled resource is refused before any connection is made, and is logged with
			// status -1 and length 0.
			if (!HttpCheckerScheduler.isHttpEnable(resource, start)) {
				ApiLogger.warn("ApacheHttpClient resource disabled: " + request.getMethod() + " " + request.getURI());
				accessLog(request, -1, start, 0);
				return "";
			}
			// The checker started here is always finished in the finally block below, together
			// with the outcome flag.
			checker = HttpCheckerScheduler.startHttpChecker(resource, start);
		}

		// The flag stays SUCCESS for non-2xx statuses and oversized bodies; only exceptions change
		// it, so the checker sees those cases with the SUCCESS flag.
		HttpFlag flag = HttpFlag.SUCCESS;
		// Stays -1 when no response arrived, and that is the value the access log records for
		// failed connections.
		int status = -1;
		String result = "";
		CloseableHttpResponse response = null;
		try {
			response = client.execute(request);
			status = response.getStatusLine().getStatusCode();
			// Only 2xx bodies are read; other statuses log a warning and return an empty string.
			if (status >= 200 && status < 300) {
				String body = read(request, response.getEntity(), charset);
				if (body == null) {
					ApiLogger.warn("ApacheHttpClient response larger than " + maxSize + " bytes: " + request.getMethod() + " "
							+ request.getURI());
				} else {
					result = body;
				}
			} else {
				ApiLogger.warn("ApacheHttpClient http status " + status + ": " + request.getMethod() + " " + request.getURI());
			}
		} catch (ConnectTimeoutException e) {
			flag = HttpFlag.CONNECTION_TIMEOUT;
			ApiLogger.warn("ApacheHttpClient connect timeout: " + request.getMethod() + " " + request.getURI());
		} catch (ConnectException e) {
			flag = HttpFlag.CONNECTION_TIMEOUT;
			ApiLogger.warn("ApacheHttpClient connect error: " + request.getMethod() + " " + request.getURI() + ", " + e.getMessage());
		} catch (SocketTimeoutException e) {
			flag = HttpFlag.SOCKET_TIMEOUT;
			ApiLogger.warn("ApacheHttpClient read timeout: " + request.getMethod() + " " + request.getURI());
		} catch (IOException e) {
			// 其他错误与读超时一样，不计入连接失败
			flag = HttpFlag.SOCKET_TIMEOUT;
			if (request.isAborted()) {
				// 异步调用方已超时放弃
				ApiLogger.debug("ApacheHttpClient aborted: " + request.getMethod() + " " + request.getURI());
			} else {
				ApiLogger.warn("ApacheHttpClient io error: " + request.getMethod() + " " + request.getURI() + ", " + e.getMessage());
			}
		} catch (RuntimeException e) {
			flag = HttpFlag.SOCKET_TIMEOUT;
			ApiLogger.warn("ApacheHttpClient error: " + request.getMethod() + " " + request.getURI(), e);
		} finally {
			if (response != null) {
				try {
					// Closing the response releases its pooled connection; skipping this would
					// hold connections until the pool ran out.
					response.close();
				} catch (IOException e) {
					ApiLogger.debug("ApacheHttpClient close response error", e);
				}
			}
			if (checking) {
				HttpCheckerScheduler.finishChecking(resource, checker, flag);
			}
		}
		// The length counts the characters of the decoded body, not bytes, and is 0 for every
		// failure.
		accessLog(request, status, start, result.length());
		return result;
	}

	/**
	 * @return 响应内容，超过maxSize字节时中止请求（不再读取剩余内容）并返回null
	 */
	private String read(HttpRequestBase request, HttpEntity entity, String charset) throws IOException {
		if (entity == null) {
			return "";
		}
		// A declared length over maxSize aborts before reading; an unknown length is -1 and passes
		// on to the streaming check below.
		if (entity.getContentLength() > maxSize) {
			request.abort();
			return null;
		}
		Charset responseCharset = null;
		try {
			// An explicit charset wins over the Content-Type header; a bad name from either source
			// falls back to DEFAULT_CHARSET with a warning.
			if (charset != null) {
				responseCharset = Charset.forName(charset);
			} else {
				ContentType contentType = ContentType.get(entity);
				if (contentType != null) {
					responseCharset = contentType.getCharset();
				}
			}
		} catch (RuntimeException e) {
			ApiLogger.warn("ApacheHttpClient unknown charset, use " + DEFAULT_CHARSET + ": " + request.getURI() + ", " + e.getMessage());
		}
		if (responseCharset == null) {
			responseCharset = Charset.forName(DEFAULT_CHARSET);
		}
		InputStream in = entity.getContent();
		if (in == null) {
			return "";
		}
		// The buffer is presized to the declared length when it is known, and to 4096 bytes
		// otherwise.
		ByteArrayOutputStream out = new ByteArrayOutputStream(entity.getContentLength() > 0 ? (int) entity.getContentLength() : 4096);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			// Example: with maxSize 1048576 and 1046528 bytes already held, a 4096-byte read makes
			// 1050624, which is over the limit, so the request is aborted and null is returned.
			if (out.size() + n > maxSize) {
				request.abort();
				return null;
			}
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), responseCharset);
	}

	private void accessLog(HttpRequestBase request, int status, long start, int length) {
		// The field is read once into a local, so the null check and the call use the same log
		// even if it is replaced in the meantime.
		DefaultHttpClientAceessLog log = accessLog;
		if (log != null) {
			log.access(request.getMethod(), request.getURI().toString(), status, System.currentTimeMillis() - start, length);
		}
	}
}
