/*
 * Reads and writes one user's suggestion groups by user id, and the write returns a success flag.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.model.UserSuggestionGroupNew;

public interface SuggestionGroupService {
    UserSuggestionGroupNew getUserSuggestionGroupNew(long uid);

    boolean setUserSuggestonGroupNew(long uid, UserSuggestionGroupNew ug);
}
