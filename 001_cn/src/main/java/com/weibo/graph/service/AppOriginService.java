package com.weibo.graph.service;

import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;

import javax.annotation.Nonnull;

/**
 * App origin service 
 */
public interface AppOriginService {
  /**
   * Retrieves a list of app origin and update Followers objects.
   * @param followers - followers
   * @return followers 装饰以后的 followers
   */
  @Nonnull
  Followers followersAppOrigins(@Nonnull Followers followers);

  /**
   * Retrieves a app origin and update Follower object.
   * @param follower follower
   * @return follower
   */
  @Nonnull
  Follower followerAppOrigin(@Nonnull Follower follower);
}
