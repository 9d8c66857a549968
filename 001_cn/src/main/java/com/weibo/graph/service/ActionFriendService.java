/*
 * Declares lookups of a user's ActionRecomm data, either as a JSON string or as sets keyed by
 * Long.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.model.ActionRecomm;

import java.util.Map;
import java.util.Set;

public interface ActionFriendService {
  public String getActionRecomm(long uid);

  public Map<Long, Set<ActionRecomm>> getActionForTimeLine(long uid);
}
