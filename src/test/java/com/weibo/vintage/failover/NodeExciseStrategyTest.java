package com.weibo.vintage.failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weibo.vintage.model.EndpointAddress;
import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NodeStatus;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The excise strategies that decide which nodes lookups and pushes hand on (VintageRegistry picks them by
 * the registry URL's "excise" parameter).
 */
public class NodeExciseStrategyTest {

	@Test
	public void unreachableNodesAreExcisedWithinEachStrategysLimit() {
		// Four nodes with one unreachable, a 25% unreachable share.
		NamingServiceCluster oneOfFourDown = cluster(3, 1);
		assertEquals(3, new NodeExciseStrategy.Dynamic().process(oneOfFourDown).size());
		// This case expects Statics to hand on all four nodes, the unreachable one included.
		assertEquals(4, new NodeExciseStrategy.Statics().process(oneOfFourDown).size());
		// ratio: excise while the unreachable share stays within the percentage
		assertEquals(3, new NodeExciseStrategy.Ratio(25).process(oneOfFourDown).size());
		// 25% unreachable is over a limit of 20, so nothing is excised and all four stay.
		assertEquals(4, new NodeExciseStrategy.Ratio(20).process(oneOfFourDown).size());
		// all down: dynamic keeps them all rather than leaving the caller without nodes
		assertEquals(2, new NodeExciseStrategy.Dynamic().process(cluster(0, 2)).size());
		// A null cluster gives an empty result, not an exception.
		assertTrue(new NodeExciseStrategy.Dynamic().process(null).isEmpty());
	}

	/**
	 * The first `working` nodes are working and the rest unreachable, each on its own port from
	 * 20000 up.
	 */
	private static NamingServiceCluster cluster(int working, int unreachable) {
		Set<NamingServiceNode> nodes = new HashSet<NamingServiceNode>();
		for (int i = 0; i < working + unreachable; i++) {
			nodes.add(new NamingServiceNode(new EndpointAddress("127.0.0.1", 20000 + i),
					i < working ? NodeStatus.working : NodeStatus.unreachable, null));
		}
		return new NamingServiceCluster("s", "c", nodes);
	}
}
