/*
 * Base class for resource tests that run a single Jersey resource inside a WeiboServlet with mock
 * servlet objects and no real server. setUp runs before each test: it replaces AuthService with a
 * mock that calls the overridable auth method, registers the instance from createResource under
 * getResourceClass, and starts the servlet. Tests then call get, post or delete to obtain a
 * RequestBuilder and add parameters, headers and assertions to it. They finish with doTest, which
 * sends the request through the servlet and applies the queued assertions to the response.
 */
package com.weibo.api.test;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.api.container.filter.LoggingFilter;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.core.ApplicationContextHolder;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.jersey.WeiboExceptionMapper;
import com.weibo.api.servlet.CustomeComponentProviderFactory;
import com.weibo.api.servlet.WeiboServlet;
import com.weibo.api.spi.MediaTypeRequestFilter;
import com.weibo.api.test.mock.MockAuthService;
import com.weibo.api.test.mock.MockHttpServletRequest;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class ResourceTestBase {
	final static Logger log=Logger.getLogger(ResourceTestBase.class);
	/**
	 * Created and initialised in setUp; every RequestBuilder from get, post or delete shares it.
	 */
	Servlet servlet;
	ServletConfig servletConfig;
	ServletContext servletCotext;
	
	/**
	 * setUp builds defaultMblogAuth from defaultAppId and defaultAppkey, and auth returns it for
	 * every request.
	 */
	protected MblogAuth defaultMblogAuth;
	protected long defaultUid=1;
	protected int defaultAppId=65;
	protected  String defaultAppkey="YOUR_APP_KEY";

	@Before
	public void setUp() throws ServletException{
		defaultMblogAuth=new MblogAuth(defaultAppId,defaultAppkey);
		// Every auth call made through AuthService during a test is routed to this class's auth
		// method, so subclasses control the authenticated user by overriding it.
		ApplicationContextHolder.setMockBean(AuthService.class, new MockAuthService(new MockAuthService.AuthCallback(){
			public AuthResponse auth(AuthRequest request, AuthType type) {
				return ResourceTestBase.this.auth(request, type);
			}}));
		servletCotext=new MockServletContext();
		// The resource instance is registered under its class so the servlet's component provider
		// hands out this prebuilt object instead of constructing one.
		CustomeComponentProviderFactory.put(getResourceClass(),new TestComponentProvider(createResource()));
		
		// Only the tested resource class is loaded, with logging filters on both requests and
		// responses.
		ResourceConfig rc = new ClassNamesResourceConfig(getResourceClass());
	    rc.getProperties().put(ResourceConfig.PROPERTY_CONTAINER_REQUEST_FILTERS , 
	    		LoggingFilter.class.getName());
	    rc.getProperties().put(ResourceConfig.PROPERTY_CONTAINER_RESPONSE_FILTERS , 
	    		LoggingFilter.class.getName());
	    // WeiboExceptionMapper is registered as a provider so exceptions thrown by the resource
	    // are mapped to responses.
	    rc.getClasses().add(WeiboExceptionMapper.class);
	    servlet = new WeiboServlet(rc); 
	    // This context replaces the one created above, gets the context path "/", and is the one
	    // given to the servlet config and later to every RequestBuilder.
	    servletCotext = new MockServletContext();
		((MockServletContext)servletCotext).setContextPath("/");
		servletConfig=new MockServletConfig(servletCotext);
		// The servlet must be initialised here before any request; doTest calls service on it
		// directly.
		servlet.init(servletConfig);
	}
	/**
	 * The uid comes from the cuid request header, and a missing, non-numeric or non-positive value
	 * falls back to defaultUid: "42" gives 42, while "abc" or "-3" gives 1. The remote IP is
	 * always 127.0.0.1.
	 */
	protected AuthResponse auth(AuthRequest request,AuthType type){	
		long uid=NumberUtils.toLong(request.getHeader("cuid"), 0);
		if(uid<=0){
			uid=defaultUid;
		}
		return new AuthResponse(defaultMblogAuth, uid, "127.0.0.1", null);
	}
	
	/**
	 * Subclasses supply the resource class and the instance to serve, and setUp uses both.
	 */
	protected abstract Class getResourceClass();
	protected abstract Object createResource();
	
	
	protected RequestBuilder get(String path){
		return new RequestBuilder(servlet,servletCotext,"GET",path);
	}
	
	protected RequestBuilder post(String path){
		return new RequestBuilder(servlet,servletCotext,"POST",path);
	}
	
	protected RequestBuilder delete(String path){
		return new RequestBuilder(servlet,servletCotext,"DELETE",path);
	}
	
	public interface JsonValidator{
		public void validate(String json);
	}
	public interface XmlValidator{
		public void validate(Document doc);
	}
	public interface StringValidator{
		public void validate(String result);
	}
	
	public static JsonValidator NULL_JSON_VALIDATOR=new JsonValidator(){
		public void validate(String json) {
			try{
				@SuppressWarnings("unused")
				ObjectMapper mapper = new ObjectMapper();
			}catch(Exception e){
				ApiLogger.warn(new StringBuilder(64).append("JSON-PARSER-ERROR json:").append(json).append(" msg:").append(e.getMessage()));
				throw new RuntimeException(e);
			}
		}
	};
	/**
	 * Accepts any document, so assertXml() with no argument checks only that the body parses as
	 * XML.
	 */
	public static XmlValidator NULL_XML_VALIDATOR=new XmlValidator(){
		public void validate(Document doc) {
		}
	};
	/**
	 * Accepts any string without checks.
	 */
	public static StringValidator NULL_STRING_VALIDATOR=new StringValidator(){
		public void validate(String result) {
		}
	};
	
	/**
	 * A deferred check on the finished response; RequestBuilder queues these and runs them in
	 * doTest.
	 */
	public interface ResponseAssert{
		public void assertResponse(MockHttpServletResponse response);
	}
	
	/**
	 * Builds one mock request, collects assertions in the order they are added, and runs the
	 * request and then the assertions in doTest.
	 */
	public static class RequestBuilder{
		static String default_host="http://localhost";
		MockHttpServletRequest request;
		Servlet servlet;
		List<ResponseAssert> responseAsserts=new ArrayList<ResponseAssert>();
		String method;
		String path;
		
		public RequestBuilder(Servlet servlet,ServletContext servletCotext,String method,String path){
			this.servlet=servlet;
			request=new MockHttpServletRequest(servletCotext,method, path);
		    request.setPathInfo(path);
		    // The body starts empty and is read as UTF-8.
		    request.setContent(new byte[0]);
		    request.setCharacterEncoding("UTF-8");
		    this.method=method;
		    this.path=path;
		    // Every request starts with a source and a _trace parameter before any test-specific
		    // ones are added.
		    request.addParameter("source", "123456789");//必需的source
		    request.addParameter("_trace", "true");
		}
	
		public RequestBuilder withParam(String param,Object value){
			// The value is converted with toString, so a null value throws NullPointerException.
			request.addParameter(param, value.toString());
			return this;
		}
		
		public RequestBuilder withHeader(String name,String value){
			request.addHeader(name, value);
			return this;
		}
		
		/**
		 * Nothing is checked here; the assertion is queued and runs in doTest after the request
		 * completes.
		 */
		public RequestBuilder assertOk(){
			responseAsserts.add(new ResponseAssert() {
				public void assertResponse(MockHttpServletResponse response) {
					Assert.assertEquals(HttpServletResponse.SC_OK, response.getStatus());
				}});
			return this;
		}
		
		public RequestBuilder assertStatus(final int status){
			responseAsserts.add(new ResponseAssert() {
				public void assertResponse(MockHttpServletResponse response) {
					Assert.assertEquals(status, response.getStatus());
				}});
			return this;
		}
		
		public RequestBuilder assertJson(){
			return assertJson(NULL_JSON_VALIDATOR);
		}
		
		public RequestBuilder assertJson(final JsonValidator validator){
			responseAsserts.add(new ResponseAssert(){
				public void assertResponse(MockHttpServletResponse response) {
					try {
						// Reading the body as a string can fail on an unknown encoding, and that
						// checked exception is rethrown unchecked so the test fails.
						validator.validate(response.getContentAsString());
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);						
					}
				}});
			return this;
		}
		
		public RequestBuilder assertXml(){
			return assertXml(NULL_XML_VALIDATOR);
		}
		
		public RequestBuilder assertXml(final XmlValidator validator){
			responseAsserts.add(new ResponseAssert(){
				public void assertResponse(MockHttpServletResponse response) {
					Document doc;
					// Parse errors and other exceptions are wrapped in RuntimeException, but an
					// AssertionError thrown by the validator is an Error and passes through the
					// catch unchanged.
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// no DOCTYPE, so no external entities are resolved
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						DocumentBuilder db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new StringReader(response.getContentAsString())));
						validator.validate(doc);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					
				}});
			return this;
		}
		
		public RequestBuilder assertFormat(MediaType type){
			// MediaType is compared by identity with the two JAX-RS constants, so an equal but
			// separately created MediaType reaches the exception branch.
			if(type==MediaType.APPLICATION_JSON_TYPE){
				return assertJson();
			}else if(type==MediaType.APPLICATION_XML_TYPE){
				return assertXml();
			}else{
				throw new RuntimeException("unsupport type exception.");
			}
		}
		
		public RequestBuilder assertFormat(String format){
			// MediaTypeRequestFilter maps the suffix to a MediaType, which then goes through the
			// identity check above.
			return assertFormat(MediaTypeRequestFilter.getMediaTypeFromSuffix(format));
		}
		
		public RequestBuilder assertResult(final String expectResult){
			return assertResult(new StringValidator(){
				public void validate(String result) {
					// Exact, case-sensitive comparison of the whole body.
					Assert.assertEquals(expectResult,result);
				}});
		}
		
		public RequestBuilder assertResultNotEmpty(){
			return assertResult(new StringValidator(){
				public void validate(String result) {
					// Fails on a null, empty or whitespace-only body.
					Assert.assertFalse(StringUtils.isBlank(result));
				}});
		}
		
		public RequestBuilder assertResult(final StringValidator validator){
			responseAsserts.add(new ResponseAssert() {
				public void assertResponse(MockHttpServletResponse response) {
					try {
						validator.validate(response.getContentAsString());
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);						
					}
				}});
			return this;
		}
		
		public RequestBuilder assertResponse(ResponseAssert responseAssert){
			responseAsserts.add(responseAssert);
			return this;
		}
		
		public RequestBuilder generateOAuthHeader(String appKey,String appSecret){
			return this;
		}
		
		public MockHttpServletResponse doTest(){
			MockHttpServletResponse response=new MockHttpServletResponse();
		    response.setCharacterEncoding("UTF-8");
			try {
			    request.setRemoteHost("127.0.0.1");
				request.prepare();
				servlet.service(request, response);
				log.info("response:"+response.getContentAsString());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			for (ResponseAssert ass : responseAsserts) {
				ass.assertResponse(response);
			}
			return response;
		}
	}
}
