/*
 * Declares the contract for outbound HTTP calls, with "" as the result of any failed request. It
 * also offers a builder for POSTs whose parameters are added one by one and a hook for turning a
 * response into a typed result. Implementations receive the url through RequestBuilder's
 * constructor and read params and charset in execute().
 */
package cn.galvevio.api.commons.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 调用其他服务的http接口的客户端。请求失败（连接失败、超时、非2xx状态码、响应过大）时返回""。
 */
public interface ApiHttpClient {

	String DEFAULT_CHARSET = "UTF-8";

	String get(String url);

	/**
	 * @param headers 附加的请求头，可为null
	 * @param charset 响应内容的编码
	 */
	String get(String url, Map<String, String> headers, String charset);

	/**
	 * 以表单（application/x-www-form-urlencoded，UTF-8）提交参数。
	 */
	String post(String url, Map<String, String> params);

	/**
	 * 逐个添加参数、指定编码后再提交的POST请求。
	 */
	RequestBuilder buildPost(String url);

	/**
	 * 设置访问日志，为null时不记访问日志。
	 */
	void setAccessLog(DefaultHttpClientAceessLog accessLog);

	/**
	 * 请求构造器：withParam、withCharset之后execute()发出请求，返回响应内容。
	 */
	abstract class RequestBuilder {

		protected final String url;
		/**
		 * A LinkedHashMap, so parameters are sent in the order withParam added them; a repeated
		 * name replaces the earlier value but keeps its first position.
		 */
		protected final Map<String, String> params = new LinkedHashMap<String, String>();
		protected String charset = DEFAULT_CHARSET;

		protected RequestBuilder(String url) {
			this.url = url;
		}

		/**
		 * 参数及响应的编码，默认UTF-8。
		 */
		public RequestBuilder withCharset(String charset) {
			this.charset = charset;
			return this;
		}

		public RequestBuilder withParam(String name, String value) {
			params.put(name, value);
			return this;
		}

		public abstract String execute();
	}

	/**
	 * 把接口返回的内容转换为结果对象。
	 * 
	 * @param <T> 结果类型
	 */
	interface ResultConvert<T> {

		/**
		 * @param url 请求的url
		 * @param param 请求参数
		 * @param ret 接口返回的内容
		 */
		T convert(String url, String param, String ret);
	}
}
