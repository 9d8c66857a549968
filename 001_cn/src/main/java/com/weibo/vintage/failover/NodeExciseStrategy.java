/*
 * Filters a cluster's nodes before they reach callers. process splits them into all nodes and
 * those not marked unreachable, and each subclass's select decides which set to return. Dynamic
 * returns the working nodes unless there are none, Statics always returns every node, and Ratio
 * drops unreachable nodes only while their share stays within a percentage.
 */
package com.weibo.vintage.failover;

import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NodeStatus;

import java.util.HashSet;
import java.util.Set;

/**
 * 故障节点剔除策略：决定lookup和变更通知交给调用方的节点。只剔除状态为unreachable的节点，
 * 因而对已处理过的结果再处理一次不再变化。
 */
public abstract class NodeExciseStrategy {

    public Set<NamingServiceNode> process(NamingServiceCluster cluster) {
        // A missing cluster or node set yields an empty set rather than null.
        if (cluster == null || cluster.getNodes() == null) {
            return new HashSet<NamingServiceNode>();
        }
        Set<NamingServiceNode> all = cluster.getNodes();
        Set<NamingServiceNode> working = new HashSet<NamingServiceNode>();
        for (NamingServiceNode node : all) {
            // A node whose status is null counts as working.
            if (node.getStatus() != NodeStatus.unreachable) {
                working.add(node);
            }
        }
        // In the three strategies here the result is always a new set, never the cluster's own, so
        // callers can change it without touching the cluster.
        return select(all, working);
    }

    /**
     * @param all 全部节点
     * @param working 非unreachable的节点
     */
    protected abstract Set<NamingServiceNode> select(Set<NamingServiceNode> all, Set<NamingServiceNode> working);

    /**
     * 动态剔除：只返回可用节点；全部不可用时返回全部节点（不让调用方无节点可用）
     */
    public static class Dynamic extends NodeExciseStrategy {
        @Override
        protected Set<NamingServiceNode> select(Set<NamingServiceNode> all, Set<NamingServiceNode> working) {
            // An empty cluster also gives an empty set here, since both sets are empty.
            return working.isEmpty() ? new HashSet<NamingServiceNode>(all) : working;
        }

        @Override
        public String toString() {
            return "dynamic";
        }
    }

    /**
     * 静态：不剔除，总返回全部节点
     */
    public static class Statics extends NodeExciseStrategy {
        @Override
        protected Set<NamingServiceNode> select(Set<NamingServiceNode> all, Set<NamingServiceNode> working) {
            return new HashSet<NamingServiceNode>(all);
        }

        @Override
        public String toString() {
            return "static";
        }
    }

    /**
     * 按比例剔除：不可用节点占全部节点的百分比不超过ratio时剔除它们，超过时返回全部节点
     */
    public static class Ratio extends NodeExciseStrategy {
        private final int ratio;

        public Ratio(int ratio) {
            this.ratio = ratio;
        }

        @Override
        protected Set<NamingServiceNode> select(Set<NamingServiceNode> all, Set<NamingServiceNode> working) {
            int excised = all.size() - working.size();
            // Compared in integers without division. With 10 nodes and ratio 20, 2 unreachable
            // gives 200 <= 200, so they are dropped; 3 gives 300 > 200, so all 10 are returned.
            // With ratio 0, unreachable nodes are never dropped.
            if (excised * 100 <= ratio * all.size()) {
                return working;
            }
            return new HashSet<NamingServiceNode>(all);
        }

        @Override
        public String toString() {
            return "ratio:" + ratio;
        }
    }
}
