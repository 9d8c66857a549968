/*
 * Gives each concrete service its own named on/off degradation switch from InternalSwitchFactory,
 * which the shown subclasses check at the top of their read paths.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;

import com.weibo.graph.util.UniqueName;

import java.util.concurrent.ConcurrentHashMap;

public abstract class DegradableService implements ServiceDegradable {

	// one degradation switch per concrete service class
	private InternalSwitch ENABLED_SERVICE_DEGRADATION;
	
	protected DegradableService() {
		// getClass() yields the runtime subclass, so the key is the concrete class name and the
		// switch starts off.
		final ServiceKey thisService = new ServiceKey(this.getClass().getName());
		ENABLED_SERVICE_DEGRADATION = InternalSwitchFactory.getInstance(thisService.name(), false); 
	}
	
	@Override public boolean serviceDegraded() {
		return ENABLED_SERVICE_DEGRADATION.isEnabled();
	}
	
	/**
	 * Synchronized together with restoreService; serviceDegraded reads the switch without the
	 * lock.
	 */
	@Override public synchronized void degradeService() {
		ENABLED_SERVICE_DEGRADATION.switchOn();
	}

	@Override public synchronized void restoreService() {
		ENABLED_SERVICE_DEGRADATION.switchOff();
	}
	
	private static final class ServiceKey extends UniqueName {

		/**
		 * One static map shared by every ServiceKey and handed to UniqueName with each name.
		 */
		private static final ConcurrentHashMap<String, Boolean> services = new ConcurrentHashMap<String, Boolean>();
		
		private ServiceKey(String serviceName) {
			
			super(services, serviceName);
		}
	}
}
