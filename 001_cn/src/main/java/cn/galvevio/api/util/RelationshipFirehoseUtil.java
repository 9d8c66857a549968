/*
 * Builds FirehoseMessage objects for relationship changes. Two enums give each event and event
 * type its wire string through a per-constant override of an abstract method. The three factory
 * methods check their arguments, set type and event from those strings, and fill in a different
 * payload each: two users, a group change, or a page id with a page change. No check ties an event
 * to a matching event type, so any pairing is accepted.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.model.FirehoseMessage;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.PageInfoChange;

public final class RelationshipFirehoseUtil {
	/**
	 * Each constant overrides getRepresentingStringEvent, so a new constant must supply its own
	 * string or the enum will not compile.
	 */
	public static enum RelationshipFirehoseEvent {
		FOLLOW {
			public final String getRepresentingStringEvent() {
				return "follow";
			};
		},
		UN_FOLLOW {
			public final String getRepresentingStringEvent() {
				return "unfollow";
			}
		},
		SECRETLY_FOLLOW {
			public final String getRepresentingStringEvent() {
				return "private_follow";
			}
		},
		UN_SECRETLY_FOLLOW {
			public final String getRepresentingStringEvent() {
				return "private_unfollow";
			}
		},
		CLOSE_FOLLOW {
			public final String getRepresentingStringEvent() {
				return "add_closefriend";
			}
		},
		UN_CLOSE_FOLLOW {
			public final String getRepresentingStringEvent() {
				return "destroy_closefriend";
			}
		},
		CREATE_GROUP {
			public final String getRepresentingStringEvent() {
				return "create_group";
			}
		},
		DELETE_GROUP {
			public final String getRepresentingStringEvent() {
				return "delete_group";
			}
		},
		UPDATE_GROUP {
			public final String getRepresentingStringEvent() {
				return "update_group";
			}
		},
		ADD_GROUP_MEMBER {
			public final String getRepresentingStringEvent() {
				return "add_group_member";
			}
		},
		DEL_GROUP_MEMBER {
			public final String getRepresentingStringEvent() {
				return "del_group_member";
			}
		};
		
		/**
		 * Returns the lowercase name written into FirehoseMessage.event.
		 */
		public abstract String getRepresentingStringEvent();
	};
		
	/**
	 * Its strings go into FirehoseMessage.type, with the same per-constant override rule as the
	 * event enum.
	 */
	public static enum RelationshipFirehoseEventType {
		USER {
			public final String getRepresentingStringEventType() {
				return "user";
			}
		},
		USER_GROUP {
			public final String getRepresentingStringEventType() {
				return "user_group";
			}
		},
		PAGE {
			public final String getRepresentingStringEventType() {
				return "page";
			}
        };
		
		public abstract String getRepresentingStringEventType();
	};

	/**
	 * All four arguments are required; they are checked in parameter order, and the first null
	 * raises NullPointerException before any message is built.
	 */
	public static final FirehoseMessage constructRelationshipFirehoseMessage(
	        RelationshipFirehoseEventType eventType, RelationshipFirehoseEvent event, SinaUser source, SinaUser target) throws NullPointerException {
		if (null == eventType) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param eventType == null");
		}

		if (null == event) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param event == null");
		}

		if (null == source) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param source == null");
		}

		if (null == target) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param target == null");
		}		

		// Only type, event, source and target are set; other FirehoseMessage fields keep whatever
		// the constructor gives them.
		FirehoseMessage firehoseMessage  = new FirehoseMessage();
		
		firehoseMessage.type   = eventType.getRepresentingStringEventType();
		firehoseMessage.event  = event.getRepresentingStringEvent();
		
		firehoseMessage.source = source;
		firehoseMessage.target = target;
		
		return firehoseMessage;
	}
	
	/**
	 * Used for group events, where the group change is the only payload.
	 */
	public static final FirehoseMessage constructRelationshipGroupFirehoseMessage(
	        RelationshipFirehoseEventType eventType, RelationshipFirehoseEvent event, GroupInfo.GroupChange groupChange) throws NullPointerException {
		if (null == eventType) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param eventType == null");
		}

		if (null == event) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param event == null");
		}

		if (null == groupChange) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param groupChange == null");
		}
		
		FirehoseMessage firehoseMessage  = new FirehoseMessage();
		
		firehoseMessage.type   = eventType.getRepresentingStringEventType();
		firehoseMessage.event  = event.getRepresentingStringEvent();
		
		firehoseMessage.groupChange = groupChange;
		
		return firehoseMessage;
	}

	/**
	 * sourceId must be zero or more; a negative value is also reported as NullPointerException, so
	 * callers catching that type see both kinds of bad input. Example: sourceId 0 passes, -1
	 * throws.
	 */
	public static final FirehoseMessage constructRelationshipPageFirehoseMessage(
	        RelationshipFirehoseEventType eventType,
	        RelationshipFirehoseEvent event,
	        int sourceId,
	        PageInfoChange pageInfoChange)
	        throws NullPointerException {
		if (null == eventType) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param eventType == null");
		}

		if (null == event) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param event == null");
		}

		if (sourceId < 0) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param sourceId error");
		}

		if (null == pageInfoChange) {
			throw new NullPointerException("RelationshipFirehoseUtil.constructRelationshipFirehoseMessage param groupChange == null");
		}

		FirehoseMessage firehoseMessage  = new FirehoseMessage();
		
		// Source and target users stay unset here, and the page is identified only by sourceId.
		firehoseMessage.type = eventType.getRepresentingStringEventType();
		firehoseMessage.event = event.getRepresentingStringEvent();
		
		firehoseMessage.sourceId = sourceId;
		firehoseMessage.pageInfoChange = pageInfoChange;
		
		return firehoseMessage;
	} 
}
