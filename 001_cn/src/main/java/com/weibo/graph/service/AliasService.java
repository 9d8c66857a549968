package com.weibo.graph.service;

/**
 * alias add, remove and replace service
 */
@Deprecated
public interface AliasService {

  @Deprecated
  public void addAlias();

  @Deprecated
  public void removeAlias();

  @Deprecated
  public void replaceAlias();
}
