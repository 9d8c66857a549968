package com.weibo.weibus.model;

import com.weibo.weibus.utils.EndpointHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中间节点集群
 *
 */

public class BrokerNodeCluster extends NodeCluster {

    /**
     * partitionId to endpoints of brokers
     */
    private Map<String/* partition id list of a queue */, List<Endpoint>> endpointList;

	public Map<String/* partition id list of a queue */, List<Endpoint>> getEndpointList() {
		return endpointList;
	}

	/**
	 * Rebuilds the map on every call, so entries from an earlier call are dropped; a null or empty
	 * argument leaves an empty map rather than null.
	 */
	public void setEndpoints(Map<String, String> endpoints) {
        this.endpointList = new HashMap<String, List<Endpoint>>();
        if(endpoints!=null && endpoints.size()>0){
	        for(String key : endpoints.keySet()){
	        	endpointList.put(key, EndpointHelper.parserEndpoint(endpoints.get(key)));
	        }
        }
	}
}
