/*
 * Chooses how API error responses are rendered for each numbered API version, and which version a
 * request uses. Each constant carries a Config of jsonp codes and JSON, XML and query-string error
 * templates, and overrides how the error code is picked and the error text is formatted. The
 * default version is read once from configuration at class load. getVersion picks a version from a
 * request path's first segment, and the format type comes from an explicit argument or from
 * whether the path ends in .xml.
 */
package com.weibo.api;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.util.EscapeUtils;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 提供了不同版本的输出方式
 *
 */
public enum ApiVersion {

    /**
     * V1 keeps its jsonp codes quoted, so they are emitted as string literals, and its templates
     * order fields as request, error_code, error, with the query-string form adding error_CN.
     */
    V1(1, new Config(
            "\"A00006\"",
            "\"A00001\"",
            "{\"request\":\"%s\",\"error_code\":\"%s\",\"error\":\"%s\"}",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
    		"  <hash>\r\n" + 
    		"    <request>%s</request>\r\n" + 
    		"    <error_code>%s</error_code>\r\n" + 
    		"    <error>%s</error>\r\n" + 
    		"  </hash>",
            "request=%s&error_code=%s&error=%s&error_CN=%s"
    )) {

        // Prefers the V1 code and falls back to the V2 code only when the V1 code is zero; for
        // example V1 0 with V2 20003 gives 20003.
        public int getErrorCode(final ExcepFactor excepFactor) {

            int code = excepFactor.getErrorCodeV1();
            if (code == 0) {
                code = excepFactor.getErrorCodeV2();
            }
            return code;
        }


        public String formatException(final WeiboApiException e, final String path, String type) {

            if (path == null) {
                throw new IllegalArgumentException(" path argument is null");
            }
            String result = null;
            final ExcepFactor factor = e.getFactor();
            // A null type is derived from the path suffix; getType never returns queryString, so
            // that branch is reached only when the caller passes it explicitly.
            if (type == null) {
            	type = getType(path);
            }
            if ("xml".equals(type)) {

                // In V1 the error_code slot gets the HTTP status code, and the error text is the
                // V1 code, a colon and the escaped message, for example 40013:text too long.
                result = String.format(this.getConfig().getXmlErrorFormat(),
                		EscapeUtils.escapeXml(path),
                		factor.getStatus().getStatusCode(),
                		factor.getErrorCodeV1() + ":" + EscapeUtils.escapeXml(e.getMessage())
                );

            } else if (HTTP_FORMAT_TYPE_QUERYSTRING.equals(type)) {
            	
                // Each text value is URL-encoded as UTF-8, including the joined code and message
                // and the getErrorMsgCn text; the numeric status code goes in unencoded.
                result = String.format(this.getConfig().getQueryStringErrorFormat(),
                		encode(path),
                		factor.getStatus().getStatusCode(),
                		encode(factor.getErrorCodeV1() + ":" + e.getMessage()),
                		encode(factor.getErrorMsgCn())
                );

            } else {

                // Any type other than xml or queryString, including json and unknown values, falls
                // through to the JSON template with JavaScript escaping.
                result = String.format(this.getConfig().getJsonErrorFormat(),
                		EscapeUtils.escapeJavaScript(path),
                		factor.getStatus().getStatusCode(),
                		factor.getErrorCodeV1() + ":" + EscapeUtils.escapeJavaScript(e.getMessage())
                );

            }
            return result;
        }
    }

    ,
    /**
     * V2 uses unquoted jsonp codes and orders fields as error, error_code, request; error_code is
     * unquoted in the JSON template, so it renders as a number.
     */
    V2(2, new Config(
            "1",
            "0",
            "{\"error\":\"%s\",\"error_code\":%s,\"request\":\"%s\"}",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
            "  <hash>\r\n" + 
            "    <error>%s</error>\r\n" + 
            "    <error_code>%s</error_code>\r\n" + 
            "    <request>%s</request>\r\n" + 
            "  </hash>",
            "request=%s&error_code=%s&error=%s&error_CN=%s"
    )) {
        public int getErrorCode(final ExcepFactor excepFactor) {

            return excepFactor.getErrorCodeV2();
        }


        public String formatException(final WeiboApiException e, final String path, String type) {

            if (path == null) {
                throw new IllegalArgumentException(" path argument is null");
            }
            String result = null;
            final ExcepFactor factor = e.getFactor();
            if (type == null) {
            	type = getType(path);
            }
            if ("xml".equals(type)) {

                // Arguments follow the V2 template order of escaped message, V2 code and escaped
                // path; unlike V1, the message carries no code prefix.
                result = String.format(this.getConfig().getXmlErrorFormat(),
                		EscapeUtils.escapeXml(e.getMessage()),
                		factor.getErrorCodeV2(),
                		EscapeUtils.escapeXml(path)
                );

            } else if (HTTP_FORMAT_TYPE_QUERYSTRING.equals(type)) {
            	
                // The query-string template still puts request first, so the path comes first here
                // even though the XML and JSON forms put it last.
                result = String.format(this.getConfig().getQueryStringErrorFormat(),
                		encode(path),
                		factor.getErrorCodeV2(),
                		encode(e.getMessage()),
                		encode(factor.getErrorMsgCn())
                );

            } else {

                result = String.format(this.getConfig().getJsonErrorFormat(),
                		EscapeUtils.escapeJavaScript(e.getMessage()),
                		factor.getErrorCodeV2(),
                		EscapeUtils.escapeJavaScript(path)
                );

            }

            return result;
        }
    };

    public static final String DEFAULT_ENCODING = "UTF-8";
    private int number;
    private Config config;
    
    private static ApiVersion DEFAULT_VERSION = V1;
    public static final String HTTP_FORMAT_TYPE_QUERYSTRING = "queryString";
    static {
        // A missing or non-numeric setting, or any value of zero or less, maps to 1, and 2 selects
        // V2. A number above the constant count makes the array lookup throw, so the catch logs it
        // and the default stays V1.
        try {
            final String versionStr = ConfigLoaderFactory.getConfigLoader().getProperty(ApiEnv.DEFAULT_VERSION_KEY);

            int version = NumberUtils.toInt(versionStr, 1);
            if (version <= 0) {
            	version = 1;
            }
            DEFAULT_VERSION = ApiVersion.values()[version-1];
            System.out.println("ApiVersion default api version:" + DEFAULT_VERSION.getNumber());
            ApiLogger.info("ApiVersion default api version:" + DEFAULT_VERSION.getNumber());
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }
    ApiVersion(final int number, final Config config) {
        this.number = number;
        this.config = config;

    }
    public int getNumber() {
        return this.number;
    }
    public Config getConfig() {
        return this.config;
    }

    public abstract int getErrorCode(ExcepFactor excepFactor);

    public abstract String formatException(WeiboApiException e, String path, String type);
        
    /**
     * These overloads derive the type from the path; the Writer forms write the whole formatted
     * string in one call and leave flushing and closing to the caller.
     */
    public String formatException(final WeiboApiException e, final String path) {
    
        return formatException(e, path, getType(path));
    }
    public void formatException(final WeiboApiException e, final String path, final Writer writer) throws IOException {
        
        formatException(e, path, writer, getType(path));
    }

    public void formatException(final WeiboApiException e, final String path, final Writer writer, String type) throws IOException {

        writer.write(formatException(e, path, type));
    }
 
    public static ApiVersion getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    public static void setDefaultVersion(ApiVersion defaultVersion) {
        DEFAULT_VERSION = defaultVersion;
    }
    /**
     * Adds a leading slash if missing, then reads the first segment. For example
     * 2/statuses/update.json becomes /2/statuses/update.json, the segment is 2 and V2 is returned;
     * a bare /, abc, 0 or 3 return defaultVersion.
     */
    public static ApiVersion getVersion(final String requestUrl, final ApiVersion defaultVersion) {
        final StringBuilder buf = new StringBuilder();
        if (!requestUrl.startsWith("/")) {
            buf.append("/");
        }
        buf.append(requestUrl);
        if (buf.length() < 2) {
            return defaultVersion;
        }

        // the first path segment holds the version number
        int nextSplit = buf.indexOf("/", 1);
        String versionStr = nextSplit < 0 ? buf.substring(1) : buf.substring(1, nextSplit);
        // isNumeric accepts an empty segment, as in //x, but toInt then yields 0 and the range
        // check below returns the default.
        if (!StringUtils.isNumeric(versionStr)) {
            return defaultVersion;
        }
        final int version = NumberUtils.toInt(versionStr, 0);
        // Number n maps to the n-th constant, so the declaration order of the constants must match
        // their numbers.
        if (version <= 0 || version > values().length) {
            return defaultVersion;
        }

        return ApiVersion.values()[version-1];
    }
    public static class Config {
        private String jsonpSuccessCode;
        private String jsonpErrorCode;
        private String jsonErrorFormat;
        private String xmlErrorFormat;
        private String queryStringErrorFormat;
        private Config(
                final String jsonpSuccessCode, 
                final String jsonpErrorCode, 
                final String jsonErrorformat, 
                final String xmlErrorFormat, 
                final String queryStringErrorFormat
        ) {
            this.jsonpSuccessCode = jsonpSuccessCode;
            this.jsonpErrorCode = jsonpErrorCode;
            this.jsonErrorFormat = jsonErrorformat;
            this.xmlErrorFormat = xmlErrorFormat;
            this.queryStringErrorFormat = queryStringErrorFormat;
        }
        public String getJsonpSuccessCode() {
            return jsonpSuccessCode;
        }
        public String getJsonpErrorCode() {
            return jsonpErrorCode;
        }
        public String getJsonErrorFormat() {
            return jsonErrorFormat;
        }
        public String getXmlErrorFormat() {
            return xmlErrorFormat;
        }
        public String getQueryStringErrorFormat() {
            return queryStringErrorFormat;
        }
        
    }
    /**
     * Only a .xml suffix, matched case-sensitively, selects XML; anything else, including .XML, is
     * json.
     */
    private static String getType(final String path) {
        if (path.endsWith(".xml")) {
            return "xml";
        }
        return "json";
    }
    
    /**
     * Logs and returns the input unchanged if the encoding is unsupported, which cannot happen for
     * UTF-8, since every Java platform must support it.
     */
    private static String encode(final String str) {
    	try {
			return URLEncoder.encode(str, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(e);
			return str;
		}
    }
}
