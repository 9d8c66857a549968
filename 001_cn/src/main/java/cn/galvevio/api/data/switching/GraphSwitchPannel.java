/*
 * Static lookup over the switch map passed to registerSwitches, which GraphSwitchFactory's static
 * block does. Until then attached() is false and pinpoint returns null for every name. The
 * constants describe a colon-separated command form.
 */
package cn.galvevio.api.data.switching;

import com.weibo.graph.util.GenericUtil;

import java.util.Collections;
import java.util.Map;

public class GraphSwitchPannel {

	private static Map<String, GraphSwitch> switches;
	/*
	 * graph command pattern: 
	 *   graph:show #all swithers.
	 *   graph:switcher1:on #open switcher1.
	 *   graph:switcher2:off #close switcher2.
	 */
	
	public static final String DELIMITER = ":";
	
	public static final String PANNEL_NAME = "graph";
	public static final String STATE_COMMAND = "show";
	public static final String SWITCH_ON_COMMAND = "on";
	public static final String SWITCH_OFF_COMMAND = "off";
	public static void registerSwitches(Map<String, GraphSwitch> switches){
		GraphSwitchPannel.switches = GenericUtil.checkNotNull(switches);
	}
	
	/**
	 * The view is live over the shared map, so switches added later appear. Before registration,
	 * Collections.unmodifiableMap throws a NullPointerException.
	 */
	public static Map<String, GraphSwitch> toMap() {
		return Collections.unmodifiableMap(switches);
	}
	
	public static GraphSwitch pinpoint(String name) {
		GraphSwitch alternation = null;
		if (attached()) {
			synchronized (switches) {
				alternation = switches.get(GenericUtil.checkNotNull(name));
			}
		}
		return alternation;
	}
	
	public static boolean attached() {
		return null != switches;
	}
	
	
}
