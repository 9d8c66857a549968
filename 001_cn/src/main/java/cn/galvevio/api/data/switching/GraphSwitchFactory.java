package cn.galvevio.api.data.switching;

import com.weibo.graph.util.GenericUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GraphSwitchFactory extends InternalSwitchFactory {
	/**
	 * Shared with GraphSwitchPannel through the static block, so the panel sees every switch
	 * created here; reads and writes here take its lock.
	 */
	public static final Map<String, GraphSwitch> switches = new HashMap<String, GraphSwitch>();
	static {
		// register all switches.
		GraphSwitchPannel.registerSwitches(switches);
	}
	
	public GraphSwitchFactory() {}
	
	@Override
	public InternalSwitch newInstance(String name, boolean isDefaultEnabled) {
		GenericUtil.checkNotNull(name);
		String innerName = name.trim();
		
		// Names are trimmed first, so " a" and "a" map to one switch.
		GraphSwitch alternation;
		synchronized (switches) {
			alternation = switches.get(innerName);
		}
		if (null == alternation) {
			synchronized (switches) {
				alternation = switches.get(innerName);
				if (null == alternation) {
					alternation = new GraphSwitch(innerName, new AtomicBoolean(isDefaultEnabled));
					switches.put(innerName, alternation);
				} else {
					if (isDefaultEnabled) {
						alternation.switchOn();
					} else {
						alternation.switchOff();
					}
				}
			}
		}
		return alternation;
	}

}
