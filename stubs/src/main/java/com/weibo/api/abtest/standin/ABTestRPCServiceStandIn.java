// Stand-in for the remote A/B test service (IABTestRPCService's server side), which can't be had: a plain
// replacement written from the client's calls, exported in this process over the injvm protocol.
package com.weibo.api.abtest.standin;

import com.weibo.api.abtest.model.SwitchType;
import com.weibo.api.abtest.rpc.IABTestRPCService;
import com.weibo.api.abtest.util.SwitchValueUtil;
import com.weibo.api.motan.core.extension.ExtensionLoader;
import com.weibo.api.motan.protocol.Protocol;
import com.weibo.api.motan.rpc.DefaultProvider;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.util.NetUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Keeps its data in Redis:
 * <ul>
 * <li>switch {@code name}: hash {@code abtest.switch.<name>}, field {@code type} the SwitchType code (0 boolean,
 * 1 int, 2 string), field {@code <uid>} the value for one uid, field {@code default} the value for every other
 * uid; a switch without a value for the uid answers null;</li>
 * <li>whitelist {@code name}: set {@code abtest.whitelist.<name>};</li>
 * <li>metrics: hash {@code abtest.metric.<metricName>}, field uid, incremented by each record call.</li>
 * </ul>
 * Experiments are not kept: getExp answers null and getAllExpIds an empty array.
 */
public class ABTestRPCServiceStandIn implements IABTestRPCService {

	public static final String SWITCH_KEY = "abtest.switch.";
	public static final String WHITELIST_KEY = "abtest.whitelist.";
	public static final String METRIC_KEY = "abtest.metric.";

	private final JedisPool pool;
	private Exporter<IABTestRPCService> exporter;

	public ABTestRPCServiceStandIn(String host, int port) {
		pool = new JedisPool(new JedisPoolConfig(), host, port);
	}

	/**
	 * Serves this object over injvm under the interface's name, where the referers of the interface find it.
	 */
	public void export() {
		URL url = new URL("injvm", NetUtils.getLocalAddress().getHostAddress(), 0, IABTestRPCService.class.getName());
		Protocol protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension("injvm");
		exporter = protocol.export(new DefaultProvider<IABTestRPCService>(this, url, IABTestRPCService.class), url);
	}

	public void unexport() {
		if (exporter != null) {
			exporter.unexport();
		}
		pool.destroy();
	}

	@Override
	public void recordNoSwitchMetric(long uid, String metricName, int inc) {
		incr(metricName, uid, inc);
	}

	@Override
	public void recordNoSwitchMetric(long uid, String metricName, int inc, String caller) {
		incr(metricName, uid, inc);
	}

	@Override
	public void recordNoSwitchMetric(long uid, String metricName, int inc, String layerValue, int flag) {
		incr(metricName, uid, inc);
	}

	@Override
	public void recordNoSwitchMultiMetric(long uid, Map<String, Integer> value, String layerValue, int flag) {
		recordAll(uid, value);
	}

	@Override
	public void recordMetric(long uid, String metricName, int inc, String caller, int flag) {
		incr(metricName, uid, inc);
	}

	@Override
	public void recordMultiMetrics(long uid, Map<String, Integer> value, String caller, int flag) {
		recordAll(uid, value);
	}

	private void recordAll(long uid, Map<String, Integer> value) {
		if (value != null) {
			for (Map.Entry<String, Integer> metric : value.entrySet()) {
				incr(metric.getKey(), uid, metric.getValue());
			}
		}
	}

	private void incr(String metricName, long uid, int inc) {
		Jedis jedis = pool.getResource();
		try {
			jedis.hincrBy(METRIC_KEY + metricName, String.valueOf(uid), inc);
		} finally {
			pool.returnResource(jedis);
		}
	}

	@Override
	public byte[] getSwitchValue(long uid, String name) {
		Jedis jedis = pool.getResource();
		try {
			String key = SWITCH_KEY + name;
			String value = jedis.hget(key, String.valueOf(uid));
			if (value == null) {
				value = jedis.hget(key, "default");
			}
			String type = jedis.hget(key, "type");
			if (value == null || type == null) {
				return null;
			}
			SwitchType switchType = SwitchType.parse(Integer.parseInt(type));
			return SwitchValueUtil.isValidValue(value, switchType) ? SwitchValueUtil.serialize(value, switchType) : null;
		} finally {
			pool.returnResource(jedis);
		}
	}

	@Override
	public byte[] getExp(long uid) {
		return null;
	}

	@Override
	public long[] getAllExpIds() {
		return new long[0];
	}

	@Override
	public boolean isWhitelistContains(String whitelistName, String value) {
		Jedis jedis = pool.getResource();
		try {
			return jedis.sismember(WHITELIST_KEY + whitelistName, value);
		} finally {
			pool.returnResource(jedis);
		}
	}

	@Override
	public Set<String> getWhitelist(String whitelistName) {
		Jedis jedis = pool.getResource();
		try {
			return new HashSet<String>(jedis.smembers(WHITELIST_KEY + whitelistName));
		} finally {
			pool.returnResource(jedis);
		}
	}

	@Override
	public Set<String> getPaladinWhiteListSet(String name, boolean refresh) {
		return getWhitelist(name);
	}
}
