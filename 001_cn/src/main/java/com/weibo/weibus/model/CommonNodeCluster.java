package com.weibo.weibus.model;

import com.weibo.weibus.utils.EndpointHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用节点集群
 *
 */

public class CommonNodeCluster extends NodeCluster {

    /**
     * partitionId to endpoints of brokers
     */
    private Map<String/* partition id list of a queue */, List<Endpoint>> endpointMap;

	public Map<String/* partition id list of a queue */, List<Endpoint>> getEndpointMap() {
		return endpointMap;
	}

	/**
	 * Stores the whole endpoint string under partition key "0", replacing any map set earlier by
	 * either setter.
	 */
	public void setEndpoints(String endpoints) {
        this.endpointMap = new HashMap<String, List<Endpoint>>();
    	endpointMap.put("0", EndpointHelper.parserEndpoint(endpoints));
	}
	
	/**
	 * Replaces the map with the one EndpointHelper builds from the per-partition strings.
	 */
	public void setPartitionEndpoints(Map<String, String> endpoints) {
        this.endpointMap = EndpointHelper.parserEndpoint(endpoints);
	}
}
