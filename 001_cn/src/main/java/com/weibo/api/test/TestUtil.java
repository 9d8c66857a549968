/*
 * Static helpers for tests: they convert query strings to and from parameter maps, serialize an
 * object with ApiSerializationProvider, and check JSON text against a JSON schema read from a
 * stream. The schema helpers report failure by printing the stack trace and returning null or
 * false instead of throwing. A shared HTTP client is also exposed as a static field.
 */
package com.weibo.api.test;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiHttpClient;

import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;
import com.sdicons.json.validator.JSONValidator;
import com.weibo.api.spi.ApiSerializationProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

public class TestUtil {
    /**
     * Splits on "&", skips pieces without "=", URL-decodes only the value, and appends repeated
     * keys in order: "a=1&a=x%20y&b" gives a=["1", "x y"]. A null string yields an empty map.
     */
    public static Map<String, String[]> buildQueryStringMap(String queryString) {
        Map<String, String[]> ret = new HashMap<String, String[]>();
        if (queryString == null) {
            return ret;
        }
        
        StringTokenizer t = new StringTokenizer(queryString, "&");
        while (t.hasMoreTokens()) {
            String pair = t.nextToken();
            int c = pair.indexOf('=');
            if (c > -1) {
                try {
                    String value = URLDecoder.decode(pair.substring(c + 1, pair.length()), "utf-8");
                    String key = pair.substring(0, c);
                    
                    String[] oldArr = ret.get(key);
                    if (oldArr != null) {
                        // The array is copied one element larger for each repeat, so values keep
                        // their input order.
                        String[] newArr = new String[oldArr.length + 1];
                        System.arraycopy(oldArr, 0, newArr, 0, oldArr.length);
                        newArr[oldArr.length] = value;
                        ret.put(key, newArr);
                    } else {
                        ret.put(key, new String[]{value});
                    }
                    
                    
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Reverses buildQueryStringMap, but only the values are URL-encoded; keys are written as they
     * are, and pair order follows the map's iteration order. A null map gives "", and a key mapped
     * to a null array throws NullPointerException.
     */
    public static String getQueryStringForMap(Map<String, String[]> map) {
        if (map == null) {
            return "";
        }
        
        StringBuilder result = new StringBuilder(32);
        for (String key : map.keySet()) {
            String[] values = map.get(key);
            for (String value : values) {
                if (result.length() != 0) {
                    result.append('&');
                }
                
                try {
                    result.append(key)
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result.toString();
    }
    
    public static String serialization(Object obj, MediaType mediaType) throws WebApplicationException, IOException{
    	ApiSerializationProvider provider = new ApiSerializationProvider();
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// Only the object, the media type and the output stream are passed; the provider gets null
    	// for the other arguments. The bytes are decoded as UTF-8.
    	provider.writeTo(obj, null, null, new Annotation[0], mediaType, null, out);
    	return new String(out.toByteArray(), "UTF-8");
    }
    
    public static JSONObject getJsonSchema(InputStream is){
    	try{
	    	JSONParser parser = new JSONParser(is);
	    	JSONValue value = parser.nextValue();
	    	// A top-level value that is not a JSON object fails this cast and, like a parse error,
	    	// leads to null.
	    	JSONObject obj = (JSONObject)value;
	    	return obj;
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    }
    
    public static boolean validateJson(String json, JSONObject obj){
    	try{
	    	Reader reader = new StringReader(json);
	    	JSONParser parser = new JSONParser(reader);
	    	JSONValue value = parser.nextValue();
	    	JSONValidator validator = new JSONValidator(obj);
	    	// A schema mismatch throws and is reported as false, the same as unparsable JSON.
	    	validator.validate(value);
	    	return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * One client shared by every test in the JVM, created when TestUtil is first loaded.
     */
    public static ApiHttpClient httpclient = new ApacheHttpClient(100, 1000, 1000, 1048576);
}
