/*
 * Keeps switchers in the local manager but takes their values from the config service under the
 * domain switchers. Registering reads the stored value and subscribes this object, and every
 * change pushed back is copied into the local switcher with the same key.
 */
package com.weibo.platform.commons.switcher;

import com.weibo.platform.commons.configservice.Config;
import com.weibo.platform.commons.configservice.ConfigDataListener;
import com.weibo.platform.commons.configservice.ConfigService;
import com.weibo.platform.commons.events.ValueChangeEvent;

public class ConfigServerSwitcherManager extends LocalSwitcherManager implements
		ConfigDataListener {

	private ConfigService configService;

	public static final String SWITCHER_DOMAIN = "switchers";

	public ConfigServerSwitcherManager(ConfigService configService) {
		this.configService = configService;
	}
	
	@Override
	public Switcher registerSwitcher(String switcherName,
			SwitcherChangeListener switcherChangeListener, boolean defaultValue) {
		Switcher switcher = super.registerSwitcher(switcherName,
				switcherChangeListener, defaultValue);

		configService.getDataWithDefault(SWITCHER_DOMAIN, switcherName,
				Boolean.toString(defaultValue));

		// Passing this registers it for later changes; Boolean.valueOf yields false for null or
		// any text other than true, ignoring case.
		String value = configService.getData(SWITCHER_DOMAIN, switcherName,
				this);
		switcher.setValue(Boolean.valueOf(value));

		return switcher;
	}

	@Override
	public Switcher registerSwitcher(String switcherName, boolean defaultValue) {
		return this.registerSwitcher(switcherName, null, defaultValue);
	}

	@Override
	public boolean watch(String switcherName,
			SwitcherChangeListener switcherChangeListener) {
		boolean result = super.watch(switcherName, switcherChangeListener);
		// Subscribes with the config service even when the local watch returned false.
		this.configService.watch(SWITCHER_DOMAIN, switcherName, this);

		return result;
	}

	@Override
	public Switcher setSwitcher(String switcherName, boolean newValue) {
		
		return super.setSwitcher(switcherName, newValue);
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		// The event source is cast to Config, and its key is used as the switcher name, so keys
		// must match registered names.
		Config config = (Config) event.getSource();
		String key = config.getKey();
		String value = config.getValue();
		this.setSwitcher(key, Boolean.valueOf(value));
	}

}
