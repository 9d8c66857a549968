/*
 * Sends REST calls to a remote API through a Jersey client whose base URL, app key and basic-auth
 * credentials come from ApiEnv properties with defaults. Each call swaps the {format} placeholder
 * in the path for xml or json, adds the app key as the source parameter and returns the response
 * body as a string. GET results are pretty-printed through SpecUtil with one retry; POSTs return
 * the raw body and send either URL-encoded or multipart form data, downloading URL-valued
 * parameters first.
 */
package com.weibo.api.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.MultiPart;
import com.weibo.api.ApiEnv;
import com.weibo.api.util.SpecUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class SpecClient {
    /**
     * Read once when the class loads, so changing the property later does not affect this class.
     */
    private static final String URL = ApiEnv.getProperty("spec.client.url", "https://api.t.sina.com.cn");
    private static final String APPKEY = ApiEnv.getProperty("spec.client.appkey", "YOUR_APP_KEY");
    Client client = Client.create();
    WebResource webResource = client.resource(URL);
    String appkey = APPKEY;

    public SpecClient() {
        // Replaces the client built by the field initializer so that requests carry basic auth;
        // webResource must be rebuilt after this, because a resource keeps using the client it
        // came from.
        client = Client.create();
        client.addFilter(new HTTPBasicAuthFilter(ApiEnv.getProperty("spec.client.user", "tester@mail.example"),
                ApiEnv.getProperty("spec.client.password", "YOUR_PASSWORD")));
        webResource = client.resource(URL);
        appkey = APPKEY;
    }

    public String getXml(String path, MultivaluedMap queryParams) {
        // MultivaluedMap.add appends, so reusing one map across calls sends source more than once.
        queryParams.add("source", appkey);
        ClientResponse response = null;
        // The first GET sits outside the try, so a failure sending it reaches the caller; for
        // example /statuses/user_timeline.{format} becomes /statuses/user_timeline.xml.
        response = webResource.path(path.replaceAll("\\{format\\}", "xml")).queryParams(queryParams).get(ClientResponse.class);
        try {
            return SpecUtil.prettyPrintXml(response.getEntity(String.class));
        } catch (Exception e) {
            // If reading or pretty-printing the body fails, the whole GET is sent once more, and
            // null is returned if that also fails.
            try {
                response = webResource.path(path.replaceAll("\\{format\\}", "xml")).queryParams(queryParams).get(ClientResponse.class);
                return SpecUtil.prettyPrintXml(response.getEntity(String.class));
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Same flow as getXml, with json in the path and SpecUtil.prettyPrintJson applied.
     */
    public String getJson(String path, MultivaluedMap queryParams) {
        queryParams.add("source", appkey);
        ClientResponse response = null;
        response = webResource.path(path.replaceAll("\\{format\\}", "json")).queryParams(queryParams).get(ClientResponse.class);
        try {
            return SpecUtil.prettyPrintJson(response.getEntity(String.class));
        } catch (Exception e) {
            try {
                response = webResource.path(path.replaceAll("\\{format\\}", "json")).queryParams(queryParams).get(ClientResponse.class);
                return SpecUtil.prettyPrintJson(response.getEntity(String.class));
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Puts "source" into the caller's map. Multipart sends every entry as a form field; the
     * non-multipart branch posts every entry as a URL-encoded form field with "xml" substituted.
     */
    public String postXml(String path, Map queryParams, boolean isMultiPart) {
        ClientResponse response = null;
        // Writes into the caller's map; put overwrites any existing source entry.
        queryParams.put("source", appkey);
        if (isMultiPart) {
            try {
                MultiPart multiPart = new MultiPart();
                for (Object key : queryParams.keySet()) {
                    Object value = queryParams.get(key);
                    // Only values whose class is exactly java.net.URL are downloaded; other values
                    // are sent as their toString text, and a null value throws
                    // NullPointerException here.
                    if (value.getClass().equals(URL.class)) {
                        // URL values are downloaded and sent as binary parts
                        URL url = (URL) value;
                        BufferedInputStream in = new BufferedInputStream(url.openStream());
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        byte[] buf = new byte[2048];
                        int l = 0, temp = 0;
                        // Copies the resource in 2048-byte chunks until read returns -1, so the
                        // whole body is held in memory before the part is added.
                        while ((l = in.read(buf)) != -1) {
                            temp = 0;
                            temp += l;
                            bas.write(buf, 0, l);
                        }
                        byte[] data = bas.toByteArray();
                        multiPart.bodyPart(new FormDataBodyPart(key.toString(), data, MediaType.APPLICATION_OCTET_STREAM_TYPE));
                    } else {
                        multiPart.bodyPart(new FormDataBodyPart(key.toString(), queryParams.get(key).toString()));
                    }
                }
                response = webResource.path(path.replaceAll("\\{format\\}", "xml")).type(MediaType.MULTIPART_FORM_DATA_TYPE).post(ClientResponse.class, multiPart);
            } catch (IOException ex) {
                // A download failure is logged and leaves response null, so nothing is posted and
                // the method returns null.
                Logger.getLogger(SpecClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            MultivaluedMapImpl formParams = new MultivaluedMapImpl();
            for (Object key : queryParams.keySet()) {
                // String.valueOf turns a null value into the text null instead of throwing.
                formParams.add(key.toString(), String.valueOf(queryParams.get(key)));
            }
            response = webResource.path(path.replaceAll("\\{format\\}", "xml")).type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formParams);
        }
        if (response != null) {
            // Unlike the GET methods, the body is returned as received, with no pretty-printing
            // and no retry.
            return response.getEntity(String.class);
        } else {
            return null;
        }
    }

    /**
     * Demo run that posts a status as a URL-encoded form, then fetches one timeline entry as JSON
     * and prints both results.
     */
    public static void main(String[] args) {
        try {

            SpecClient sc = new SpecClient();
            Map postParam = new HashMap();
            postParam.put("status", "this is pick");
            String t = sc.postXml("/statuses/upload.{format}", postParam, false);
            System.out.println(t);

            MultivaluedMap params = new MultivaluedMapImpl();
            params.add("count", "1");
            String s = sc.getJson("/statuses/user_timeline.{format}", params);
            System.out.println(s);

        } catch (Exception ex) {
            Logger.getLogger(SpecClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
