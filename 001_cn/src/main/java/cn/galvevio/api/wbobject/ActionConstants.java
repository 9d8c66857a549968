/*
 * Holds ActionType, an open set of interned action types keyed by their configured string, so two
 * lookups of the same string return the same object and identity comparison works.
 */
package cn.galvevio.api.wbobject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Action相关常量
 */
public class ActionConstants {

	/**
	 * 对象链接的动作类型（action配置的action_type，链接的connection_type）
	 */
	public static class ActionType {
		/**
		 * Grows with each distinct value ever looked up; entries are never removed.
		 */
		private static final ConcurrentMap<String, ActionType> TYPES = new ConcurrentHashMap<String, ActionType>();

		private final String value;

		private ActionType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * 按配置中的取值得到动作类型，同一取值得到同一对象；取值为空时返回null
		 */
		public static ActionType getActionType(String value) {
			if (value == null || value.length() == 0) {
				return null;
			}
			ActionType type = TYPES.get(value);
			if (type == null) {
				// If another thread added the value first, putIfAbsent returns its instance and
				// the new one is dropped.
				ActionType old = TYPES.putIfAbsent(value, type = new ActionType(value));
				if (old != null) {
					type = old;
				}
			}
			return type;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
