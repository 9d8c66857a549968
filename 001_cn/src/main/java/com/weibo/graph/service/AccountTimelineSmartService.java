package com.weibo.graph.service;

import com.weibo.graph.model.AccountReadRec;

/**
 * Cache-only service for per-user smart timeline JSON and a read record of two ids.
 */
public interface AccountTimelineSmartService {

  /**
   * get the account smart read info for group api
   * 
   * @param uid
   * @return String, or null if nothing is cached
   */
  public String getAccountTimelineSmart(long uid);

  /**
   * del the local cache of the account
   * 
   * @param uid
   * @return true if success
   */
  public boolean clearAccountTimelineSmart(long uid);

  /**
   * Returns false without writing for a non-positive uid, a null or empty JSON string, or when no
   * cache is configured.
   */
  public boolean setAccountTimelineSmart(long uid, String timelineSmartJson);

  public AccountReadRec getAccountReadRec(long uid);

  public boolean setAccountReadRec(AccountReadRec rec);

  /**
   * Writes minId and keeps an existing maxId; with no record, maxId becomes the current time in
   * seconds.
   */
  public boolean setAccountReadRec(long uid, long minId);
}
