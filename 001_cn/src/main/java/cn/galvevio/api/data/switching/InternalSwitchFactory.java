/*
 * Static entry point that hands out named switches through one replaceable default factory,
 * initially a GraphSwitchFactory. The class-based overloads use the class's fully qualified name,
 * and the overloads without a default pass false.
 */
package cn.galvevio.api.data.switching;

import com.weibo.graph.util.GenericUtil;

public abstract class InternalSwitchFactory {
	/**
	 * volatile so a factory installed by setDefaultFactory is seen by every thread on its next
	 * getInstance call.
	 */
	private volatile static InternalSwitchFactory defaultFactory;
	static {
		InternalSwitchFactory factory = new GraphSwitchFactory();
		defaultFactory = factory;
	}
	
	public static InternalSwitchFactory getDefaultFactory() {
		return defaultFactory;
	}
	
	public static void setDefaultFactory(InternalSwitchFactory defaultFactory) {
		InternalSwitchFactory.defaultFactory = GenericUtil.checkNotNull(defaultFactory);
	}
	
	public static InternalSwitch getInstance(Class<?> clazz) {
		return getInstance(clazz.getName());
	}
	
	public static InternalSwitch getInstance(String name) {
		return getDefaultFactory().newInstance(name, false);
	}
	
	public static InternalSwitch getInstance(Class<?> clazz, boolean isDefaultEnabled) {
		return getInstance(clazz.getName(), isDefaultEnabled);
	}
	
	public static InternalSwitch getInstance(String name, boolean isDefaultEnabled) {
		return getDefaultFactory().newInstance(name, isDefaultEnabled);
	}
	
	public abstract InternalSwitch newInstance(String name, boolean isDefaultEnabled);
	
	
}
