package cn.galvevio.dm.util;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.galvevio.dm.constant.DMConstants;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

/**
 * 私信的开关：进程内的开关位，以及登记在平台开关管理器上的开关(按名字，可由配置设置)。
 */
public class SwitchController {

	/** 读私信时加载用户信息 */
	public static final AtomicBoolean LOAD_USER_INFO = new AtomicBoolean(true);
	/** 解析私信中的短链对象 */
	public static final AtomicBoolean GET_URL_OBJECT = new AtomicBoolean(true);
	/** 有效的uuid不再存mid-uuid映射 */
	public static final AtomicBoolean NOT_SAVE_UUID_MID_MAPPING = new AtomicBoolean(false);
	/** 异步处理附件 */
	public static final AtomicBoolean OPEN_ASYNC_ATTACHMENT = new AtomicBoolean(false);
	/** 支持超长私信 */
	public static final AtomicBoolean SUPPORT_LARGE_DM = new AtomicBoolean(false);
	/** 推送灰度：只推白名单用户 */
	public static final AtomicBoolean WESYNC_GRAY_PUSH = new AtomicBoolean(false);
	/** 按白名单IP限制 */
	public static final AtomicBoolean WHITE_IP_SWITCH = new AtomicBoolean(false);

	/** 私信状态版本更新 */
	public static final Switcher MSG_STATE_VERSION_UPDATE_SWITCH = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher(DMConstants.MSG_STATE_VERSION_UPDATE_SWITCH, false);

	/** 订阅白名单 */
	public final Switcher DM_SUBSCRIPTION_WHITE_LIST_SWITCH = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager().registerSwitcher(DMConstants.SUBSCRIPTION_WHITE_LIST_SWITCH_NAME, false);
}
