/*
 * Registers two platform switchers once, when the class loads, both off by default. The getters
 * expose them so every caller shares the same instances and reads their current state.
 */
package cn.galvevio.api.data.util;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

public class AttitudeSwitcherUtil {

	private static Switcher attitudeSecondaryMcqSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager().registerSwitcher("feature.attitude.attitudeSecondaryMcq.enable", false); // 转发表态二级队列开关

	private static Switcher degradateAttitudeDBAllSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager().registerSwitcher("feature.attitude.db.all.degradate", false);

	public static Switcher getAttitudeSecondaryMcqSwitcher() {
		return attitudeSecondaryMcqSwitcher;
	}

	public static Switcher getDegradateAttitudeDBAllSwitcher() {
		return degradateAttitudeDBAllSwitcher;
	}

}
