/*
 * Parses comma-separated "host:port" text into Endpoint lists, either for one string or for every
 * value of a map; the map form delegates each value to the string form, and bad entries are logged
 * and skipped.
 */
package com.weibo.weibus.utils;

import com.weibo.weibus.model.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndpointHelper {
	
	private static final String ENDPOINT_SPLIT = ",";
	private static final String ENDPOINT_HOST_PORT_SPLIT = ":";
	
	/**
	 * A null or empty map gives an empty map, and a key whose value is null maps to an empty list.
	 */
	public static Map<String, List<Endpoint>> parserEndpoint(Map<String, String> strEndpointMap) {
		Map<String, List<Endpoint>> result = new HashMap<String, List<Endpoint>>();
		
		if (strEndpointMap != null && strEndpointMap.size() > 0) {
			for (String key : strEndpointMap.keySet()) {
				result.put(key, parserEndpoint(strEndpointMap.get(key)));
			}
		}
		
		return result;
	}
	
	public static List<Endpoint> parserEndpoint(String strEndpoints) {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		
		if (strEndpoints != null && !strEndpoints.isEmpty()) {
			String[] endpointList = strEndpoints.split(ENDPOINT_SPLIT);
			if (endpointList != null && endpointList.length > 0) {
				for (String endpoint : endpointList) {
					if (endpoint.contains(ENDPOINT_HOST_PORT_SPLIT)) {
						String[] hostPort = endpoint.split(ENDPOINT_HOST_PORT_SPLIT);
						// For "a:80,b:x,c:" only a:80 survives: "x" fails parseInt, and "c:"
						// splits to one element, so hostPort[1] throws; both exceptions are caught
						// and logged.
						try {
							endpoints.add(new Endpoint(hostPort[0], Integer.parseInt(hostPort[1])));
						} catch (Exception e) {
							WeibusLogger.error("invalid endpoint " + endpoint);
						}
					} else {
						WeibusLogger.error("invalid endpoint " + endpoint);
					}
				}
			}
		}
		
		return endpoints;
	}

}
