/*
 * Holds one cluster's nodes and signature and converts them to and from JSON through JsonHelper.
 * parser builds an instance from a server answer or snapshot text, and toSnapshotJson writes the
 * same shape back. Nodes live in a HashSet keyed by address, so input order is not kept and
 * duplicate addresses collapse into one.
 */
package com.weibo.vintage.model;

import com.weibo.vintage.utils.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

/**
 * 一个服务的一个集群下的全部节点，带服务器给出的签名（内容变则签名变）。
 * json格式（服务器应答与本地快照相同）：
 * {"service":"..","cluster":"..","sign":"..","nodes":[{"host":"..","port":8080,"status":"working","ext":".."}]}
 */
public class NamingServiceCluster {

    private final String serviceId;
    private final String clusterId;
    private final Set<NamingServiceNode> nodes;
    private String sign;

    public NamingServiceCluster(String serviceId, String clusterId, Set<NamingServiceNode> nodes) {
        this.serviceId = serviceId;
        this.clusterId = clusterId;
        // The given set is kept as is, not copied, and getNodes returns it, so changes made
        // through either side are shared; null becomes an empty set.
        this.nodes = nodes == null ? new HashSet<NamingServiceNode>() : nodes;
    }

    public static NamingServiceCluster parser(String json) throws IOException {
        // Null text gives a null cluster, not an empty one.
        if (json == null) {
            return null;
        }
        JsonNode root = JsonHelper.parserStringToJsonNode(json);
        Set<NamingServiceNode> nodes = new HashSet<NamingServiceNode>();
        JsonNode array = root.get("nodes");
        if (array != null) {
            for (JsonNode n : array) {
                // A missing status means working. A status other than working or unreachable makes
                // valueOf throw IllegalArgumentException. Each node is expected to carry a port.
                String status = JsonHelper.getText(n, "status");
                // If two entries share host and port, HashSet.add keeps the first and ignores the
                // later one.
                nodes.add(new NamingServiceNode(new EndpointAddress(JsonHelper.getText(n, "host"), n.get("port")
                        .getIntValue()), status == null ? NodeStatus.working : NodeStatus.valueOf(status), JsonHelper
                        .getText(n, "ext")));
            }
        }
        NamingServiceCluster cluster = new NamingServiceCluster(JsonHelper.getText(root, "service"),
                JsonHelper.getText(root, "cluster"), nodes);
        // The sign is copied from the text; it is not computed locally.
        cluster.setSign(JsonHelper.getText(root, "sign"));
        return cluster;
    }

    public String toSnapshotJson() {
        // LinkedHashMap keeps the key order service, cluster, sign, nodes in the output, while
        // node order follows HashSet iteration rather than input order.
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("service", serviceId);
        root.put("cluster", clusterId);
        root.put("sign", sign);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (NamingServiceNode node : nodes) {
            Map<String, Object> n = new LinkedHashMap<String, Object>();
            n.put("host", node.getAddress().getHost());
            n.put("port", node.getAddress().getPort());
            // A null status is written as JSON null rather than as a name.
            n.put("status", node.getStatus() == null ? null : node.getStatus().name());
            n.put("ext", node.getExtInfo());
            list.add(n);
        }
        root.put("nodes", list);
        return JsonHelper.toJson(root);
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getClusterId() {
        return clusterId;
    }

    public Set<NamingServiceNode> getNodes() {
        return nodes;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return toSnapshotJson();
    }
}
