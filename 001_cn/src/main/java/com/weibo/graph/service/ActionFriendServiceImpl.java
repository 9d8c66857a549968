/*
 * Serves a user's interaction data, made of ActionRecomm entries, from a byte-array memcache, with
 * an HBase RPC as fallback. Results come back either as JSON or grouped by target uid. Both public
 * methods take the same path: read the protobuf bytes under the user's key and parse them. On a
 * miss, and only while the actionHbaseForRead switch is enabled, they fetch up to 200 entries over
 * RPC and write the outcome back to the cache. doGetActionFromMemcached and doSetActionToMemcached
 * hold the cache access and protobuf conversion that both paths share.
 */
package com.weibo.graph.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.data.model.ActionRecomm;
import cn.galvevio.api.data.model.Interaction;
import cn.galvevio.api.data.model.InteractionPBUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.util.GraphConstans;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionFriendServiceImpl implements ActionFriendService {

	private static final InternalSwitch actionHbaseForRead = InternalSwitchFactory
			.getInstance("actionHbaseForRead", true);
	
	/**
	 * Passed as the count to getInteractionByCount on each RPC fallback.
	 */
	public static final int action_tid_count = 200;

	private CacheAble<byte[]> interactionMemCache;
	private InteractionHBaseRPC interactionHBaseRPC;

	@Override
	public String getActionRecomm(long uid) {
		String recommNewKey = StorageAble.getCacheKey(uid,
				StorageAble.Type.friendlist_interaction);
		Interaction interaction = doGetActionFromMemcached(
				interactionMemCache, recommNewKey);
		if (interaction == null) {
			if (actionHbaseForRead.isEnabled()) {
				Interaction action = new Interaction();
				action.setUid(uid);
				// If the RPC fails, an Interaction holding only the uid is cached for ten minutes
				// and the empty JSON is returned. Otherwise the RPC result is cached for three
				// days, or, when the result is null, the uid-only Interaction is cached for one
				// day.
				try {
					interaction = interactionHBaseRPC.getInteractionByCount(uid,
							action_tid_count);
				} catch (Exception e) {
					doSetActionToMemcached(interactionMemCache, recommNewKey,
							action, GraphConstans.TEN_MINUTES);
					return toEmptyJson(uid);
				}
				if (interaction != null) {
					doSetActionToMemcached(interactionMemCache, recommNewKey,
							interaction, GraphConstans.THREE_DAY);
					// The uid is set after the write, so the cached bytes hold the RPC result as
					// it came back. The uid is applied again on each cache hit before the result
					// is serialized.
					interaction.setUid(uid);
					return interaction.toJson();
				} else {
					doSetActionToMemcached(interactionMemCache, recommNewKey,
							action, GraphConstans.ONE_DAY);
					return toEmptyJson(uid);
				}
			} else {
				// With the switch off, a miss returns the empty JSON and writes nothing to the
				// cache.
				return toEmptyJson(uid);
			}
		} else {
			interaction.setUid(uid);
			return interaction.toJson();
		}
	}

	@Override
	public Map<Long, Set<ActionRecomm>> getActionForTimeLine(long uid) {
		// Uses the same cache key, the same HBase query and the same caching rules as
		// getActionRecomm.
		String actionNewKey = StorageAble.getCacheKey(
				uid, StorageAble.Type.friendlist_interaction);
		Interaction action = doGetActionFromMemcached(interactionMemCache,
				actionNewKey);
		if (action == null) {
			if (actionHbaseForRead.isEnabled()) {
				Interaction at = new Interaction();
				at.setUid(uid);
				try {
					action = interactionHBaseRPC.getInteractionByCount(uid,
							action_tid_count);
				} catch (Exception e) {
					doSetActionToMemcached(interactionMemCache, actionNewKey,
							at, GraphConstans.TEN_MINUTES);
					return Collections.emptyMap();
				}
				if (action != null) {
					doSetActionToMemcached(interactionMemCache, actionNewKey,
							action, GraphConstans.THREE_DAY);
					return getPartAction(action);
				} else {
					doSetActionToMemcached(interactionMemCache, actionNewKey,
							at, GraphConstans.ONE_DAY);
					return Collections.emptyMap();
				}
			} else {
				return Collections.emptyMap();
			}
		} else {
			action.setUid(uid);
			return getPartAction(action);
		}
	}

	private Interaction doGetActionFromMemcached(
			CacheAble<byte[]> actionMemCache, String actionKey) {

		if (null == actionMemCache || null == actionKey) {
			return null;
		}
		// A null value and bytes that parseFromPB turns into null both count as a miss and give
		// null. Only a parsed Interaction is logged and returned.
		byte[] data = actionMemCache.get(actionKey);
		Interaction action = null;
		boolean missed = true;
		if (null != data) {
			action = InteractionPBUtil.parseFromPB(data);
			if (action != null) {
				ApiLogger.info("get interaction from mc");
				missed = false;
			} else {
				missed = true;
			}
		} else {
			missed = true;
		}
		if (missed) {
			return null;
		} else {
			return action;
		}

	}

	private boolean doSetActionToMemcached(CacheAble<byte[]> actionMemCache2,
			String actionNewKey, Interaction interaction, Date exptime) {
		// Refuses only when the cache or key is null, or when both the Interaction and the expiry
		// are null. Otherwise it returns the cache's set result as it is.
		if (null == actionMemCache2 || null == actionNewKey
				|| (null == interaction && exptime == null)) {
			return false;
		}
		boolean succ = false;
		byte[] recommbyte = InteractionPBUtil.toPB(interaction);
		succ = actionMemCache2.set(actionNewKey, recommbyte, exptime);
		return succ;
	}

	private static Map<Long, Set<ActionRecomm>> getPartAction(Interaction action) {
		// A null Interaction gives the immutable empty map, as the other fallbacks do.
		if (action == null)
			return Collections.emptyMap();
		// Groups entries by to_uid in the order each to_uid first appears, copying only to_uid,
		// link and action type into each new entry. Example: entries for to_uid 7, 9, 7 give keys
		// 7 then 9, and both entries for 7 are added to its set.
		Map<Long, Set<ActionRecomm>> actionMap = new LinkedHashMap<Long, Set<ActionRecomm>>();
		List<ActionRecomm> actionsOld = action.getRecommList();
		for (int i = 0; i < actionsOld.size(); i++) {
			ActionRecomm atOld = actionsOld.get(i);
			ActionRecomm at = new ActionRecomm();
			at.setTo_uid(atOld.getTo_uid());
			at.setLink(atOld.getLink());
			at.setAction_Type(atOld.getAction_Type());
			if (actionMap.containsKey(atOld.getTo_uid())) {
				actionMap.get(atOld.getTo_uid()).add(at);
			} else {
				Set<ActionRecomm> atSet = new HashSet<ActionRecomm>();
				atSet.add(at);
				actionMap.put(atOld.getTo_uid(), atSet);
			}
		}
		return actionMap;
	}

	/**
	 * Response for each miss that yields no data: the uid plus an "interaction" field built from
	 * the text "[]".
	 */
	public static String toEmptyJson(long uid) {
		JsonBuilder builder = new JsonBuilder();
		builder.append("uid", uid);
		builder.append("interaction", "[]");
		return builder.flip().toString();
	}

	public void setInteractionMemCache(CacheAble<byte[]> interactionMemCache) {
		this.interactionMemCache = interactionMemCache;
	}

	public void setInteractionHBaseRPC(
			InteractionHBaseRPC interactionHBaseRPC) {
		this.interactionHBaseRPC = interactionHBaseRPC;
	}

}
