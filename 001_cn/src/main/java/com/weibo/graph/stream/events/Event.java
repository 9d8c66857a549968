package com.weibo.graph.stream.events;

import java.lang.reflect.Type;

/**
 * 事件的接口，所有的事件接口都要继承它。它定义了事件的基本属性。
 *
 */
public interface Event extends Comparable<Event> {
	
	/**
	 * 事件的唯一标识
	 * @return 事件ID
	 */
	EventId id();
	
	/**
	 * 事件的类型
	 * @return 事件的类型
	 */
	Genre type();
	
	/**
	 * 发起这个事件的实体
	 * @return 源实体
	 */
	Individual source();
	
	/**
	 * 受到这个事件影响的实体
	 * @return 目标实体
	 */
	Individual target();
	
	/**
	 * 事件对目标实体发起的动作，比如点赞，评论，还有加好友等行为。
	 * 用来表示事件与目标以及源的关系
	 * @return 动作
	 */
	Happening action();
	
	/**
	 * 事件发生的时间
	 * @return 发生的时间
	 */
	Time time();
	
	/**
	 * 事件的发生源的描述
	 * @return 发生源描述
	 */
	Origin origin();
	
	/**
	 * 事件驱动的类型
	 * @return the driven object's type
	 */
	Type driven();
	
	/**
	 * 事件的基本字段及其字段名。
	 */
	enum EventFields {
		
		/**
		 * Each constant returns its own field name, so adding a field needs both a constant and
		 * its name string.
		 */
		ID {
			@Override
			public String fieldName() { return ID_FIELD_NAME; }
		},
		TYPE {
			@Override
			public String fieldName() { return TYPE_FIELD_NAME; }
		},
		SOURCE {
			@Override
			public String fieldName() { return SOURCE_FIELD_NAME; }
		},
		TARGET {
			@Override
			public String fieldName() { return TARGET_FIELD_NAME; }
		},
		ACTION {
			@Override
			public String fieldName() { return ACTION_FIELD_NAME; }
		},
		TIME {
			@Override
			public String fieldName() { return TIME_FIELD_NAME; }
		},
		ORIGIN {
			@Override
			public String fieldName() { return ORIGIN_FIELD_NAME; }
		};
		
		/**
		 * Constants are declared after the enum constants because an enum's constants must come
		 * first; the fieldName bodies only read these at call time, after class initialization.
		 */
		private static final String ID_FIELD_NAME = "id";
		private static final String TYPE_FIELD_NAME = "type";
		private static final String SOURCE_FIELD_NAME = "source";
		private static final String TARGET_FIELD_NAME = "target";
		/**
		 * The serialized name for ACTION is "act", not "action", so it differs from the enum
		 * constant's name.
		 */
		private static final String ACTION_FIELD_NAME = "act";
		private static final String TIME_FIELD_NAME = "time";
		private static final String ORIGIN_FIELD_NAME = "origin";
		
		/**
		 * 获取字段名字
		 * @return the name of the field
		 */
		public abstract String fieldName();
	}
	
	/**
	 * Optional fields beyond the basic set; their serialized names are shortened to "rst" and
	 * "bd".
	 */
	enum EventExtensionFields {
		
		RESULT {
			@Override
			public String fieldName() { return RESULT_FIELD_NAME; }
		},
		BODY {
			@Override
			public String fieldName() { return BODY_FIELD_NAME; }
		};
		
		private static final String RESULT_FIELD_NAME = "rst";
		private static final String BODY_FIELD_NAME = "bd";
		
		/**
		 * 获取字段名字
		 * @return the name of the field
		 */
		public abstract String fieldName();
	}
}
