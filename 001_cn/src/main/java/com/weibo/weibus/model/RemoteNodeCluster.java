/*
 * Node cluster config for a remote cluster, holding one flat endpoint list parsed by
 * EndpointHelper from a single endpoint string.
 */
package com.weibo.weibus.model;

import com.weibo.weibus.utils.EndpointHelper;

import java.util.List;

/**
 * 远程节点集群
 *
 */

public class RemoteNodeCluster extends NodeCluster {

    /**
     * remote cluster endpoints
     */
    private List<Endpoint> endpointList;
    
	public List<Endpoint> getEndpointList() {
		return endpointList;
	}

	public void setEndpoints(String endpoints) {
		this.endpointList = EndpointHelper.parserEndpoint(endpoints);
	}
}
